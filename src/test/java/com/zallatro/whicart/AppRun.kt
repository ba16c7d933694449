/*
 * Launches MainActivity from a launcher intent, with ApiService.baseUrl pointed at a StubBackend,
 * then prints the shop list once it fills. Unlike AppTest it keeps the real io scheduler, so the
 * answer arrives on another thread. The loop therefore alternates main-looper idling with 50 ms
 * sleeps and gives up after 100 rounds.
 */
package com.zallatro.whicart

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import backend.StubBackend
import com.zallatro.whicart.server.ApiService
import com.zallatro.whicart.views.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Starts the app as the launcher would, against the stand-in backend: mvn -B test -Dtest=AppRun */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        val backend = StubBackend().start()
        ApiService.baseUrl = backend.url
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val shops = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get().findViewById<TextView>(R.id.tvShops)
        var waited = 0
        while (shops.text.isEmpty() && waited++ < 100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        println("Shops of the chain:\n" + shops.text)
        backend.stop()
    }
}
