/*
 * Turns an image path into a fetch-service address, putting the backend base before relative
 * paths.
 */
package com.zallatro.whicart.utils

object ImageUtil {
    fun getImageUrl(url: String?): String? {
        return if (url == null || url == "")
            null
        else Const.GUMLET_URL + if (url.startsWith("https://") || url.startsWith("http://")) url else Const.BACKEND_URL + url
    }
}
