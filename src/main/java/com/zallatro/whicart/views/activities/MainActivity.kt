/*
 * Listens to ShopsController and CartController only while resumed, and redraws both text views on
 * any change from either. Registering non-silently in onResume draws the current data at once, so
 * setContentView must already have run in onCreate.
 */
package com.zallatro.whicart.views.activities

import android.os.Bundle
import android.widget.TextView
import com.zallatro.whicart.R
import com.zallatro.whicart.controllers.BaseController
import com.zallatro.whicart.controllers.CartController
import com.zallatro.whicart.controllers.ShopsController
import com.zallatro.whicart.data.ActionCallback
import com.zallatro.whicart.utils.Chain
import com.zallatro.whicart.utils.qtyFormat

/**
 * Lists the shops of the chain, and the cart's lines while the cart is the open section.
 */
class MainActivity : BaseActivity(true), BaseController.Listener {

    companion object {
        // The section to show; 4 is the cart.
        var mOpenFragment = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Given an empty ActionCallback, so no extra result is handled here.
        ShopsController.init(this, object : ActionCallback<Chain> {})
    }

    override fun onResume() {
        super.onResume()
        ShopsController.addListener(this, false)
        CartController.addListener(this, false)
    }

    override fun onPause() {
        super.onPause()
        // Removing in onPause keeps the controllers from holding or calling a paused activity.
        ShopsController.removeListener(this)
        CartController.removeListener(this)
    }

    override fun dataChanged(sender: BaseController, code: Int) {
        // A failed load is not redrawn: reading the shops would start the next load at once.
        if (code == ShopsController.CODE_SHOPS_LOAD_FAILED) return
        findViewById<TextView>(R.id.tvShops).text =
            ShopsController.getShops(this).joinToString("\n") { it.name }
        // mOpenFragment is static, so a value set elsewhere decides what a new MainActivity shows.
        // In the tests, the item screen's cart row sets it.
        findViewById<TextView>(R.id.tvCart).text = when (mOpenFragment) {
            4 -> CartController.getCartItems().joinToString("\n") { "${qtyFormat(it.quantity)} x ${it.item.name}" }
            else -> ""
        }
    }
}
