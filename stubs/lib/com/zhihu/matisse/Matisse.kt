// Stand-in for the image picker library com.zhihu.matisse (Matisse, SelectionCreator): the library is not served.
// Own code written from the app's call chain. There is no picker screen of its own: forResult hands the choice to the
// system's picker, an Intent(ACTION_GET_CONTENT) of type image/* (EXTRA_MIME_TYPES the chosen types,
// EXTRA_ALLOW_MULTIPLE when more than one may be picked), started with startActivityForResult(requestCode) on the
// activity. obtainResult reads the picked uris back from the result intent (clipData items, else data).
// countable, capture, captureStrategy, theme and imageEngine are taken and dropped; the system picker has no use for them.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

class Matisse private constructor(val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>): SelectionCreator = SelectionCreator(this, mimeTypes)

    companion object {
        fun from(activity: Activity): Matisse = Matisse(activity)

        /** 选中的图片 */
        fun obtainResult(data: Intent): List<Uri> {
            val uris = ArrayList<Uri>()
            val clip = data.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
            } else {
                data.data?.let { uris.add(it) }
            }
            return uris
        }
    }
}

class SelectionCreator(private val matisse: Matisse, val mimeTypes: Set<MimeType>) {
    var maxSelectable = 1
        private set

    fun countable(countable: Boolean): SelectionCreator = this

    fun maxSelectable(maxSelectable: Int): SelectionCreator = apply { this.maxSelectable = maxSelectable }

    fun capture(enable: Boolean): SelectionCreator = this

    fun captureStrategy(captureStrategy: CaptureStrategy): SelectionCreator = this

    fun theme(themeId: Int): SelectionCreator = this

    fun imageEngine(imageEngine: GlideEngine): SelectionCreator = this

    /** 打开系统的图片选择 */
    fun forResult(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("image/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.map { it.mimeType }.toTypedArray())
        if (maxSelectable > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        matisse.activity.startActivityForResult(intent, requestCode)
    }
}
