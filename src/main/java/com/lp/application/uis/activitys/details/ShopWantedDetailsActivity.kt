/*
 * Shows the details of a rental-wanted listing that the "fid" intent extra identifies. business()
 * reads fid and sets up the toolbar and ViewModel. onResume then requests the details each time
 * the screen comes to the front, and setDatas fills the views, building several labels as HTML so
 * that the value part is coloured. The contact button requires login and ignores rapid repeat
 * taps, then asks for the phone: a numeric reply opens the dialer, and any other reply shows the
 * membership dialog.
 */
package com.lp.application.uis.activitys.details

import android.content.Intent
import android.net.Uri
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lp.application.R
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.ShopDetailsBean
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.LogUtils
import com.lp.application.utils.MyStringUtils
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.OpenFindVipDialog
import com.lp.application.vm.ShopViewModel

class ShopWantedDetailsActivity : MyBaseActivity() {
    override fun getLayoutId(): Int  = R.layout.activity_shop_wanted_details
    var shopViewModel: ShopViewModel? = null
    var fid:String = ""
    override fun business() {
        try {
            // The !! throws if the extra is missing, and the catch below closes the screen with a
            // toast. In that case initView never runs, so shopViewModel stays null and the request
            // in onResume does nothing.
            fid = intent.getStringExtra("fid")!!
            initView()
        }catch (e:Exception){
            finish()
            ToastUtils.showShort("程序异常")
        }
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, coming back to this screen reloads the details and
        // adds a new observer each time.
        getWantedDetails()
    }
    private fun initView() {
        shopViewModel= ViewModelProvider(this)[ShopViewModel::class.java]
            findViewById<TextView>(R.id.tv_toolbar_title).text="求租详情"
            findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener {
                onBackPressed()
            }
       }


    /**
     *  找店详情
     */
    private fun getWantedDetails() {
        shopViewModel?.getWantedDetails(fid)?.observe(this) { response ->
            LogUtils.log("找店详情-->${response.code}--->${response.data}--->${response.msg}")
            // Code 1 with null data leaves the views as they are and shows nothing, while any
            // other code shows the server message as a toast.
            when (response.code) {
                1 -> {
                    if (response.data != null){
                        setDatas(response.data!!)
                    }
                }
                else -> ToastUtils.showShort(response.msg)
            }
        }

    }
    private fun setDatas(bean : ShopDetailsBean){
        findViewById<TextView>(R.id.tv_wanted_details_title).text=bean.title
        // For example, update_time_text "3天前" and view_count 12 give "3天前  |  12次浏览".
        findViewById<TextView>(R.id.tv_wanted_desc).text=bean.update_time_text+"  |  "+bean.view_count+"次浏览"
        // The two &#160; entities put two non-breaking spaces between the label and the coloured
        // value.
        findViewById<TextView>(R.id.tv_wanted_sq).text=Html.fromHtml("面积:&#160;&#160;<font color='#FF2727'>${bean.square_text}</font>")
        findViewById<TextView>(R.id.tv_wanted_rent).text=Html.fromHtml("租金预算:&#160;&#160;<font color='#FF2727'>${bean.rent_text}</font>")
        // If area_more_name is null, toString() gives the text "null" instead of failing.
        findViewById<TextView>(R.id.tv_hope_address).text=bean.area_more_name.toString()
        findViewById<TextView>(R.id.tv_wanted_plan).text=Html.fromHtml("计划经营:&#160;&#160;<font color='#000000'>${bean.category}</font>")
        findViewById<TextView>(R.id.tv_wanted_category).text=Html.fromHtml("店铺类型:&#160;&#160;<font color='#000000'>${bean.shop_type}</font>")
        findViewById<TextView>(R.id.tv_wanted_accept).text=Html.fromHtml("是否接受转让费:&#160;&#160;<font color='#000000'>${bean.get_transfer_text}</font>")
        findViewById<TextView>(R.id.tv_wanted_phone).text="获取联系方式"
        // setDatas runs on each load, so this replaces any earlier listener instead of adding a
        // second one.
        findViewById<TextView>(R.id.tv_wanted_phone).setOnClickListener {
            // The login check comes before the fast-click check, so a tap while logged out always
            // opens login.
            if (!SpUtils.isLogin()){
                launchLoginActivity()
                return@setOnClickListener
            }
            if (FastClickUtils.isFastClick()){
                return@setOnClickListener
            }
            // Each accepted tap starts its own request with its own observer, and a code-1 reply
            // with null data does nothing.
            shopViewModel?.getFindPhone(fid)?.observe(this) { response ->
                println("找店电话=--->"+response)
                when (response.code) {
                    1 -> {
                        if (response.data != null){
                            // The reply is dialled only when MyStringUtils.isNumeric accepts it,
                            // and any other text brings up the membership dialog instead.
                            if (MyStringUtils.isNumeric(response.data!!)){
                                val intent = Intent(Intent.ACTION_DIAL)
                                intent.setData(Uri.parse("tel:${response.data}"))
                                startActivity(intent)
                            } else{
                                OpenFindVipDialog.showVipDialog(
                                    this,
                                    "开通会员，获取更多资源\n找店转店快人一步"
                                )
                            }
                        }
                    }
                    else -> ToastUtils.showShort(response.msg)
                }
            }
        }
    }
}
