// Stand-in for the InfiniteIndicator banner library's image loader interface, which no registry
// here serves. Compiled with the app.
package cn.lightsky.infiniteindicator

import android.content.Context
import android.widget.ImageView

interface ImageLoader {
    fun load(context: Context, targetView: ImageView, res: Any?)
}
