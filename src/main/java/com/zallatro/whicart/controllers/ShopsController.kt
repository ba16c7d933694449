/*
 * Caches one shop chain per city id in memory and serves the chain, its shops, the chosen shop and
 * the values derived from them. Reads go through getChainData, which treats entries older than
 * Const.DATA_CACHE_DURATION as missing and then starts loadChainDetails. That call stores a
 * placeholder with a null chain, fetches the chain on an io thread, and on the main thread either
 * replaces the placeholder or removes it on error. Listeners registered through BaseController
 * hear about type changes, shop selection, and load success or failure through the CODE_
 * constants. After each successful load the app version is checked against the chain's minimum.
 */
package com.zallatro.whicart.controllers

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import com.zallatro.whicart.data.ActionCallback
import com.zallatro.whicart.server.ApiCallback
import com.zallatro.whicart.server.ApiService
import com.zallatro.whicart.server.BaseResponseModel
import com.zallatro.whicart.server.ChainResponseModel
import com.zallatro.whicart.utils.ActionBanner
import com.zallatro.whicart.utils.Chain
import com.zallatro.whicart.utils.Const
import com.zallatro.whicart.utils.Shop
import com.zallatro.whicart.utils.ShopType
import com.zallatro.whicart.utils.WhicartConst
import com.zallatro.whicart.views.activities.BaseActivity
import com.zallatro.whicart.views.activities.ForceUpdateActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date

object ShopsController : BaseController() {
    const val CODE_SHOP_TYPE = 1
    const val CODE_SELECT_SHOP = 2
    const val CODE_SHOPS_LOAD_SUCCESS = 3
    const val CODE_SHOPS_LOAD_FAILED = 4

    /**
     * Cache entry for one city: date is when the entry was stored and drives expiry, chain stays
     * null while a request is pending, and selectedShop is the user's choice within that chain.
     */
    data class CityChainData(val date: Date, val chain: Chain?, var selectedShop: Shop? = null)

    /**
     * Every assignment notifies listeners with CODE_SHOP_TYPE, even when the value is unchanged;
     * getSelectedTypeShops filters by it.
     */
    var selectedType: ShopType? = null
        set(value) {
            field = value
            notifyAllListeners(CODE_SHOP_TYPE)
        }
    /**
     * Keyed by city id. Apart from selectedShop, entries are not edited in place:
     * updateChainDetails replaces them whole.
     */
    private val mCityChains = mutableMapOf<Int, CityChainData>()

    fun init(activity: BaseActivity, callback: ActionCallback<Chain>) {
        loadChainDetails(activity)
    }

    fun refreshChainDetails(activity: BaseActivity) = loadChainDetails(activity)

    fun getChain(activity: BaseActivity) = getChainData(activity)?.chain

    /**
     * Returns null without loading when no city is selected.
     */
    fun getChainData(activity: BaseActivity): CityChainData? {
        val city = CityController.getSelectedCity() ?: return null
        return getChainData(activity, city.id)
    }

    /**
     * A missing or expired entry starts a load and still returns null. The placeholder stored by
     * that load makes later calls return a non-null entry with a null chain until the response
     * arrives, so repeated reads do not start further requests while one is pending.
     */
    fun getChainData(activity: BaseActivity, cityId: Int): CityChainData? {
        val chainData = getChainDataRaw(cityId)
        when (chainData) {
            null -> loadChainDetails(activity)
        }
        return chainData
    }

    /**
     * Lookup with the expiry check and no side effects, which is why updateChainDetails uses it
     * instead of getChainData.
     */
    fun getChainDataRaw(cityId: Int): CityChainData? {
        val cityChainData = mCityChains[cityId]
        return when {
            // DATA_CACHE_DURATION is 15 minutes, so an entry stored at 10:00:00 stops being returned
            // after 10:15:00.
            cityChainData == null || Date().time - cityChainData.date.time > Const.DATA_CACHE_DURATION -> null
            else -> cityChainData
        }
    }

    fun getSelected(activity: BaseActivity): Shop? {
        val cityChainData = getChainData(activity) ?: return null
        return cityChainData.selectedShop
    }

    /**
     * Compares by id, so passing another instance of the already selected shop neither replaces it
     * nor notifies; passing null clears the selection.
     */
    fun setSelected(activity: BaseActivity, shop: Shop?) {
        val cityChainData = getChainData(activity)

        val selectedShopId = cityChainData?.selectedShop?.id
        if (selectedShopId != shop?.id) {
            cityChainData?.selectedShop = shop
            notifyAllListeners(CODE_SELECT_SHOP)
        }
    }

    /**
     * Does nothing when no city is selected or ApiService.get returns null.
     */
    fun loadChainDetails(activity: BaseActivity) {
        val city = CityController.getSelectedCity() ?: return
        val service = ApiService.get(activity) ?: return

        // Stores the null-chain placeholder only when no fresh entry exists; a fresh entry with
        // data keeps being served until the response replaces it.
        updateChainDetails(city.id, null)
        // City id -1 is sent as null rather than as an id.
        service.getChainDetails(
            if (city.id != -1) city.id else null
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback() {
                override fun success(baseResponse: BaseResponseModel) {
                    val response = baseResponse as ChainResponseModel

                    // city was captured before the request, so the response is filed under that
                    // city even if the selection changed meanwhile.
                    updateChainDetails(city.id, response.data)

                    // Runs after the cache update so that getChain can see the new chain, though
                    // it reads whichever city is selected now.
                    checkMinAppVersion(activity)
                }

                override fun error(message: String) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                    // Only a placeholder is dropped, so a failed refresh keeps earlier loaded
                    // data, while a failed first load lets the next read retry.
                    removeChainDetailsIfEmpty(city.id)
                }
            })
    }

    /**
     * With a null chain this only creates a placeholder when no fresh entry exists. With a chain
     * it always writes a new entry stamped with the current time and carries the selection over.
     * If the old selected shop equals one in the new list, that list's instance becomes selected.
     * Otherwise a chain with exactly one shop selects that shop, and a chain with two or more
     * shops leaves the selection empty.
     */
    internal fun updateChainDetails(cityId: Int, chain: Chain?) {
        val prevData = getChainDataRaw(cityId)
        if (chain != null || prevData == null) {
            val data = CityChainData(Date(), chain)
            if (chain != null) {
                val selectedShop = prevData?.selectedShop
                val indexOf = chain.shops.indexOf(selectedShop)
                when {
                    selectedShop != null && indexOf != -1 ->
                        data.selectedShop = chain.shops[indexOf]
                    chain.shops.size == 1 ->
                        data.selectedShop = chain.shops.firstOrNull()
                }
            }
            mCityChains[cityId] = data
            if (chain != null) {
                // Placeholders are written silently; listeners hear only about real data.
                notifyAllListeners(CODE_SHOPS_LOAD_SUCCESS)
            }
        }
    }

    internal fun removeChainDetailsIfEmpty(cityId: Int) {
        val data = mCityChains[cityId]
        if (data != null && data.chain == null) {
            mCityChains.remove(cityId)
            notifyAllListeners(CODE_SHOPS_LOAD_FAILED)
        }
    }

    /**
     * Reads versionCode, or longVersionCode narrowed to Int on API 28 and later. If the package is
     * not found the version becomes Int.MAX_VALUE, and with no loaded chain the method returns
     * true, so both cases count as supported.
     */
    private fun isSupportedAppVersion(activity: BaseActivity): Boolean {
        val appVersion = try {
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                packageInfo.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Int.MAX_VALUE
        }
        val chain = getChain(activity) ?: return true
        return chain.leastSupportVersion <= appVersion
    }

    internal fun checkMinAppVersion(activity: BaseActivity) {
        if (!isSupportedAppVersion(activity)) {
            val intent = Intent(activity, ForceUpdateActivity::class.java)
            // CLEAR_TASK together with NEW_TASK discards the existing back stack, so the user
            // cannot go back past the update screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }

    /**
     * A selected shop's banners replace the chain's. A selected shop with null banners yields an
     * empty list, not the chain's banners.
     */
    fun getBanners(activity: BaseActivity): List<ActionBanner> {
        val selectedShop = getSelected(activity)
        return when {
            selectedShop != null -> selectedShop.actionBanners ?: listOf()
            else -> getChainBanners(activity)
        }
    }

    /**
     * Chain-level banners come first, then each shop's banners in shop order; shops with null
     * banners add nothing.
     */
    fun getAllBanners(activity: BaseActivity): List<ActionBanner> {
        val chain = getChain(activity) ?: return listOf()

        val banners = mutableListOf<ActionBanner>()
        chain.shops.forEach {
            banners.addAll(it.actionBanners ?: listOf())
        }
        return getChainBanners(activity) + banners
    }

    fun getChainBanners(activity: BaseActivity): List<ActionBanner> {
        return getChain(activity)?.actionBanners ?: listOf()
    }

    /**
     * Shops with null types never match.
     */
    fun getSelectedTypeShops(activity: BaseActivity): List<Shop> {
        val chain = getChain(activity) ?: return listOf()
        return chain.shops.filter {
            it.types?.any { t -> t == selectedType } ?: false
        }
    }

    fun getShops(activity: BaseActivity): List<Shop> {
        return getChain(activity)?.shops ?: listOf()
    }

    fun isMultipleShopAvailable(activity: BaseActivity): Boolean {
        val chain = getChain(activity)
        return chain != null && chain.shops.size > 1
    }

    fun getShop(activity: BaseActivity, shopId: Int): Shop? {
        val chain = getChain(activity) ?: return null
        return chain.shops.firstOrNull { it.id == shopId }
    }

    /**
     * Each delivery value prefers the selected shop's field and falls back to the chain's only
     * when the shop's is null. Threshold and base charge end at 0f, while base km and per-km
     * charge may return null.
     */
    fun getDeliveryThreshold(activity: BaseActivity): Float {
        val selectedShop = getSelected(activity)
        return selectedShop?.deliveryThreshold
            ?: getChain(activity)?.deliveryThreshold
            ?: 0f
    }

    fun getDeliveryBaseCharge(activity: BaseActivity): Float? {
        val selectedShop = getSelected(activity)
        return selectedShop?.deliveryCharge
            ?: getChain(activity)?.deliveryCharge
            ?: 0f
    }

    fun getDeliveryBaseKm(activity: BaseActivity): Float? {
        val selectedShop = getSelected(activity)
        return selectedShop?.deliveryBaseKm
            ?: getChain(activity)?.deliveryBaseKm
    }

    fun getDeliveryPerKmCharge(activity: BaseActivity): Float? {
        val selectedShop = getSelected(activity)
        return selectedShop?.deliveryPerKm
            ?: getChain(activity)?.deliveryPerKm
    }

    /**
     * Falls back from shop to selected city to chain to WhicartConst.CUSTOMER_CARE_NO, treating an
     * empty string like null at each step.
     */
    fun getCustomerCareNumber(activity: BaseActivity): String {
        val selectedShop = getSelected(activity)
        val shopNumber = selectedShop?.customerCareNumber
        val cityNumber = CityController.getSelectedCity()?.customerCareNumber
        val chainNumber = getChain(activity)?.customerCareNumber
        return when {
            shopNumber.isNullOrEmpty() -> when {
                cityNumber.isNullOrEmpty() -> when {
                    chainNumber.isNullOrEmpty() -> WhicartConst.CUSTOMER_CARE_NO
                    else -> chainNumber
                }
                else -> cityNumber
            }
            else -> shopNumber
        }
    }

    /**
     * Reports open when no chain is loaded.
     */
    fun isOpened(activity: BaseActivity): Boolean {
        val chain = getChain(activity)
        return chain?.isOpen ?: true
    }
}
