/*
 * Caches a category's items per shop, loading them through ApiService on first request. getItem
 * returns null while the load runs. When the load succeeds, the list is stored and listeners are
 * told so that they ask again.
 */
package com.zallatro.whicart.controllers

import android.widget.Toast
import com.zallatro.whicart.WhicartApp
import com.zallatro.whicart.server.ApiCallback
import com.zallatro.whicart.server.ApiService
import com.zallatro.whicart.server.BaseResponseModel
import com.zallatro.whicart.server.ItemsResponseModel
import com.zallatro.whicart.utils.Item
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object CategoryController : BaseController() {
    // Keyed by "categoryId:shopId". A null list marks a load that is still running.
    private val mItems = mutableMapOf<String, List<Item>?>()

    // On a miss it starts a load and returns null; the items arrive through the listeners.
    fun getItem(itemId: Int, categoryId: Int, shopId: Int): Item? {
        // For example, getItem(101, 1, 1) uses the key "1:1", so every item of category 1 in shop
        // 1 shares one load.
        val key = "$categoryId:$shopId"
        if (!mItems.containsKey(key)) loadItems(key, categoryId, shopId)
        return mItems[key]?.firstOrNull { it.id == itemId }
    }

    private fun loadItems(key: String, categoryId: Int, shopId: Int) {
        val context = WhicartApp.instance
        // Without network no placeholder is set, so each later getItem tries again.
        val service = ApiService.get(context) ?: return

        // The placeholder keeps further calls from starting duplicate requests.
        mItems[key] = null
        service.getItems(categoryId, shopId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback() {
                override fun success(baseResponse: BaseResponseModel) {
                    // A null data field is stored as an empty list, so the key counts as loaded
                    // and lookups return null without a new request.
                    mItems[key] = (baseResponse as ItemsResponseModel).data ?: listOf()
                    notifyAllListeners()
                }

                override fun error(message: String) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    // Dropping the placeholder lets the next getItem retry.
                    mItems.remove(key)
                }
            })
    }
}
