/*
 * Lets the user post a new "find a shop" request or edit an existing one. business() reads the
 * mode from the intent and builds the view model and five picker windows. It then subscribes to
 * the view model's LiveData so each picker gets its options, prefills the form in edit mode, and
 * wires the clicks. Each picker's Confirm callback writes a shown label into a TextView and a
 * value into one of the *Value fields. The submit methods check those fields, split the "min,max"
 * strings and send a string map through the view model. initUi must run before getDatas and
 * setClick, because both reach the windows it creates.
 */
package com.lp.application.uis.activitys.release

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lp.application.R
import com.lp.application.base.Constant
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.AssetsBean
import com.lp.application.bean.CategoryBean
import com.lp.application.bean.ShopInforBean
import com.lp.application.interfaces.CategoryCallBackListener
import com.lp.application.interfaces.MultipleCallBackListener
import com.lp.application.interfaces.SingleCallBackListener
import com.lp.application.utils.AndroidBug5497Workaround
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.LogUtils
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.CategoryWindow
import com.lp.application.views.ExclusionWindow
import com.lp.application.views.LoadingDialog
import com.lp.application.views.MultipleWindow
import com.lp.application.views.SingleWindow
import com.lp.application.vm.ReleaseViewModel
import kotlinx.android.synthetic.main.activity_release_shop_find.*

/**
 *@描述        发布找店页面
 */
class ReleaseShopFindActivity : MyBaseActivity() {
    //from和 编辑bean
    private var from = "";
    // Set only in edit mode by setViews; submitEdit takes fid, path_id and path_name from it.
    private var editBean: ShopInforBean? = null;


    //行业联动弹框
    private var categoryWindow: CategoryWindow? = null
    private var assWindow: MultipleWindow? = null //商铺类型弹框
    private var sqWindow: SingleWindow? = null //面积弹框
    private var rentWindow: SingleWindow? = null //租金弹框
    private var regionWindow: ExclusionWindow? = null //期望地区多选弹框

    //传给接口的值,这里的期望区域的值是多个` 2,3,4,5 `
    private var categoryValue = ""//经营类目值
    // Holds shop type labels joined by commas, not IDs, both from the picker's labelStr and from
    // the edit prefill.
    private var assortyValue = ""
    private var sqValue = ""//面积(2套)
    private var rentValue = ""//租金(2套)
    private var regionValue = ""//期望区域(ID拼)
    //viewModel
    private var releaseViewModel: ReleaseViewModel? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_release_shop_find
    }

    // The order matters: the windows and view model must exist before getDatas feeds them. Prefill
    // runs after the data requests start, and setViews writes only text views and value fields,
    // never the windows.
    override fun business() {
        try {
            from = intent.getStringExtra("from")
            initUi()
            getDatas();

            // Any other value, or a missing one, is treated as a new post.
            if (from == "Edit") {
                setViews();
            }
            setClick();
        } catch (e: Exception) {
            finish()
            ToastUtils.showShort("程序异常")
        }

    }

    private fun setViews() {
        // The unchecked cast to a non-null type throws if the extra is missing or of another type;
        // business() catches that.
        editBean = intent.getSerializableExtra("bean") as ShopInforBean
        editBean?.let {
            println("编缉过来信息--->$it")
            et_release_find_title.setText(it.title)
            tv_release_region.text = it.area_more_name
           regionValue = it.area_more
            tv_find_category.text = it.cate_name
            categoryValue = it.cate_id
            //多商铺type
            it.shop_type_text.forEachIndexed { index, s ->
                assortyValue += if (index == it.shop_type_text.size - 1) {
                    "$s"
                } else {
                    "$s,"
                }
            }

            // The loop above joins shop_type_text with commas and no trailing comma, so ["A","B"]
            // gives "A,B". It appends to assortyValue, which relies on the field still being empty
            // at this point.
            tv_find_shop_type.text = assortyValue

            tv_find_release_sq.text = it.square_text
            // Rebuilt in the same "min,max" shape that the submit methods split. For example,
            // square_min 50 and square_max 100 give "50,100".
            sqValue = "${it.square_min},${it.square_max}"
            tv_find_release_rent.text = it.rent_text
            rentValue = "${it.rent_min},${it.rent_max}"
            // The switch is on only when the text equals "接受" exactly; on submit it goes back to
            // the server as get_transfer "1" or "0".
            if (it.get_transfer_text == "接受") swich.isChecked = true else swich.isChecked = false
        }

    }

    // Each click shows its window only if initUi created it; a null window makes the click do
    // nothing.
    private fun setClick() {
        tv_find_category.setOnClickListener {
            //行业类目弹框
            categoryWindow?.let {
                it.showCategoryWindow(parentView)
            }
        }
        tv_find_shop_type.setOnClickListener {
            assWindow?.let {
                it.showAssortyWindow(parentView)
            }
        }
        tv_find_release_rent.setOnClickListener {

            rentWindow?.let {
                it.showAssortyWindow(parentView)
            }
        }

        tv_find_release_sq.setOnClickListener {
            sqWindow?.let {
                it.showAssortyWindow(parentView)
            }
        }

        tv_release_region.setOnClickListener {

            regionWindow?.let {
                it.showAssortyWindow(parentView)
            }
        }

        // The submit runs only when isFastClick() returns false, so a rapid second tap is ignored.
        // The mode chosen in business() decides whether it edits or posts.
        btn_submit_find_relese.setOnClickListener {
            if (!FastClickUtils.isFastClick()) {
                if (from == "Edit") {
                    submitEdit()
                } else {
                    submitRelease()
                }
            }
        }

    }

    private fun initUi() {
        // Scoped to this activity, so every getter called on it here shares one ViewModel
        // instance.
        releaseViewModel = ViewModelProvider(this).get(ReleaseViewModel::class.java)
        AndroidBug5497Workaround.assistActivity(this)
        iv_toolbar_back.setOnClickListener {
            onBackPressed()
        }
        tv_toolbar_title.text = "找店地址"
        //行业分类弹框
        categoryWindow = CategoryWindow(this, arrayListOf())
        // Receives the whole category list plus the picked group and child positions, and builds
        // both the value and the label from them.
        categoryWindow?.setListener(object : CategoryCallBackListener {
            override fun Confirm(
                categoryList: ArrayList<CategoryBean>,
                groupPosition: Int,
                childPosition: Int
            ) {
                // With no categories, or a group with no children, the value is cleared and the
                // shown text is left as it was. Submit then asks for a category again.
                if (categoryList.size == 0) {
                    println("行业选择回调--->没有主类别")
                    categoryValue = ""
                    return
                }
                if (categoryList.get(groupPosition).child.size == 0) {
                    println("行业选择回调--->没有子类别")
                    categoryValue = ""
                    return
                }

                println("行业选择回调--->${categoryList.get(groupPosition)}--->" +
                        "${categoryList.get(groupPosition).child.get(childPosition)}")
                // Stored as "groupId,childId"; a group with id 1 and a child with id 2 give "1,2",
                // the category_path form. The label is shown as "group-child".
                categoryValue =
                    "${categoryList.get(groupPosition).id},${categoryList.get(groupPosition).child.get(
                        childPosition
                    ).id}"
                tv_find_category.text = "${categoryList.get(groupPosition).label}" +
                        "-${categoryList.get(groupPosition).child.get(childPosition).label}"
            }
        })

        //店铺类型多选框
        assWindow = MultipleWindow(this, arrayListOf(), "请选择商铺类型")
        // Stores labelStr, not idStr, because shop_type is sent as names.
        assWindow?.setListener(object : MultipleCallBackListener {
            override fun Confirm(labelStr: String, idStr: String) {
                LogUtils.log("找店商铺类型value--->${labelStr}:${idStr}")
                assortyValue = labelStr
                tv_find_shop_type.text = labelStr
            }
        })

        //面积单选
        sqWindow = SingleWindow(this, arrayListOf(), "请选择面积要求")
        // Stores idStr, which submit cuts at its first comma into square_min and square_max, so
        // each area option's id must have the form "min,max".
        sqWindow?.setListener(object : SingleCallBackListener {
            override fun Confirm(labelStr: String, idStr: String) {
                LogUtils.log("找店面积value--->${labelStr}:${idStr}")
                sqValue = idStr
                tv_find_release_sq.text = labelStr
            }
        })
        //租金单单选
        rentWindow = SingleWindow(this, arrayListOf(), "请选择租金预算")
        // Same as the area picker: idStr must look like "min,max" for rent_min and rent_max.
        rentWindow?.setListener(object : SingleCallBackListener {
            override fun Confirm(labelStr: String, idStr: String) {
                LogUtils.log("找店租金value--->${labelStr}:${idStr}")
                rentValue = idStr
                tv_find_release_rent.text = labelStr
            }
        })
        //期望区域多选
        regionWindow = ExclusionWindow(this, arrayListOf(), "请选择理想区域")
        // idStr holds the chosen region IDs joined together and is sent as area_more; labelStr is
        // sent back as area_more_name.
        regionWindow?.setListener(object : MultipleCallBackListener {
            override fun Confirm(labelStr: String, idStr: String) {
                LogUtils.log("找店希望区域value--->${labelStr}:${idStr}")
                regionValue = idStr
                tv_release_region.text = labelStr
            }
        })
    }

    //获取各弹框数据
    private fun getDatas() {
        //行业类目
        releaseViewModel?.getCategoryList()?.observe(this, object : Observer<ApiBaseResponse<ArrayList<CategoryBean>>> {
            // Only a response with code 1 and non-null data fills the window; the !! relies on
            // that null check.
            override fun onChanged(t: ApiBaseResponse<ArrayList<CategoryBean>>?) {
                if (t?.code == 1 && t.data != null) {
                    categoryWindow?.notifyDatasChange(t.data!!, true)
                }
            }
        })
        //找店商铺类型
        releaseViewModel?.getMoreAssort()?.observe(this, object : Observer<ApiBaseResponse<ArrayList<String>>> {
            override fun onChanged(t: ApiBaseResponse<ArrayList<String>>?) {
                // Unlike the other lists, this one is used whenever data is present, without
                // checking code. Each string becomes an AssetsBean whose third and fourth
                // arguments are the same string.
                if (t?.data != null) {
                    val assortList = arrayListOf<AssetsBean>()
                    t.data?.forEach {
                        assortList.add(AssetsBean("", "", it, it))
                    }
                    assWindow?.notityDatasSourcesChange(assortList, true)
                }
            }
        })
        //面积数据
        releaseViewModel?.getSqAsset()?.observe(this, object : Observer<ApiBaseResponse<ArrayList<AssetsBean>>> {
            override fun onChanged(t: ApiBaseResponse<ArrayList<AssetsBean>>?) {
                if (t?.code == 1 && t.data != null) {
                    sqWindow?.notityDatasSourcesChange(t.data!!, true)
                }
            }
        })
        //租金
        releaseViewModel?.getRentAsset()?.observe(this, object : Observer<ApiBaseResponse<ArrayList<AssetsBean>>> {
            override fun onChanged(t: ApiBaseResponse<ArrayList<AssetsBean>>?) {
                if (t?.code == 1 && t.data != null) {
                    rentWindow?.notityDatasSourcesChange(t.data!!, true)
                }
            }
        })
        //理想区域数据
        releaseViewModel?.getAreaAsset()?.observe(this, object : Observer<ApiBaseResponse<ArrayList<AssetsBean>>> {
            override fun onChanged(t: ApiBaseResponse<ArrayList<AssetsBean>>?) {
                if (t?.code == 1 && t.data != null) {
                    regionWindow?.notityDatasSourcesChange(t.data!!, true)
                }
            }
        })


    }


    /**
     * 提交发布找店数据
     * category_path =类目：一级ID、二级ID  英文逗号拼接如：1,2
     * area_path =区域：省份ID、城市ID  英文逗号拼接如：23,241
     * area_path_name =区域：省份名称-城市名称  用-拼接如：四川-凉山彝族自治州
     * shop_type=商铺类型多个的情况如多个 英文逗号(半角符拼接)"CIK,便利店"
     * rent_min=租金min
     * rent_max=租金max
     * square_min=面积min
     * square_max=面积max
     * */

    private fun submitRelease() {
        // The checks run in form order; the first failure shows a toast and returns before the
        // loading dialog opens, so nothing is sent.
        val title = et_release_find_title.text.toString()
        if (title.trim().isEmpty()) {
            ToastUtils.showShort("请输入标题")
            return
        }
        val region = tv_release_region.text.toString() //用于显示
        // Both the shown names and the stored IDs must be present; text alone, with no picker
        // Confirm, is not enough.
        if (region.isEmpty() || regionValue.isEmpty()) {
            ToastUtils.showShort("请选择期望区域")
            return
        }

        if (categoryValue.trim().isEmpty()) {
            ToastUtils.showShort("请选择计划经营类型")
            return
        }
        if (assortyValue.trim().isEmpty()) {
            ToastUtils.showShort("请选择商铺类型")
            return
        }

        if (sqValue.trim().isEmpty()) {
            ToastUtils.showShort("请选择面积范围")
            return
        }

        if (rentValue.trim().isEmpty()) {
            ToastUtils.showShort("请选择租金预算")
            return
        }
        // Shown only after every check passes; both response branches close it.
        LoadingDialog.getInstance().showLoadingDialog(this, "发布中...")
        val map = hashMapOf<String, String>()
        map["title"] = title
        map["shop_type"] = assortyValue
        map["category_path"] = categoryValue
        // The base location comes from the stored location entity, not from the form.
        map["area_path"] = "${SpUtils.getLocationEntity()?.pid},${SpUtils.getLocationEntity()?.id}"
        map["area_path_name"] = "${SpUtils.getLocationEntity()?.province}-${SpUtils.getLocationEntity()?.full_name}"
        map["area_more"] = regionValue
        map["area_more_name"] = region


        val sqstr = sqValue
        // "50,100" gives indexOf 2, so sqmin is "50" and sqmax is substring(3), "100". The value
        // must contain a comma or substring throws.
        val sqmin = sqstr.substring(0, sqstr.indexOf(","))
        val sqmax = sqstr.substring(sqmin.length + 1, sqstr.length)
        map["square_min"] = sqmin
        map["square_max"] = sqmax
        val rentstr = rentValue
        val rentmin = rentstr.substring(0, rentstr.indexOf(","))
        val rentmax = rentstr.substring(rentmin.length + 1, rentstr.length)
        map["rent_min"] = rentmin
        map["rent_max"] = rentmax
        map["get_transfer"] = "${if (swich.isChecked) "1" else "0"}"

        // Each tap that gets through the checks adds a new observer for a fresh request. On code 1
        // the page shows the message and goes back.
        releaseViewModel?.releaseFindShop(map)?.observe(this, object : Observer<ApiBaseResponse<String>> {
            override fun onChanged(t: ApiBaseResponse<String>?) {
                if (t?.code == 1) {
                    ToastUtils.showShort(t.msg)
                    LoadingDialog.getInstance().closeLoadingDialog()
                    onBackPressed()
                } else {
                    // A null response shows an empty toast and leaves the form open.
                    ToastUtils.showShort(t?.msg ?: "")
                    LoadingDialog.getInstance().closeLoadingDialog()
                }
            }
        })

    }

    /**
     * 提交编辑数据
     * */
    private fun submitEdit() {
        // Stops here when the page was not opened with a bean that has a non-empty fid.
        val fid = editBean?.fid
        if (fid == null || fid.isEmpty()) {
            ToastUtils.showShort("店铺id不能为空")
            return
        }
        val title = et_release_find_title.text.toString()
        if (title.trim().isEmpty()) {
            ToastUtils.showShort("请输入标题")
            return
        }
        val region = tv_release_region.text.toString() //用于显示
        if (region.isEmpty() || regionValue.isEmpty()) {
            ToastUtils.showShort("请选择期望区域")
            return
        }

        if (categoryValue.trim().isEmpty()) {
            ToastUtils.showShort("请选择计划经营类型")
            return
        }
        if (assortyValue.trim().isEmpty()) {
            ToastUtils.showShort("请选择商铺类型")
            return
        }

        if (sqValue.trim().isEmpty()) {
            ToastUtils.showShort("请选择面积范围")
            return
        }

        if (rentValue.trim().isEmpty()) {
            ToastUtils.showShort("请选择租金预算")
            return
        }
        LoadingDialog.getInstance().showLoadingDialog(this, "发布中...")
        val map = hashMapOf<String, String>()
        // The !! here relies on the fid check above: a non-null fid means editBean is non-null.
        map["fid"] = editBean!!.fid
        map["title"] = title
        map["shop_type"] = assortyValue
        map["category_path"] = categoryValue
        // Editing keeps the bean's original area_path and area_path_name rather than reading the
        // stored location again.
        map["area_path"] =  editBean!!.path_id
        map["area_path_name"] =  editBean!!.path_name
        map["area_more"] = regionValue
        map["area_more_name"] = region

        val sqstr = sqValue
        val sqmin = sqstr.substring(0, sqstr.indexOf(","))
        val sqmax = sqstr.substring(sqmin.length + 1, sqstr.length)
        map["square_min"] = sqmin
        map["square_max"] = sqmax
        val rentstr = rentValue
        val rentmin = rentstr.substring(0, rentstr.indexOf(","))
        val rentmax = rentstr.substring(rentmin.length + 1, rentstr.length)
        map["rent_min"] = rentmin
        map["rent_max"] = rentmax
        map["get_transfer"] = "${if (swich.isChecked) "1" else "0"}"

        releaseViewModel?.releaseEditFindShop(map)?.observe(this, object : Observer<ApiBaseResponse<String>> {
            override fun onChanged(t: ApiBaseResponse<String>?) {
                if (t?.code == 1) {
                    // Publishes the edited fid on the NOTIFY_MY_RELEASE_LIST channel before going
                    // back, for any subscriber of that channel to act on.
                    LiveDataBus.get().with(Constant.NOTIFY_MY_RELEASE_LIST)?.value = "${editBean!!.fid}"
                    LoadingDialog.getInstance().closeLoadingDialog()
                    ToastUtils.showShort(t.msg)
                    onBackPressed()
                } else {
                    LoadingDialog.getInstance().closeLoadingDialog()
                    ToastUtils.showShort(t?.msg ?: "")
                }
            }
        })

    }


}
