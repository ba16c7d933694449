/*
 * Holds the signed-in user and access token in memory and mirrors them into SharedPrefController
 * under the "user" and "token" keys, so init can restore a session across launches. A session
 * counts as logged in only when both are present. Logging out clears the order, cart and address
 * controllers before its own state, then notifies listeners.
 */
package com.zallatro.whicart.controllers

import android.app.Dialog
import android.content.Context
import android.widget.Toast
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zallatro.whicart.utils.Token
import com.zallatro.whicart.utils.User
import com.zallatro.whicart.views.activities.BaseActivity
import com.zallatro.whicart.views.dialogs.LoginDialog

object UserController : BaseController() {
    private const val TOKEN_CONST = "token"
    private const val USER_CONST = "user"

    var token: Token? = null
    var user: User? = null

    fun init() {
        loadUserInfoFromCache()
    }

    fun isLoggedIn(): Boolean {
        return !isNotLoggedIn()
    }

    fun isNotLoggedIn(): Boolean {
        return null == user || token == null
    }

    private fun clear() {
        user = null
        token = null

        SharedPrefController.remove(USER_CONST)
        SharedPrefController.remove(TOKEN_CONST)
    }

    /**
     * Defaults are passed so that missing preferences still yield objects. A user with id -1, or a
     * token with an empty access token, is left as null.
     */
    private fun loadUserInfoFromCache() {
        val u = SharedPrefController.get(USER_CONST, User()) as User
        if (u.id != -1) {
            user = u
        }
        val t = SharedPrefController.get(TOKEN_CONST, Token()) as Token
        if (t.accessToken != "") {
            token = t
        }
    }

    /**
     * Persists first, then sets the analytics identity, then updates memory; the token is saved
     * separately through saveTokenInfoToCache.
     */
    fun saveUserInfoToCache(user: User) {
        SharedPrefController.store(USER_CONST, user)
        setUserForCrashAnalytics(user)
        this.user = user
    }

    fun saveTokenInfoToCache(token: Token) {
        SharedPrefController.store(TOKEN_CONST, token)
        this.token = token
    }

    /**
     * An existing session is ended before the dialog opens, so the dialog starts from a logged-out
     * state.
     */
    fun login(activity: BaseActivity, follower: Dialog?) {
        if (isLoggedIn()) {
            logout(activity)
        }
        LoginDialog(activity, this, follower).show()
    }

    /**
     * Returns false without touching anything when already logged out. Otherwise the other
     * controllers are cleared before the user and token are removed.
     */
    fun logout(): Boolean {
        if (isNotLoggedIn()) return false

        OrderController.clear()
        CartController.clear()
        AddressController.clear()
        clear()

        notifyAllListeners()

        return true
    }

    /**
     * Shows the toast only when a session was actually ended.
     */
    fun logout(context: Context?): Boolean {
        val loggedOut =  logout()
        return when {
            loggedOut -> {
                Toast.makeText(context, "Logged out from your account", Toast.LENGTH_SHORT).show()
                true
            }
            else -> false
        }
    }

    private fun setUserForCrashAnalytics(user: User) {
        // Uses the phone as the Firebase Analytics user id and sends the full name and email as
        // user properties.
        Firebase.analytics.setUserId(user.phone)
        Firebase.analytics.setUserProperty("username", user.firstName + " " + user.lastName)
        Firebase.analytics.setUserProperty("email", user.email)
    }
}
