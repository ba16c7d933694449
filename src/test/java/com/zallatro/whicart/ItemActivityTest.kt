/*
 * Drives ItemActivity against the StubBackend catalog: item display, the shared item cache, the
 * cart buttons with the store open and closed, and image loading. openItem puts the product id,
 * category 1 and optionally the shop id in the intent. It then idles so the products answer is
 * drawn.
 */
package com.zallatro.whicart

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.*
import com.zallatro.whicart.controllers.ShopsController
import com.zallatro.whicart.utils.*
import com.zallatro.whicart.views.activities.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ItemActivityTest : AppTest() {

    private fun openItem(itemId: Int, shopId: Int = 1): ItemActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ItemActivity::class.java)
            .putExtra(Const.Lit.PRODUCT_ID, itemId).putExtra(Const.Lit.CATEGORY_ID, 1)
        // shopId -1 leaves the extra out, which the first test expects to make the activity
        // finish.
        if (shopId != -1) intent.putExtra(Const.Lit.SHOP_ID, shopId)
        return Robolectric.buildActivity(ItemActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun ItemActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ItemActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun ItemActivity.vegIcon() = shadowOf(findViewById<ImageView>(R.id.ivVeg).drawable).createdFromResId

    private fun ItemActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun showsTheItemOnceLoaded() {
        val tomato = openItem(101)
        assertEquals(listOf("Tomato", "₹40.00", "10.0"), listOf(R.id.tvItemName, R.id.tvPrice, R.id.tvDiscount).map { tomato.text(it) })
        assertTrue(tomato.visible(R.id.layoutDiscount) && !tomato.visible(R.id.tvSoldOut))
        assertEquals(R.drawable.circle_veg, tomato.vegIcon())

        // The second item of the category comes from the items already loaded.
        val eggs = openItem(102)
        assertEquals("Egg tray", eggs.text(R.id.tvItemName))
        assertTrue(!eggs.visible(R.id.layoutDiscount) && eggs.visible(R.id.tvSoldOut))
        assertEquals(R.drawable.circle_non_veg, eggs.vegIcon())
        // Both screens needed category 1 of shop 1, one key in CategoryController, so one products
        // request served both.
        assertEquals(1, backend.requests.count { it == "/products" })
        assertTrue(openItem(101, shopId = -1).isFinishing)
    }

    @Test
    fun cartFromTheProductScreen() {
        val item = openItem(101)
        item.click(R.id.btAddCart)
        assertEquals("1 units in cart", item.text(R.id.tvCartCount))
        assertTrue(item.visible(R.id.btReduceCart))

        // The cart-count row opens the cart.
        item.click(R.id.layoutCartCount)
        val intent = shadowOf(item).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // MainActivity fills tvCart only when mOpenFragment is 4 and never reads the intent. This
        // passes only because the click set that static value.
        assertEquals("1 x Tomato", main.findViewById<TextView>(R.id.tvCart).text.toString())

        item.click(R.id.btReduceCart)
        assertEquals("Item not in cart", item.text(R.id.tvCartCount))
        assertTrue(!item.visible(R.id.btReduceCart))

        // Nothing is added while the store is closed.
        chains.clear()
        backend.catalog["chain"].asJsonObject.addProperty("isOpen", false)
        ShopsController.getChain(item)
        idle()
        item.click(R.id.btAddCart)
        assertEquals("Sorry, the store is closed now", ShadowToast.getTextOfLatestToast())
        assertEquals("Item not in cart", item.text(R.id.tvCartCount))
    }

    @Test
    fun imagesLoad() {
        assertNull(ImageUtil.getImageUrl(""))
        // An empty path gives null, and any other path is appended to both URL constants.
        assertEquals(Const.GUMLET_URL + Const.BACKEND_URL + "/a.png", ImageUtil.getImageUrl("/a.png"))

        val view = ImageView(RuntimeEnvironment.getApplication())
        // A 48 by 48 layout gives the image loader a target size to decode for; the centre pixel
        // read below is (24, 24).
        view.layout(0, 0, 48, 48)
        PicassoLoader().load(view.context, view, R.drawable.circle_veg)
        // Glide decodes off the main thread; the veg circle's green then replaces the grey placeholder.
        val green = 0xff2e7d32.toInt()
        val center = { (view.drawable as BitmapDrawable).bitmap.getPixel(24, 24) }
        var tries = 0
        // Up to 100 rounds of 20 ms, idling the main looper so the decoded result can be
        // delivered.
        while (center() != green && tries++ < 100) {
            idle()
            Thread.sleep(20)
        }
        assertEquals(green, center())
    }
}
