// Stand-in for Banner 1.4.x (com.youth.banner.loader.ImageLoader): the library is not served (2.x is another API).
// The app's loader (base/MyBannerLoader) extends it and puts one picture into an ImageView; Banner makes the
// ImageView with createImageView and hands each picture's path to displayImage.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader {

    abstract fun displayImage(context: Context?, path: Any?, imageView: ImageView?)

    open fun createImageView(context: Context): ImageView = ImageView(context)
}
