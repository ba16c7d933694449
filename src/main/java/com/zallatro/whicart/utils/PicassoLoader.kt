/*
 * Adapts the indicator library's ImageLoader to CustomImageLoader: load takes a resource id,
 * string or file, center-crops it, adds a placeholder on Lollipop and later, and draws into the
 * target view.
 */
package com.zallatro.whicart.utils

import android.content.Context
import android.os.Build
import android.widget.ImageView

import cn.lightsky.infiniteindicator.ImageLoader

import com.zallatro.whicart.R

import java.io.File

class PicassoLoader : ImageLoader {
    override fun load(context: Context, targetView: ImageView, res: Any?) {
        // A null source returns at once and leaves the view untouched.
        if (res == null) return
        val builder = CustomImageLoader.with(context)
        val requester = when (res) {
            is Int -> builder.load(res) // loading images from resources
            is String -> builder.load(res)
            is File -> builder.load(res) // loading images from file system
            else -> null
        }
        requester!!.centerCrop().let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.placeholder(R.drawable.ic_photo_default)
            } else it
        }.into(targetView)
    }
}
