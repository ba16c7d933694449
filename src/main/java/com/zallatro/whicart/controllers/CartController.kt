/*
 * Keeps the cart in memory as one CartItem per item id and notifies listeners after every change.
 * addToCart refuses while ShopsController reports the store closed, and reduceFromCart drops a
 * line once it reaches zero.
 */
package com.zallatro.whicart.controllers

import android.widget.Toast
import com.zallatro.whicart.utils.CartItem
import com.zallatro.whicart.utils.Item
import com.zallatro.whicart.views.activities.BaseActivity

object CartController : BaseController() {
    private val mCartItems = mutableListOf<CartItem>()

    /**
     * The live list, typed read-only; it changes as the cart does.
     */
    fun getCartItems(): List<CartItem> = mCartItems

    fun getCartItem(item: Item): CartItem? {
        return mCartItems.firstOrNull { it.item.id == item.id }
    }

    fun addToCart(activity: BaseActivity, item: Item) {
        // Nothing can be ordered while the store is closed.
        if (!ShopsController.isOpened(activity)) {
            Toast.makeText(activity, "Sorry, the store is closed now", Toast.LENGTH_SHORT).show()
            return
        }
        // On the first add of an item, a line with quantity 0 is appended and then raised to 1
        // below.
        val cartItem = getCartItem(item) ?: CartItem(item, 0f).also { mCartItems.add(it) }
        cartItem.quantity += 1
        notifyAllListeners()
    }

    fun reduceFromCart(item: Item) {
        val cartItem = getCartItem(item) ?: return
        cartItem.quantity -= 1
        // A line whose quantity reaches 0 leaves the cart.
        if (cartItem.quantity <= 0) mCartItems.remove(cartItem)
        notifyAllListeners()
    }

    fun clear() {
        mCartItems.clear()
        notifyAllListeners()
    }
}
