/*
 * Runs a form that publishes a shop listing, either as a transfer (state "0", which also shows the
 * transfer-fee block) or as a rental, and re-edits a saved listing when the "from" extra is
 * "Edit". business reads the extras, builds the pickers and adapters, starts the ReleaseViewModel
 * loads and wires the clicks, in that order. The pickers and the map-address bus write their
 * choices into string fields. submitRelease or submitEdit then check those fields in a fixed order
 * and send them as one map. Pictures travel separately: the picture adapter triggers the
 * storage-permission check, the Matisse picker returns Uris, and each Uri is uploaded under a
 * shared batch number before the form is sent.
 */
package com.lp.application.uis.activitys.release

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.lp.application.R
import com.lp.application.adapters.releaseAdapters.MoreAssortAdapter
import com.lp.application.adapters.releaseAdapters.SelectPicAdapter
import com.lp.application.base.Constant
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.AssetsBean
import com.lp.application.bean.CategoryBean
import com.lp.application.bean.ChildAreaBean
import com.lp.application.bean.PictureBean
import com.lp.application.bean.TencentMapDataBean
import com.lp.application.bean.TransferShopDetailsBean
import com.lp.application.interfaces.AreaCallBackListener
import com.lp.application.interfaces.CategoryCallBackListener
import com.lp.application.interfaces.MultipleCallBackListener
import com.lp.application.interfaces.PermissionCallBackListener
import com.lp.application.interfaces.SelectPicListener
import com.lp.application.uis.activitys.seach.SearchAddressActivity
import com.lp.application.utils.AndroidBug5497Workaround
import com.lp.application.utils.DeviceUtils
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.FileUtils
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.LogUtils
import com.lp.application.utils.PermissionUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.AreaPickerWindow
import com.lp.application.views.CategoryWindow
import com.lp.application.views.MultipleWindow
import com.lp.application.views.ReleaseSucceedDialog
import com.lp.application.views.ReleaseUploadingDialog
import com.lp.application.vm.ReleaseViewModel
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

import kotlinx.android.synthetic.main.activity_release_shop_transfer.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 发布店铺转让/招租页
 */
class ReleaseShopTransferActivity : MyBaseActivity() {


    /**
     * Compared only against "0": "0" gives the transfer title, shows ll_transfer and makes the
     * transfer fee required and sent; every other value is treated as a rental.
     */
    private var state = ""//转让 or 招租
    private var releaseViewModel: ReleaseViewModel? = null
    private var selectPicAdapter: SelectPicAdapter? = null
    private var moreAdapter: MoreAssortAdapter? = null
    private var assWindow: MultipleWindow? = null
    private var categoryWindow: CategoryWindow? = null//行业分类
    private var pcaWindow: AreaPickerWindow? = null//省市区
    /**
     * Stays empty until a category with a second level is confirmed or an edit loads, and an empty
     * value blocks submission.
     */
    private var category_path = ""//行业分类string 一级id，二级id
    private var shop_type = "" //更多信息
    /**
     * Comma-joined province, city and district ids built by the area picker, for example
     * "11,1101,110105"; empty blocks both submission and the address search.
     */
    private var area_path = ""
    /**
     * Longitude and latitude are kept as strings and filled either by the map-address bus or by an
     * edit load; submission refuses either one empty.
     */
    private var lng = ""
    private var lat = ""
    private var address = ""//真实详细地址名称
    private var map_name = ""//地图poi详细地址名
    /**
     * Concatenated area labels with no separator, handed to the address search as its keyword; it
     * must be non-blank before the address view will open the search.
     */
    private var seachKeyWord = ""//搜索关键字
    /**
     * Empty in release mode, so uploads send 0 as the shop id; in edit mode it holds the "sid"
     * extra and goes with the edit request and picture deletion.
     */
    private var sid: String = ""
    /**
     * Request code for the picker result, handled in onActivityResult.
     */
    private val REQUEST_ZHIHU: Int = 101
    /**
     * Shared by the permission request, the settings screen launch and their results, so each
     * return path ends in the same permission re-check.
     */
    private val REQUEST_PERMISSION: Int = 102
    /**
     * Only a starting value; the picture adapter's add callback replaces it before the picker
     * opens, and it caps how many images the picker allows.
     */
    private var maxSelectCount: Int = 5
    /**
     * Zero means no batch yet; the first upload draws one, and every later upload, deletion and
     * release submission reuses it, so pictures and form match on the server side.
     */
    private var batchNo = 0
    /**
     * Only "Edit" is tested for, choosing the detail fetch and submitEdit; any other value runs
     * the release path.
     */
    private var from: String = ""//编辑详情or发布


    private val releaseUploadingDialog by lazy {// 上传中dialog
        ReleaseUploadingDialog()
    }
    private val releaseSuccessDialog by lazy {// 上传成功dialog
        ReleaseSucceedDialog()
    }
    /**
     * Kept so onDestroy can dismiss the permission dialog if it is still showing.
     */
    private var dialog: AlertDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_release_shop_transfer

    /**
     * Both extras are assigned to non-null String fields, so a missing extra throws here; the
     * catch then finishes the screen with a toast instead of leaving a half-built form.
     */
    override fun business() {
        try {
            state = intent.getStringExtra("state")
            from = intent.getStringExtra("from")
            // Views and pickers must exist before getDatas, because the load callbacks fill the
            // adapters and windows created in initView.
            initView()
            getDatas()
            setClick()
        } catch (e: Exception) {
            finish()
            ToastUtils.showShort("程序异常")
        }
    }

    /**
     * 编辑位置赋值
     */
    private fun setViews(TransferShopDetailsBean: TransferShopDetailsBean) {
        // Copies a fetched listing into both the views and the backing fields that submitEdit
        // reads, so an unchanged edit can be sent back as loaded.
        et_release_title.setText(TransferShopDetailsBean.title)
        category_path = TransferShopDetailsBean.category_path//行业分类string 一级id，二级id
        tv_release_category.text = TransferShopDetailsBean.category
        tv_area.text = TransferShopDetailsBean.area_path_name
        area_path = TransferShopDetailsBean.area_path//省市区
        if (TransferShopDetailsBean.area_path_name != null) {
            // Removing the dashes turns a display path such as "A-B-C" into the "ABC" keyword form
            // that the area picker would build.
            seachKeyWord = TransferShopDetailsBean.area_path_name.replace("-", "")
        }
        tv_details_address.text = TransferShopDetailsBean.address
        address = TransferShopDetailsBean.address//真实详细地址名称
        map_name = TransferShopDetailsBean.map_name
        lat = TransferShopDetailsBean.lat.toString()
        lng = TransferShopDetailsBean.lng.toString()
        et_transfer_release_money.setText(TransferShopDetailsBean.transfer_money)//转让费
        et_transfer_release_rent.setText(TransferShopDetailsBean.rent)//租金
        et_transfer_release_sq.setText(TransferShopDetailsBean.square)//面积
        var assString = ""
        // Joins the facility list with commas and no trailing one, for example ["a","b","c"]
        // becomes "a,b,c", the same text the facility window writes and submission sends as
        // "assort".
        for ((score, w) in TransferShopDetailsBean.assort.withIndex()) {//配套设施
            if (score == TransferShopDetailsBean.assort.size - 1) {
                assString += w
            } else {
                assString += "$w,"
            }
        }
        tv_release_assorty.text = assString

        if (TransferShopDetailsBean.shop_type != null) {//更多信息
            // The listing's own more-info values replace whatever shop_type held.
            shop_type = ""
            for ((score, w) in TransferShopDetailsBean.shop_type.withIndex()) {
                if (score == TransferShopDetailsBean.shop_type.size - 1) {
                    shop_type += w
                } else {
                    shop_type += "$w,"
                }
            }
            // Passed without the replace flag used in getDatas, so the saved choices reach an
            // adapter that already holds the full option list.
            moreAdapter?.addList(TransferShopDetailsBean.shop_type)
        }

        et_release_note.setText(TransferShopDetailsBean.note)//描述
        // Saved images keep their server obj, which delPic later sends back to delete them, and
        // their url for display.
        val selectList = ArrayList<PictureBean>()
        TransferShopDetailsBean.img_all.forEach {
            selectList.add(PictureBean(it.obj, it.url))
        }
        // The second argument true is the same flag getDatas passes to the more-info adapter.
        selectPicAdapter?.addList(selectList, true)
    }

    private fun initView() {
        // The ViewModel is scoped to this activity, so every LiveData the later calls return comes
        // from one instance.
        releaseViewModel = ViewModelProvider(this).get(ReleaseViewModel::class.java)
        AndroidBug5497Workaround.assistActivity(this)
        ll_transfer.visibility =
            if (state == "0") View.VISIBLE else View.GONE
        tv_toolbar_title.text = if (state == "0") "店铺转让" else "店铺招租"
        //监听地图选择回来数据
        LiveDataBus.get().with(Constant.NOTIFY_DETAILS_ADDRESS, TencentMapDataBean::class.java)
            ?.observe(this@ReleaseShopTransferActivity, Observer {
                // The chosen place's title becomes both the real address and the map name, and its
                // coordinates replace lat and lng.
                if (it != null) {
                    tv_details_address.text = it.title
                    address = it.title//真实详细地址名称
                    map_name = it.title//poi详细地址名
                    lng = it.location.lng.toString()
                    lat = it.location.lat.toString()
                }
            })

        //行业分类弹窗
        categoryWindow = CategoryWindow(this, arrayListOf())
        // Each window is registered as a lifecycle observer, so it receives this activity's
        // lifecycle events.
        lifecycle.addObserver(categoryWindow!!)
        categoryWindow?.setListener(object : CategoryCallBackListener {
            override fun Confirm(
                datas: ArrayList<CategoryBean>,
                firstIndex: Int,
                secondIndex: Int
            ) {
                // An empty top list or a first-level entry with no children clears category_path
                // and leaves the label untouched, so submission then stops at the category check.
                if (datas.size != 0) {
                    if (datas[firstIndex].child.size == 0) {//如果二级列表为空
                        category_path = ""
                    } else {
                        LogUtils.log("行业类型value--->$category_path")
                        // Example: first-level id 3 with child id 17 gives "3,17", and the label
                        // reads "first-second".
                        category_path = datas[firstIndex].id.toString() + "," +
                                datas[firstIndex].child[secondIndex].id
                        tv_release_category.text = datas[firstIndex].label +
                                "-" + datas[firstIndex].child[secondIndex].label
                    }
                } else {//如果一级列表都为空
                    category_path = ""
                }
            }

        })
        //省市区弹窗
        pcaWindow = AreaPickerWindow(this)
        lifecycle.addObserver(pcaWindow!!)
        pcaWindow?.setListener(object : AreaCallBackListener {
            override fun Confirm(
                province: ChildAreaBean?,
                city: ChildAreaBean?,
                district: ChildAreaBean?
            ) {
                //选择区域
                area_path = ""
                seachKeyWord = ""
                var areaString = ""
                if (province != null) {//省
                    area_path += province.id.toString() + ","
                    areaString += province.label.toString() + "-"
                    seachKeyWord += province.label
                }
                if (city != null) {//市
                    area_path += city.id.toString()
                    areaString += city.label.toString()
                    seachKeyWord += city.label//搜索关键字
                }
                if (district != null) {//区
                    area_path += "," + district.id.toString()
                    areaString += "-" + district.label.toString()
                    seachKeyWord += district.label
                }
                LogUtils.log("省市区id--->$area_path")
                tv_area.text = areaString//展示文本
                //切换区域 清空详细地址
                tv_details_address.text = ""
                address = ""//详细地址
                map_name = ""//poi详细地址名
            }

        })
        //选择配套设施
        assWindow = MultipleWindow(this, arrayListOf(), "请选择配套设施")
        lifecycle.addObserver(assWindow!!)
        assWindow?.setListener(object : MultipleCallBackListener {
            // Only the display label is used; submission reads the facility text back from this
            // view, so the value argument is never stored.
            override fun Confirm(label: String, value: String) {
                //label展示名称  value--》传值
                tv_release_assorty.text = label
            }
        })

        //更多信息
        moreAdapter = MoreAssortAdapter(this, arrayListOf())
        recy_more_infor.layoutManager = GridLayoutManager(this, 4)
        recy_more_infor.adapter = moreAdapter
        moreAdapter?.listener = (object : MultipleCallBackListener {
            // The adapter's label string, not its value, becomes shop_type, and setViews builds
            // the same comma-joined form from a saved listing.
            override fun Confirm(label: String, value: String) {
                shop_type = label
                LogUtils.log("店铺类型--->$shop_type")
            }
        })

        //店铺选择图片
        selectPicAdapter = SelectPicAdapter(this, arrayListOf())
        recy_pic.layoutManager = GridLayoutManager(this, 4)
        recy_pic.adapter = selectPicAdapter
        selectPicAdapter?.listener = (object : SelectPicListener {
            // The server-side obj travels with the position, so delPic can delete remotely before
            // removing the row.
            override fun del(index: Int, obj: String) {
                // 删除图片
                delPic(index, obj)
            }

            override fun add(maxSelect: Int) {
                maxSelectCount = maxSelect
                LogUtils.log("最多选择图片数量--->$maxSelect")
                // The adapter passes its remaining capacity here, and the picker is opened only
                // after storage permission is granted.
                checkStoragePermission()// 权限申请 或 跳转知乎页面
            }

        })
    }

    private fun getDatas() {
        //获取列表所有数据
        releaseViewModel?.getMoreAssort()?.observe(this, Observer {
            if (it.code == 1) {
                if (it.data != null) {
                    moreAdapter?.addList(it.data!!, true)
                    getEditDatas()
                }
            }
        })
        //行业分类
        releaseViewModel?.getCategoryList()?.observe(this, Observer {
            if (it.code == 1) {
                if (it.data != null) {
                    // Category data fills the picker window only; nothing is preselected here.
                    categoryWindow?.notifyDatasChange(it.data!!, true)
                }
            }
        })

        //配套设施
        releaseViewModel?.getAssortyList()?.observe(this, Observer {
            if (it.code == 1) {
                if (it.data != null) {
                    val datas = ArrayList<AssetsBean>()
                    // Each facility string is wrapped as both label and value of an AssetsBean,
                    // with the other two fields empty.
                    it?.data?.forEach {
                        datas.add(AssetsBean("", "", it, it))
                    }
                    assWindow?.notityDatasSourcesChange(datas, true)
                }
            }
        })
    }

    private fun getEditDatas() {
        if (from == "Edit") {//编辑详情查看
            try {
                // A missing "sid" extra throws on this assignment, and the catch finishes the
                // screen just as business does.
                sid = intent.getStringExtra("sid")
                releaseViewModel?.getEditDetails(sid, state)?.observe(this@ReleaseShopTransferActivity, Observer {
                    LogUtils.log("编缉查详情--->" + it?.data + "->" + it?.msg)
                    // A failing code shows the server message, or an empty toast when there is
                    // none, and leaves the form blank.
                    if (it?.code != 1) {
                        ToastUtils.showShort(it?.msg ?: "")
                    } else {
                        if (it?.data != null) {
                            setViews(it?.data!!)
                        }
                    }
                })
            } catch (e: Exception) {
                finish()
                ToastUtils.showShort("程序异常")
            }
        }
    }

    private fun setClick() {
        iv_toolbar_back.setOnClickListener {
            onBackPressed()
        }

        // Every picker and navigation click is gated by FastClickUtils, so a quick double tap
        // opens only one window or screen.
        tv_release_category.setOnClickListener {
            if (!FastClickUtils.isFastClick()) {
                categoryWindow?.showCategoryWindow(rootView)//展示行业分类窗口
            }
        }

        tv_release_assorty.setOnClickListener {
            if (!FastClickUtils.isFastClick()) {
                assWindow?.showAssortyWindow(rootView)
            }
        }

        tv_area.setOnClickListener {
            if (!FastClickUtils.isFastClick()) {
                pcaWindow?.showPCAWindow(rootView)//省市区选择器
            }
        }

        tv_details_address.setOnClickListener {
            if (!FastClickUtils.isFastClick()) {
                // The search needs the area keyword, so the address cannot be picked before an
                // area; the result comes back through the NOTIFY_DETAILS_ADDRESS observer set in
                // initView.
                if (seachKeyWord.trim().isEmpty() || area_path.isEmpty()) {
                    ToastUtils.showShort("请先选择区域")
                    return@setOnClickListener
                }
                //跳转搜索地址
                val searchIntent = Intent(this, SearchAddressActivity::class.java)
                searchIntent.putExtra("keyword", seachKeyWord)//传入搜索框关键字
                launchActivity(searchIntent)//跳转搜索位置
            }
        }

        // The mode chosen from the extra decides between an edit of sid and a new release tied to
        // the picture batch.
        btn_submit_release.setOnClickListener {//提交发布
            if (!FastClickUtils.isFastClick()) {
                if (from == "Edit") {//编辑,重新编辑保存
                    submitEdit()
                } else {
                    submitRelease()
                }
            }
        }

        et_release_note.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            // The counter shows the current length against 200, for example "37/200".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tv_release_note_number.text = s?.length.toString() + "/" + "200"
            }
        })
    }

    /**
     * 提交发布信息
     */
    private fun submitRelease() {
        // Checks run top to bottom and stop at the first failure with its own toast, so the user
        // always sees the earliest missing field.
        val title = et_release_title.text.toString()//转让置业招租标题
        if (title.trim().isEmpty()) {
            ToastUtils.showShort("请输入店铺标题")
            return
        }

        if (category_path.isEmpty()) {//category_path
            ToastUtils.showShort("请选择店铺行业")
            return
        }

        val area = tv_area.text.toString()//省市区 名称文字
        // The visible label and the id path are checked together because either can be empty on
        // its own, for example after a category-style reset or an edit with no saved path.
        if (area.trim().isEmpty() || area_path.isEmpty()) {//area_path  id
            ToastUtils.showShort("请选择店铺区域")
            return
        }

        // The local copy only shadows the field with the same value used in the map.
        val address = address//真实详细地址
        if (address.isEmpty()) {
            ToastUtils.showShort("详细地址不能为空")
            return
        }

        if (lat.isEmpty() || lng.isEmpty()) {
            ToastUtils.showShort("经纬度不能为空")
            return
        }

        // The fee is read in both modes but checked and sent only for transfers.
        val transfer_money = et_transfer_release_money.text.toString()//转让费
        if (state == "0") {//转让的时候转让费必填
            if (transfer_money.trim().isEmpty()) {
                ToastUtils.showShort("请输入店铺转让费")
                return
            }
        }

        val rent = et_transfer_release_rent.text.toString()
        if (rent.trim().isEmpty()) {
            ToastUtils.showShort("请输入店铺租金")
            return
        }

        val sq = et_transfer_release_sq.text.toString()
        if (sq.trim().isEmpty()) {
            ToastUtils.showShort("请输入店铺面积")
            return
        }

        val assault = tv_release_assorty.text.toString()//分装好的配套设施
        if (assault.trim().isEmpty()) {
            ToastUtils.showShort("请选择店铺配套设施")
            return
        }

        if (shop_type.isEmpty()) {//更多信息
            ToastUtils.showShort("请选择店铺更多信息")
            return
        }

        val note = et_release_note.text.toString()//详情描述
        if (note.trim().isEmpty()) {
            ToastUtils.showShort("请输入详情描述")
            return
        }
        // Release sends the picture batch so the server can link uploaded images; it sends no sid.
        val infoInfoMap = HashMap<String, String>()
        infoInfoMap["state"] = state
        infoInfoMap["batch"] = batchNo.toString()//上传图片的批次号
        infoInfoMap["title"] = title
        infoInfoMap["shop_type"] = shop_type
        infoInfoMap["category_path"] = category_path
        infoInfoMap["area_path"] = area_path
        infoInfoMap["area_path_name"] = area
        infoInfoMap["lng"] = lng
        infoInfoMap["lat"] = lat
        infoInfoMap["address"] = address
        infoInfoMap["map_name"] = map_name//poi地址
        if (state == "0") {//转让
            infoInfoMap["transfer_money"] = transfer_money
        }
        infoInfoMap["rent"] = rent
        infoInfoMap["square"] = sq
        infoInfoMap["assort"] = assault
        infoInfoMap["note"] = note
        uploadInfor(infoInfoMap)
    }

    /**
     * 提交编辑信息
     */
    private fun submitEdit() {
        // An edit needs the listing id, which getEditDatas set from the extra.
        if (sid.isEmpty()) {
            ToastUtils.showShort("店铺id不能为空")
            return
        }
        val title = et_release_title.text.toString()//转让置业招租标题
        if (title.trim().isEmpty()) {
            ToastUtils.showShort("请输入店铺标题")
            return
        }

        if (category_path.isEmpty()) {//category_path
            ToastUtils.showShort("请选择店铺行业")
            return
        }

        val area = tv_area.text.toString()//省市区 名称文字
        if (area.trim().isEmpty() || area_path.isEmpty()) {//area_path  id
            ToastUtils.showShort("请选择店铺区域")
            return
        }

        val address = address//真实详细地址
        if (address.isEmpty()) {
            ToastUtils.showShort("详细地址不能为空")
            return
        }

        if (lat.isEmpty() || lng.isEmpty()) {
            ToastUtils.showShort("经纬度不能为空")
            return
        }

        val transfer_money = et_transfer_release_money.text.toString()//转让费
        if (state == "0") {//转让的时候转让费必填
            if (transfer_money.trim().isEmpty()) {
                ToastUtils.showShort("请输入店铺转让费")
                return
            }
        }

        val rent = et_transfer_release_rent.text.toString()
        if (rent.trim().isEmpty()) {
            ToastUtils.showShort("请输入店铺租金")
            return
        }

        val sq = et_transfer_release_sq.text.toString()
        if (sq.trim().isEmpty()) {
            ToastUtils.showShort("请输入店铺面积")
            return
        }

        val assault = tv_release_assorty.text.toString()//分装好的配套设施
        if (assault.trim().isEmpty()) {
            ToastUtils.showShort("请选择店铺配套设施")
            return
        }

        if (shop_type.isEmpty()) {//更多信息
            ToastUtils.showShort("请选择店铺更多信息")
            return
        }

        val note = et_release_note.text.toString()//详情描述
        if (note.trim().isEmpty()) {
            ToastUtils.showShort("请输入详情描述")
            return
        }
        // Edit sends sid instead of batch, so pictures uploaded during an edit are linked by the
        // sid given to uploadImage.
        val infoInfoMap = HashMap<String, String>()
        infoInfoMap["sid"] = sid
        infoInfoMap["state"] = state
        infoInfoMap["title"] = title
        infoInfoMap["shop_type"] = shop_type
        infoInfoMap["category_path"] = category_path
        infoInfoMap["area_path"] = area_path
        infoInfoMap["area_path_name"] = area
        infoInfoMap["lng"] = lng
        infoInfoMap["lat"] = lat
        infoInfoMap["address"] = address
        infoInfoMap["map_name"] = map_name//poi地址
        if (state == "0") {//转让
            infoInfoMap["transfer_money"] = transfer_money
        }
        infoInfoMap["rent"] = rent
        infoInfoMap["square"] = sq
        infoInfoMap["assort"] = assault
        infoInfoMap["note"] = note
        editInfor(infoInfoMap)
    }


    /**
     * 删除图片
     */
    private fun delPic(position: Int, obj: String) {
        // In release mode sid is empty, so the batch number identifies the picture instead.
        releaseViewModel?.delShopPic(sid, batchNo.toString(), obj)
            ?.observe(this@ReleaseShopTransferActivity, Observer {
                LogUtils.log("删除图片:${obj}返回--->${it?.code}--->${it?.msg}")
                // The row is removed once any response arrives, whatever its code.
                selectPicAdapter?.del(position)
            })
    }

    /**
     * 上传信息
     */
    private fun uploadInfor(params: Map<String, String>) {
        // On success the dialog is shown and the screen closes 1200 ms later through
        // onBackPressed.
        releaseViewModel?.releaseShop(params)?.observe(this, Observer {
            if (it.code != 1) {
                ToastUtils.showShort(it?.msg ?: "")
            } else {
                //发布成功弹框
                releaseSuccessDialog.showReleaseDialog(this@ReleaseShopTransferActivity)
                Handler().postDelayed({
                    onBackPressed()
                }, 1200)
            }
        })
    }

    /**
     * 编辑信息
     */
    private fun editInfor(params: Map<String, String>) {
        releaseViewModel?.editShop(params)?.observe(this, Observer {
            if (it.code != 1) {
                ToastUtils.showShort(it?.msg ?: "")
            } else {
                //通知用户中心列表数据变化 更新
                LiveDataBus.get().with(Constant.NOTIFY_MY_RELEASE_LIST)?.value = sid
                ToastUtils.showShort(it?.msg ?: "")
                onBackPressed()
            }
        })
    }

    /**
     * 上传图片
     * MultipartBody
     */
    private fun uploadPic(uriList: List<Uri>) {
        releaseUploadingDialog.showReleaseDialog(this)//显示上传进度
        // Each image counts for 100, so three images give 300. The same total is passed after
        // every successful upload.
        val progressTotal = 100 * uriList.size
        //图片批次号
        if (batchNo == 0) batchNo = ((Math.random() * 9 + 1) * 10000).toInt()
        uriList.forEach { uri ->
            val file = File(FileUtils.getFilePathVersion(this@ReleaseShopTransferActivity, uri))
            val requestBody =
                RequestBody.create("image/jpg".toMediaTypeOrNull(), file)//定义上传的文件类型
            val body =
                MultipartBody.Part.createFormData("file", file.name, requestBody)//上传的body参数
            if (releaseViewModel != null) {
                releaseViewModel?.uploadImage(batchNo, if (sid.isEmpty()) 0 else sid.toInt(), body)
                    ?.observe(this@ReleaseShopTransferActivity, Observer {
                        // Any failed image closes the progress dialog at once, even while other
                        // uploads are still running.
                        if (it?.code != 1) {//上传图片失败
                            releaseUploadingDialog.dismiss()
                            ToastUtils.showShort(it?.msg ?: "")
                        } else {
                            if (it?.data != null) {
                                LogUtils.log("上传图片obj--->${it!!.data!!.obj}--->${it!!.data!!.url}--->$sid")
                                // The local Uri string is stored for display with the server obj,
                                // which delPic needs later.
                                selectPicAdapter?.add(
                                    PictureBean(
                                        it!!.data!!.obj, uri.toString()
                                    )
                                )
                                releaseUploadingDialog.updateProgress(progressTotal)
                            }
                        }
                    })
            }
        }
    }

    /**
     * 申请读写权限
     */
    private fun checkStoragePermission() {
        val permissionArray = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Granted permission opens the picker directly; the denied callback does nothing, leaving
        // the refusal to onRequestPermissionsResult.
        PermissionUtils.checkPermission(this, permissionArray, REQUEST_PERMISSION, object :
            PermissionCallBackListener {
            override fun grant() {
                goZhiHuActivity()
            }

            override fun denied(deniedList: ArrayList<String>) {
            }

        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every requested permission must be granted; a single refusal leads to the settings
        // dialog instead of the picker.
        if (requestCode == REQUEST_PERMISSION) {
            var isAllGrant = true
            grantResults.forEach {
                if (it != PackageManager.PERMISSION_GRANTED) {
                    isAllGrant = false
                }
            }
            if (isAllGrant) {
                goZhiHuActivity()
            } else {
                //显示权限设置弹窗
                showPermissionDialog()
            }
        }
    }

    /**
     * 显示申请权限弹窗
     */
    private fun showPermissionDialog() {
        // The positive button opens system settings with REQUEST_PERMISSION, so returning from
        // there re-runs the permission check in onActivityResult.
        dialog = AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("需要读写文件权限,是否前往设置中开启!")
            .setPositiveButton(
                "确定",
                DialogInterface.OnClickListener { dialog, which ->
                    DeviceUtils.goSettingActivity(this, REQUEST_PERMISSION)
                })
            .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
            }).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Settings answers RESULT_CANCELED, so the return from it is checked whatever the result.
        if (resultCode == Activity.RESULT_OK || requestCode == REQUEST_PERMISSION) {
            // A picker result is uploaded only when it carries data; returning from settings goes
            // back through checkStoragePermission.
            if (requestCode == REQUEST_ZHIHU) {
                if (data != null) {
                    val mSelected = Matisse.obtainResult(data)
                    uploadPic(mSelected)
                }
            } else if (requestCode == REQUEST_PERMISSION) {
                checkStoragePermission()
            }
        }
    }

    /**
     * 跳转知乎选图页面
     */
    private fun goZhiHuActivity() {
        // Allows only images, counted selection up to maxSelectCount, and camera capture saved
        // through the app's FileProvider authority; the result arrives as REQUEST_ZHIHU.
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .countable(true)
            .maxSelectable(maxSelectCount)
            .capture(true)
            .theme(R.style.Matisse_Dracula)
            .captureStrategy(
                CaptureStrategy(true, "com.lp.application.fileProvider")
            )
            .imageEngine(GlideEngine())
            .forResult(REQUEST_ZHIHU)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the permission dialog from outliving the activity's window.
        dialog?.dismiss()
        dialog = null
    }

}
