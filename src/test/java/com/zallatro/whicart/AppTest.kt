/*
 * Shared setup for the Robolectric tests: a fresh StubBackend per test, the io scheduler replaced
 * by trampoline, and all controller state reset. Reflection reaches the state that is private.
 * Tests then call startApp, read or edit private caches through field, and record notification
 * codes with codesOf.
 */
package com.zallatro.whicart

import android.os.Looper
import backend.StubBackend
import com.zallatro.whicart.controllers.*
import com.zallatro.whicart.server.ApiService
import com.zallatro.whicart.views.activities.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** A fresh stand-in backend and controllers for each test; requests run on the test thread. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: StubBackend
    val chains get() = field<MutableMap<Int, ShopsController.CityChainData>>(ShopsController, "mCityChains")

    @Before
    fun startBackend() {
        backend = StubBackend().start()
        ApiService.baseUrl = backend.url
        // subscribeOn(io) then runs on the test thread, while observeOn(mainThread) still posts to
        // the main looper, so results arrive on idle().
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // mListeners is declared in BaseController, and getDeclaredField finds only fields of the
        // exact class, hence the explicit type.
        listOf(ShopsController, CartController).forEach { field<MutableList<*>>(it, "mListeners", BaseController::class.java).clear() }
        chains.clear()
        field<MutableMap<*, *>>(CategoryController, "mItems").clear()
        CartController.clear()
        UserController.user = null
        UserController.token = null
        // Static in MainActivity, so a test that opens the cart would otherwise leave the next one
        // showing it.
        MainActivity.mOpenFragment = 0
    }

    @After
    fun stopBackend() = backend.stop()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    @Suppress("UNCHECKED_CAST")
    fun <T> field(owner: Any, name: String, type: Class<*> = owner.javaClass) =
        type.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /**
     * Registered silently, so only later notifications are recorded; the returned list fills as
     * they come.
     */
    fun codesOf(controller: BaseController) = mutableListOf<Int>().also { codes ->
        controller.addListener(object : BaseController.Listener {
            override fun dataChanged(sender: BaseController, code: Int) {
                codes.add(code)
            }
        }, true)
    }
}
