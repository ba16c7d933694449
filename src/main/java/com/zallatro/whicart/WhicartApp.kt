/*
 * Sets up process-wide state at start: the static instance first, then the preferences.
 * UserController.init comes after the preferences because it restores the stored session from
 * them.
 */
package com.zallatro.whicart

import android.app.Application
import com.zallatro.whicart.controllers.SharedPrefController
import com.zallatro.whicart.controllers.UserController

class WhicartApp : Application() {
    companion object {
        // The context for controllers whose calls bring none.
        lateinit var instance: WhicartApp
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        SharedPrefController.setup(this)
        UserController.init()
    }
}
