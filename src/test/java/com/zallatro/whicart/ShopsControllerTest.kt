/*
 * Checks ShopsController against the StubBackend: chain caching per city with expiry, errors, the
 * minimum-version redirect, shop selection, and fallback from shop to chain, city and app
 * defaults. Chains are cached in mCityChains, keyed by city id, with -1 when no city is chosen.
 * Tests edit that map to force reloads.
 */
package com.zallatro.whicart

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.zallatro.whicart.controllers.*
import com.zallatro.whicart.utils.*
import com.zallatro.whicart.views.activities.ForceUpdateActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

class ShopsControllerTest : AppTest() {

    @Test
    fun startListsTheChainLoadedOnceForFifteenMinutes() = with(ShopsController) {
        // Registered before the start, so the first load's own notification is captured.
        val codes = codesOf(this)
        val activity = startApp()
        assertEquals("Fresh Mart Town\nBake House\nFresh Mart Harbour", activity.findViewById<TextView>(R.id.tvShops).text.toString())
        assertNotNull(getChainData(activity))
        assertEquals(listOf(CODE_SHOPS_LOAD_SUCCESS), codes)
        assertEquals(listOf("/chain"), backend.requests)

        // Moving the stored date one second past DATA_CACHE_DURATION makes the entry stale.
        // getChainData then returns null and requests /chain again.
        chains[-1] = chains[-1]!!.copy(date = Date(Date().time - Const.DATA_CACHE_DURATION - 1000))
        assertNull(getChainData(activity))
        assertEquals(2, backend.requests.size)
    }

    @Test
    fun loadErrorToastsAndDropsOnlyThePlaceholder() = with(ShopsController) {
        val activity = startApp()
        backend.stop()
        // With the backend stopped, the request fails without an HTTP status, which ApiCallback
        // maps to CONN_ERROR; the chain loaded before stays.
        refreshChainDetails(activity)
        idle()
        assertEquals(Const.Msg.CONN_ERROR, ShadowToast.getTextOfLatestToast())
        assertNotNull(getChainDataRaw(-1)?.chain)

        chains.clear()
        val codes = codesOf(this)
        // With no cached entry, getChain returns null and sets a placeholder; the failure then
        // removes it and sends CODE_SHOPS_LOAD_FAILED.
        assertNull(getChain(activity))
        idle()
        assertNull(getChainDataRaw(-1))
        assertEquals(listOf(CODE_SHOPS_LOAD_FAILED), codes)
    }

    @Test
    fun unsupportedVersionOpensForceUpdate() {
        val chain = backend.catalog["chain"].asJsonObject
        chain.addProperty("leastSupportVersion", 28)
        assertNull(shadowOf(startApp()).nextStartedActivity)

        // Without clearing, the cached chain with version 28 would be reused.
        chains.clear()
        chain.addProperty("leastSupportVersion", 29)
        val intent = shadowOf(startApp()).nextStartedActivity
        assertEquals(ForceUpdateActivity::class.java.name, intent.component?.className)
        // CLEAR_TASK with NEW_TASK replaces the whole task, so back cannot return to the main
        // screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)

        val update = Robolectric.buildActivity(ForceUpdateActivity::class.java, intent).setup().get()
        update.findViewById<View>(R.id.btUpdate).performClick()
        assertEquals(Uri.parse("market://details?id=com.zallatro.whicart"), shadowOf(update).nextStartedActivity.data)
    }

    @Test
    fun shopSelection() = with(ShopsController) {
        // The one shop of city 2 is selected by itself.
        CityController.setSelectedCity(City(2, "Harbour"))
        val activity = startApp()
        assertEquals(3, getSelected(activity)?.id)

        CityController.setSelectedCity(City(1, "Town"))
        // The new city has no cached chain, so this starts its load, and idle delivers it.
        getChainData(activity)
        idle()
        assertTrue(getSelected(activity) == null && isMultipleShopAvailable(activity))
        val codes = codesOf(this)
        setSelected(activity, getShop(activity, 2))
        setSelected(activity, getShop(activity, 2))
        // Selecting the shop that is already selected sends no second CODE_SELECT_SHOP.
        assertEquals(listOf(CODE_SELECT_SHOP), codes)

        // A reload keeps the selection when an equal shop is still there.
        refreshChainDetails(activity)
        idle()
        assertEquals("Bake House", getSelected(activity)?.name)
    }

    @Test
    fun bannersAndFiguresPreferTheShop() = with(ShopsController) {
        val activity = startApp()
        assertEquals(listOf(10, 11, 12), getAllBanners(activity).map { it.id })
        assertEquals(listOf(1, 2, 3), WhicartConst.getBottomAdBanners().map { it.id })
        // Shop 3 has no types and never matches.
        selectedType = ShopType(1, "Grocery")
        assertEquals(listOf(1), getSelectedTypeShops(activity).map { it.id })

        // Shop 1 has a threshold but no base km; shop 2 an empty number, which falls to the city's.
        setSelected(activity, getShop(activity, 1))
        assertEquals(listOf(11), getBanners(activity).map { it.id })
        // 300 is shop 1's own threshold, while 3 is the chain's base km, used because shop 1 has
        // none.
        assertEquals(listOf(300f, 3f), listOf(getDeliveryThreshold(activity), getDeliveryBaseKm(activity)))
        setSelected(activity, getShop(activity, 2))
        // Id -1 keeps the cached chain in use while giving the city a number of its own.
        CityController.setSelectedCity(City(-1, "", "+915550100099"))
        assertEquals("+915550100099", getCustomerCareNumber(activity))

        // A city whose chain is unknown gets the defaults.
        backend.stop()
        // City 7 has no cached chain and its load cannot succeed, so every getter answers from its
        // default.
        CityController.setSelectedCity(City(7, "Elsewhere"))
        assertTrue(isOpened(activity) && getBanners(activity).isEmpty())
        assertEquals(0f, getDeliveryBaseCharge(activity))
        assertEquals(WhicartConst.CUSTOMER_CARE_NO, getCustomerCareNumber(activity))
    }
}
