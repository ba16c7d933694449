/*
 * A controller with no data of its own; clear only tells its listeners, with code 0.
 */
package com.zallatro.whicart.controllers

object AddressController : BaseController() {
    fun clear() {
        notifyAllListeners()
    }
}
