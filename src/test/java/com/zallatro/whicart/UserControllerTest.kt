/*
 * Covers the login dialog, logout and session restore against the StubBackend's OTP endpoints. The
 * login helper opens the dialog through UserController.login, fills the phone and presses the
 * button, then fills the code and presses again. It idles after each press so the answers are
 * handled.
 */
package com.zallatro.whicart

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.google.firebase.analytics.ktx.FirebaseAnalytics
import com.zallatro.whicart.controllers.*
import com.zallatro.whicart.utils.*
import com.zallatro.whicart.views.dialogs.LoginDialog
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.*

class UserControllerTest : AppTest() {
    // Lazy, so each test starts MainActivity only when first used, after AppTest's setup.
    private val mActivity by lazy { startApp() }

    /** Types the phone, then the code that the stand-in sent, or otp. */
    private fun login(phone: String, follower: Dialog? = null, otp: String? = null): LoginDialog {
        UserController.login(mActivity, follower)
        val dialog = ShadowDialog.getLatestDialog() as LoginDialog
        for (id in listOf(R.id.etPhone, R.id.etOtp)) {
            // The elvis operator binds inside the else branch: the code is otp when given, else
            // the one the backend recorded for that phone.
            dialog.findViewById<EditText>(id).setText(if (id == R.id.etPhone) phone else otp ?: backend.sentOtps[phone])
            dialog.findViewById<View>(R.id.btLogin).performClick()
            idle()
        }
        return dialog
    }

    @Test
    fun loginWithTheSentOtp() {
        val follower = Dialog(mActivity)
        val codes = codesOf(UserController)
        val dialog = login("9000000001", follower)
        assertEquals("9000000001", UserController.user?.phone)
        assertEquals(UserController.user, SharedPrefController.get("user", User()))
        assertEquals(UserController.token, SharedPrefController.get("token", Token()))
        assertEquals("9000000001", FirebaseAnalytics.userId)
        // Exactly one notification: the one LoginDialog sends after saving the session.
        assertEquals(listOf(0), codes)
        assertTrue(UserController.isLoggedIn() && !dialog.isShowing && follower.isShowing)
    }

    @Test
    fun wrongOtpOrEmptyPhoneLogsNobodyIn() {
        val dialog = login("9000000002", otp = "0")
        assertEquals("Wrong OTP", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing && UserController.isNotLoggedIn())

        assertNotNull(login("").findViewById<EditText>(R.id.etPhone).error)
        // Only the first login reached the server; the empty phone stopped before any request.
        assertEquals(listOf("/chain", "/otp", "/otp/verify"), backend.requests)
    }

    @Test
    fun logoutClearsTheSession() {
        login("9000000003")
        CartController.addToCart(mActivity, Item(101, "Tomato", "", 40f, 50f, true, true, null))
        val codes = codesOf(UserController)
        assertTrue(UserController.logout(mActivity))
        assertEquals("Logged out from your account", ShadowToast.getTextOfLatestToast())
        // Logout notifies UserController's listeners once and also empties the cart.
        assertEquals(listOf(0), codes)
        assertTrue(UserController.user == null && UserController.token == null && CartController.getCartItems().isEmpty())
        assertEquals(User(), SharedPrefController.get("user", User()))

        ShadowToast.reset()
        assertTrue(!UserController.logout(mActivity) && ShadowToast.getLatestToast() == null)

        // A login while logged in ends the session first.
        login("9000000003")
        UserController.login(mActivity, null)
        assertTrue(UserController.isNotLoggedIn())
    }

    @Test
    fun sessionIsRestoredAtStart() {
        login("9000000004")
        val user = UserController.user
        UserController.user = null
        UserController.token = null
        UserController.init()
        // init restores user and token from the preferences that login stored.
        assertTrue(UserController.isLoggedIn() && UserController.user == user)

        // A stored user with id -1 or an empty token counts as none.
        UserController.user = null
        UserController.token = null
        SharedPrefController.store("user", User())
        SharedPrefController.store("token", Token())
        UserController.init()
        assertTrue(UserController.user == null && UserController.token == null)
    }
}
