/*
 * Downloads an image to a file through Glide as a Runnable and reports the result to a
 * DownLoadCallBack on the main thread. run() blocks while the download runs. Exactly one of
 * onSucceed or onFail is posted to the main looper. destory() drops a callback that has not run
 * yet.
 */
package com.lp.application.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.Glide
import java.io.File

class DownloadImageRunnable(var mContext: Context, var url: String, var reqWidth: Int, var reqHeight: Int, var listener: DownLoadCallBack) : Runnable {

    /**
     * Bound to the main looper, so listener calls run on the UI thread whichever thread runs
     * run().
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())
    private var file: File? = null

    override fun run() {

        try {
            // get() blocks the calling thread until the file is ready; any exception leaves file
            // null and is only printed.
            file = Glide.with(mContext).load(url).downloadOnly(reqWidth, reqHeight).get()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Placed in finally so a callback is posted on both success and failure.
            if (file == null) {
                mHandler.post(object : Runnable {
                    override fun run() {
                        listener.onFail("下载失败")
                    }
                })
            } else {
                mHandler.post(object : Runnable {
                    override fun run() {
                        listener.onSucceed(file!!)
                    }
                })
            }
        }
    }


    /**
     * Removes only callbacks that are still queued; it does not stop a download in progress or
     * undo a callback that has already run.
     */
    fun destory() {
        mHandler.removeCallbacksAndMessages(null)
    }


    interface DownLoadCallBack {
        fun onSucceed(file: File)
        fun onFail(msg: String)
    }
}
