/*
 * Shows one product's details and cart quantity, found by the product, category and shop ids in
 * the launching intent. The activity registers with CategoryController and CartController while
 * resumed and unregisters when paused, and draws only from their dataChanged callbacks. Category
 * changes redraw both the details and the cart line; cart changes redraw only the cart line. The
 * add and reduce buttons look the item up again on each click and hand it to CartController.
 */
package com.zallatro.whicart.views.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.facebook.shimmer.ShimmerFrameLayout
import com.zallatro.whicart.R
import com.zallatro.whicart.controllers.BaseController
import com.zallatro.whicart.controllers.CartController
import com.zallatro.whicart.controllers.CategoryController
import com.zallatro.whicart.utils.Const
import com.zallatro.whicart.utils.CustomImageLoader
import com.zallatro.whicart.utils.ImageUtil
import com.zallatro.whicart.utils.amountFormat
import com.zallatro.whicart.utils.qtyFormat

class ItemActivity : BaseActivity(false), BaseController.Listener {

    /**
     * -1 marks an id absent from the intent; onCreate finishes if any of the three is still -1.
     */
    private var mItemId: Int = -1
    private var mCategoryId: Int = -1
    private var mShopId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mItemId = intent.getIntExtra(Const.Lit.PRODUCT_ID, -1)
        mCategoryId = intent.getIntExtra(Const.Lit.CATEGORY_ID, -1)
        mShopId = intent.getIntExtra(Const.Lit.SHOP_ID, -1)
        // All three ids are needed for the item lookup, so a missing one ends the activity before
        // any listeners are set.
        if (mItemId == -1 || mShopId == -1 || mCategoryId == -1) {
            finish()
            return
        }
        // Placeholder title until setupItemDetails finds the item and replaces it with the item
        // name.
        title = "ITEM# $mItemId"
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // Added in onResume and removed in onPause so callbacks reach only a visible activity;
        // item details are drawn only from dataChanged.
        CategoryController.addListener(this, false)
        CartController.addListener(this, true)
    }

    override fun onPause() {
        super.onPause()
        CategoryController.removeListener(this)
        CartController.removeListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.btAddCart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Looked up at click time so current controller data is used; a null result makes
                // the click do nothing.
                val item = CategoryController.getItem(mItemId, mCategoryId, mShopId)
                if (item != null) CartController.addToCart(this@ItemActivity, item)
            }
        })
        findViewById<TextView>(R.id.btReduceCart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val item = CategoryController.getItem(mItemId, mCategoryId, mShopId)
                if (item != null) CartController.reduceFromCart(item)
            }
        })
        findViewById<LinearLayout>(R.id.layoutCartCount).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Static field set before the start so MainActivity can read it; CLEAR_TOP removes
                // activities above an existing MainActivity in the task.
                MainActivity.mOpenFragment = 4
                val mainIntent = Intent(this@ItemActivity, MainActivity::class.java)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(mainIntent)
            }
        })
    }

    private fun setupItemDetails() {
        val item = CategoryController.getItem(mItemId, mCategoryId, mShopId)
        // While the item is null the shimmer keeps running; once it is found the shimmer is
        // stopped and hidden and every field is filled.
        if (item == null) {
            findViewById<ShimmerFrameLayout>(R.id.shimmerView).startShimmer()
        } else {
            findViewById<ShimmerFrameLayout>(R.id.shimmerView).stopShimmer()
            findViewById<ShimmerFrameLayout>(R.id.shimmerView).hideShimmer()
            title = item.name
            findViewById<TextView>(R.id.tvItemName).text = item.name
            findViewById<AppCompatTextView>(R.id.tvItemDesc).text = item.description
            findViewById<AppCompatTextView>(R.id.tvPrice).text = amountFormat(item.price, this)
            // Compared with true so a null isVeg shows the non-veg marker.
            if (item.isVeg == true) findViewById<AppCompatImageView>(R.id.ivVeg).setImageResource(
                R.drawable.circle_veg
            ) else findViewById<AppCompatImageView>(R.id.ivVeg).setImageResource(R.drawable.circle_non_veg)
            if (item.isAvailableForSales) findViewById<AppCompatTextView>(R.id.tvSoldOut).visibility =
                View.GONE
            else findViewById<AppCompatTextView>(R.id.tvSoldOut).visibility = View.VISIBLE
            // Example: mrp 120 and price 100 give discount 20, shown as "20"; zero or a negative
            // result hides the discount row.
            val discount = item.mrp - (item.price)
            if (discount > 0) {
                findViewById<LinearLayout>(R.id.layoutDiscount).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvDiscount).text = "$discount"
            } else findViewById<LinearLayout>(R.id.layoutDiscount).visibility = View.GONE
            // A null or empty image path yields null here, so the photo view is left as it was.
            ImageUtil.getImageUrl(item.image)?.let {
                CustomImageLoader.with(findViewById<AppCompatImageView>(R.id.ivItemPhoto).context)
                    .load(it)
                    .let { request ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            request.placeholder(R.drawable.ic_photo_default)
                                .error(R.drawable.ic_photo_default)
                        } else request
                    }
                    .into(findViewById<AppCompatImageView>(R.id.ivItemPhoto))
            }
        }
    }

    private fun setupCartDetails() {
        val item = CategoryController.getItem(mItemId, mCategoryId, mShopId)
        if (item != null) {
            // An item absent from the cart counts as 0, which shows "Item not in cart" and hides
            // the reduce button.
            val count = CartController.getCartItem(item)?.quantity ?: 0f
            if (count > 0f) {
                findViewById<AppCompatTextView>(R.id.tvCartCount).text =
                    "${qtyFormat(count)} units in cart"
                findViewById<TextView>(R.id.btReduceCart).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatTextView>(R.id.tvCartCount).text = "Item not in cart"
                findViewById<TextView>(R.id.btReduceCart).visibility = View.GONE
            }
        }
    }

    override fun dataChanged(sender: BaseController, code: Int) {
        // The cart line also depends on the item lookup, so category updates redraw both sections;
        // the code argument is not used.
        if (sender is CategoryController) {
            setupItemDetails()
            setupCartDetails()
        } else if (sender is CartController) {
            setupCartDetails()
        }
    }
}
