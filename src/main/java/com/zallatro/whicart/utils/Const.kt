/*
 * Groups app-wide constants: backend, socket and image-fetch base addresses, intent extra keys,
 * API status strings, user messages, request codes and cache settings.
 */
package com.zallatro.whicart.utils

object Const {
    const val BACKEND_URL = "https://api.storefront.example"
    /**
     * Joined at compile time, so the value is the backend base followed by "/api_v1/" and ends
     * with a slash.
     */
    const val BACKEND_API_URL = BACKEND_URL + "/api_v1/"
    const val BACKEND_SOCKET_URL = "ws://socket.storefront.example"
    const val GUMLET_URL = "https://assets.storefront.example/fetch/"

    object Lit {
        const val TOKEN = "token"
        const val USER = "user"
        const val CATEGORY_ID = "category_id"
        const val SHOP_ID = "shop_id"
        const val PRODUCT_ID = "product_id"
        const val ORDER_ID = "order_id"
    }

    object Api {
        val STATUS_OK = "ok"
        val STATUS_ERROR = "err"
    }

    object Msg {
        const val API_ERROR = "Sorry, error occurred in our server!"
        const val CONN_ERROR = "Sorry, unable to connect to server!"
    }

    object Req {
        const val GPS_PERMISSION = 1
        const val ENABLE_GPS_SETTINGS = 2
    }

    /**
     * Fifteen minutes in milliseconds: 15 * 60 * 1000 = 900000.
     */
    const val DATA_CACHE_DURATION = 15 * 60 * 1000
    const val CITY_THRESHOLD_FOR_SEARCH = 5
}
