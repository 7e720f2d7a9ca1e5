package com.lp.application.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

object FileUtils {

    /**
     * 获取选中图片uri对应的文件路径. A file uri gives its path; a content uri gives the media
     * store's file when it names a readable one, else a copy of the stream in the cache directory.
     */
    fun getFilePathVersion(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path ?: ""
        }
        var path: String? = null
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                ?.use { cursor ->
                    val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    if (index >= 0 && cursor.moveToFirst()) {
                        path = cursor.getString(index)
                    }
                }
        } catch (e: Exception) {
            LogUtils.log("查询图片路径失败--->${e.message}")
        }
        if (path != null && File(path!!).canRead()) {
            return path!!
        }
        // Each picture gets its own file: several are uploaded at once.
        val file = File.createTempFile("pic_", ".jpg", context.cacheDir)
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(file).use { output -> input.copyTo(output) }
        }
        return file.absolutePath
    }
}
