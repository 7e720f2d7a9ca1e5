/*
 * Fetches an image URL from CenterViewModel, shows it with Glide, and lets the user save it to the
 * gallery. Tapping the save text runs checkStoragePermission. A grant leads to downloadImage,
 * which runs a DownloadImageRunnable on a single-thread executor; its success callback calls
 * saveImageToGallery, which writes through MediaStore. A refusal comes back through
 * onRequestPermissionsResult, which shows a dialog that opens settings. Returning from settings
 * lands in onActivityResult, which repeats the check. dowloadUrl is shared: getCode writes it and
 * downloadImage reads it. onDestroy releases the dialog and the runnable.
 */
package com.lp.application.uis.activitys.center

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.lp.application.R
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.interfaces.PermissionCallBackListener
import com.lp.application.utils.DeviceUtils
import com.lp.application.utils.DownloadImageRunnable
import com.lp.application.utils.MyScreenUtils
import com.lp.application.utils.PermissionUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.LoadingDialog
import com.lp.application.vm.CenterViewModel
import java.io.File
import java.io.OutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LinkGzhActivity : MyBaseActivity() {
    /**
     * Nullable so it can be assigned in business. Every use goes through ?.
     */
    private var centerViewModel : CenterViewModel ?= null

    /**
     * One request code serves both the runtime permission request and the settings launch, so both
     * results are routed back to the permission check.
     */
    private val REQUEST_PERMISSION = 101
    /**
     * Created on first use in downloadImage. One thread means saves run one at a time, in
     * submission order.
     */
    private val singleExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
    private var runnable: DownloadImageRunnable? = null
    /**
     * The name is fixed, so on Q and newer every saved image gets the same display name.
     */
    private var picName: String = "link"

    private var dialog: AlertDialog? = null
    /**
     * Stays empty until getCode receives code 1 with non-null data. downloadImage refuses to start
     * while it is empty.
     */
    private var dowloadUrl = ""
    override fun getLayoutId() = R.layout.activity_my_link_gzh

    override fun business() {
        // Must be created before getCode, which reaches it through centerViewModel?.
        centerViewModel = ViewModelProvider(this)[CenterViewModel::class.java]
        initView()
        getCode()
    }

    private fun initView() {
        findViewById<FrameLayout>(R.id.backLayout).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.iv_back).setColorFilter(Color.WHITE)

        findViewById<TextView>(R.id.tv_save_qr_code).setOnClickListener {
            checkStoragePermission()
        }
    }

    private fun getCode() {
        // A response with code 1 and data stores the URL, shows the save text and loads the image.
        // Any other code toasts msg, or empty text when msg is null, and hides the save text. Code
        // 1 with null data changes nothing.
        centerViewModel?.getGzhCode()?.observe(this, object : Observer<ApiBaseResponse<String>> {
            override fun onChanged(response: ApiBaseResponse<String>?) {
                if (response?.code == 1){
                    if (response.data != null){
                        dowloadUrl = response.data!!
                        findViewById<TextView>(R.id.tv_save_qr_code).visibility = View.VISIBLE
                        Glide.with(this@LinkGzhActivity).load(response.data).into(findViewById(R.id.iv_qr_code))
                    }
                }else{
                    ToastUtils.showShort(response?.msg ?: "")
                    findViewById<TextView>(R.id.tv_save_qr_code).visibility = View.INVISIBLE
                }
            }
        })
    }


    private fun checkStoragePermission() {
        val permissionArray = arrayOf(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // grant starts the download; the denied callback here does nothing.
        PermissionUtils.checkPermission(this,
            permissionArray,
            REQUEST_PERMISSION,
            object : PermissionCallBackListener {
                override fun grant() {
                    downloadImage()
                }

                override fun denied(list: ArrayList<String>) {
                }
            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result counts as granted only when every entry is PERMISSION_GRANTED. For example,
        // granting read but refusing write opens the dialog. An empty grantResults makes all()
        // true.
        if (requestCode == REQUEST_PERMISSION) {
            val grant = grantResults.all {
                it == PackageManager.PERMISSION_GRANTED
            }
            if (grant) {
                downloadImage()
            } else {
                showPermissionDialog()
            }
        }
    }


    private fun showPermissionDialog() {
        // Kept in dialog so onDestroy can cancel it. The positive button launches settings with
        // REQUEST_PERMISSION so onActivityResult sees that code.
        dialog = AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("需要读写文件权限,是否前往设置中开启!")
            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    DeviceUtils.goSettingActivity(
                        this@LinkGzhActivity,
                        REQUEST_PERMISSION
                    )
                }

            })
            .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    p0?.dismiss()
                }

            })
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Settings answers RESULT_CANCELED, so the return from it re-runs the permission check whatever the result.
        if (resultCode == Activity.RESULT_OK || requestCode == REQUEST_PERMISSION) {
            if (requestCode == REQUEST_PERMISSION) {
                checkStoragePermission()
            }
        }
    }

    private fun downloadImage() {
        // Guards against a save before getCode has produced a URL.
        if (TextUtils.isEmpty(dowloadUrl)) {
            ToastUtils.showShort("图片链接错误")
            return
        }
        LoadingDialog.getInstance().showLoadingDialog(this, "保存中...")
        // Passes the URL plus 128 dp and 123 dp converted to pixels. On success,
        // saveImageToGallery closes the loading dialog; on failure it is closed here.
        runnable = DownloadImageRunnable(this,
            dowloadUrl,
            MyScreenUtils.dp2px(128f),
            MyScreenUtils.dp2px(123f),
            object : DownloadImageRunnable.DownLoadCallBack {
                override fun onSucceed(file: File) {
                    saveImageToGallery(this@LinkGzhActivity, file)
                }

                override fun onFail(msg: String) {
                    LoadingDialog.getInstance().closeLoadingDialog()
                    ToastUtils.showShort(msg)
                }
            })
        singleExecutor.submit(runnable)
    }

    fun saveImageToGallery(context: Context, imgFile: File) {
        var isSave = false
        try {
            // From Q on, the file is decoded to a Bitmap and re-encoded as JPEG at quality 100
            // into a new MediaStore entry under DCIM/pxs named picName. isSave takes the result of
            // compress.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val src = BitmapFactory.decodeFile(imgFile.path)
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, picName)
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/pxs")
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues)
                var outputStream: OutputStream? = null
                uri?.let {
                    outputStream = contentResolver.openOutputStream(it)
                }
                isSave = src.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream?.close()
                context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse(imgFile.absolutePath)
                    )
                )
            } else { // <Q
                // insertImage copies the file into the image store, with "lp" as its name and
                // "gzh" as its description.
                val saved = MediaStore.Images.Media.insertImage(context.contentResolver,
                    imgFile.absolutePath, "lp", "gzh")
                val uri = Uri.fromFile(imgFile)
                context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                    ).setData(uri)
                )
                // Below Q, insertImage answers null when nothing was saved.
                isSave = saved != null
            }
        } catch (e: Exception) {
            // Any exception while decoding, inserting or writing marks the save as failed.
            e.printStackTrace()
            isSave = false
        } finally {
            // finally runs on both the normal and the exception path, so the loading dialog opened
            // in downloadImage is closed and one result toast shows per save attempt.
            LoadingDialog.getInstance().closeLoadingDialog()
            if (isSave) {
                ToastUtils.showShort("保存成功")
            } else {
                ToastUtils.showShort("保存失败")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a permission dialog if one is still open, then calls destory on the last
        // submitted runnable.
        dialog?.cancel()
        runnable?.destory()
        // The executor exists once a download was submitted.
        if (runnable != null) singleExecutor.shutdown()
    }
}
