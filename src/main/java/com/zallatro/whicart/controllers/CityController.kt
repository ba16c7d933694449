/*
 * Keeps the chosen city in the shared preferences and notifies listeners whenever it is set.
 */
package com.zallatro.whicart.controllers

import com.zallatro.whicart.utils.City

object CityController : BaseController() {
    private const val CITY_CONST = "city"

    // The stored city, else City(): no city chosen.
    fun getSelectedCity(): City? {
        return SharedPrefController.get(CITY_CONST, City()) as City
    }

    fun setSelectedCity(city: City) {
        SharedPrefController.store(CITY_CONST, city)
        notifyAllListeners()
    }
}
