/*
 * Observer base for the controller singletons. Listeners register with addListener and get
 * dataChanged calls from notifyAllListeners. They must be removed again, since the list holds them
 * strongly.
 */
package com.zallatro.whicart.controllers

/**
 * Tells its listeners when its data changes; the code says what changed, 0 anything.
 */
abstract class BaseController {

    interface Listener {
        fun dataChanged(sender: BaseController, code: Int)
    }

    private val mListeners = mutableListOf<Listener>()

    // Unless silent, the listener is told at once so that it draws the current data.
    fun addListener(listener: Listener, silent: Boolean) {
        // A listener that is already registered is not added twice, though a non-silent call still
        // notifies it once more.
        if (!mListeners.contains(listener)) mListeners.add(listener)
        if (!silent) listener.dataChanged(this, 0)
    }

    fun removeListener(listener: Listener) {
        mListeners.remove(listener)
    }

    fun notifyAllListeners(code: Int = 0) {
        // A copy, so that a listener may remove itself while being told.
        mListeners.toList().forEach { it.dataChanged(this, code) }
    }
}
