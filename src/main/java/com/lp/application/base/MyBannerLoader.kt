/*
 * Image loader for the banner library that loads each path through Glide and shows a placeholder
 * image when loading fails.
 */
package com.lp.application.base

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.lp.application.R
import com.youth.banner.loader.ImageLoader

class MyBannerLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {

        // When either argument is null, nothing is loaded and the view keeps what it showed
        // before.
        if (context != null && imageView != null) {
            Glide.with(context)
                    .load(path)
                    .error(R.mipmap.icon_placeholder_bg)
                    .into(imageView)
        }
    }
}
