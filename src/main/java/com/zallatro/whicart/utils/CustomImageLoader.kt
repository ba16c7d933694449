/*
 * Hands callers Glide's RequestManager for a context, so image loads go through one place.
 */
package com.zallatro.whicart.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

object CustomImageLoader {
    fun with(context: Context): RequestManager = Glide.with(context)
}
