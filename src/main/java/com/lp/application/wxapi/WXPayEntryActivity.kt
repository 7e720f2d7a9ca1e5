/*
 * Shows a WeChat Pay order screen and relays the payment result. business() reads meal_id,
 * meal_price and oid from the intent, registers the WeChat API, then fills the price text and
 * wires the pay button. A tap asks the server through WxViewModel.wxPay for signed prepay fields
 * and sends them to WeChat as a PayReq. WeChat's reply arrives through onNewIntent into onResp. On
 * success it posts a flag on LiveDataBus and closes the VIP screen and this one.
 */
package com.lp.application.wxapi

import android.content.Intent
import android.text.Html
import androidx.lifecycle.ViewModelProvider
import com.lp.application.R
import com.lp.application.base.Constant
import com.lp.application.base.MyBaseActivity
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.LogUtils
import com.lp.application.utils.MyActivityManage
import com.lp.application.utils.ToastUtils
import com.lp.application.vm.WxViewModel
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_pay.*

class WXPayEntryActivity : MyBaseActivity(), IWXAPIEventHandler {

    private var wxApi: IWXAPI? = null
    private var wxViewModel: WxViewModel? = null
    private var meal_id ="" //vip的id
    private var oid =""  //订单id
    private var meal_price =""  //金额 单位元

    override fun onReq(baseReq: BaseReq?) {
    }

    override fun onResp(baseResp: BaseResp?) {
        when (baseResp?.errCode) {
            // Error and cancel only log, leaving the screen open for another tap; codes not listed
            // here do nothing.
            BaseResp.ErrCode.ERR_COMM -> {
                //可在这里定义错误弹框
                LogUtils.log("签名或AppID错误")
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                LogUtils.log("取消支付")
            }
            BaseResp.ErrCode.ERR_OK -> {
                // Posts true under NOTIFY_PAY_SUCCEED before the VIP activity is closed, so
                // observers of that key can react.
                LiveDataBus.get().with(Constant.NOTIFY_PAY_SUCCEED)?.value = true
                MyActivityManage.finshActivity("com.lp.application.uis.activitys.vip.VipActivity")
                onBackPressed()
            }
        }
    }

    override fun business() {
        try {
            // If reading the extras throws, the screen finishes with a toast; fields not yet read
            // keep their empty defaults.
            meal_id = intent.getStringExtra("meal_id")
            meal_price = intent.getStringExtra("meal_price")
            oid = intent.getStringExtra("oid")
        } catch (e: Exception) {
            finish()
            ToastUtils.showShort("程序异常")
        }
        initWxApi()
        initUI()
    }

    /**
     *在 onNewIntent() 方法中，你应该调用 handleIntent()，将新的 intent 和一个 IWXAPIEventHandler 的实现类传递给它，
     *以处理来自微信发给你的 APP 的消息。
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() in step with the newest intent before WeChat's result is parsed from
        // it.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    private fun initWxApi() {
        // The app id is given to registerApp rather than at creation; registration must precede
        // sendReq in pay().
        wxApi = WXAPIFactory.createWXAPI(this, null)
        wxApi?.registerApp(Constant.APP_ID)
    }

    private fun initUI() {
        wxViewModel = ViewModelProvider(this)[WxViewModel::class.java]
        tv_need_pay.text = Html.fromHtml("您需要支付<font color='#FE6C53'>$meal_price</font>元")
        tv_toolbar_title.text = "支付订单"
        iv_toolbar_back.setOnClickListener { onBackPressed() }
        //立即支付回调
        tv_pay.setOnClickListener {
            // FastClickUtils drops rapid repeat taps; a null wxApi makes the button do nothing.
            if (!FastClickUtils.isFastClick() && wxApi != null) {
                if (wxApi?.isWXAppInstalled == false) {
                    ToastUtils.showShort("您的设备未安装微信客户端")
                } else {
                    pay()
                }
            }
        }
    }

    private fun pay(){
        wxViewModel?.wxPay(meal_id,oid)?.observe(this){
            LogUtils.log("微信支付-->${it.code}--->${it.msg}-->${it.data}")
            // A code other than 1 shows the server message and sends nothing; a success with null
            // data also sends nothing.
            if (it.code!=1){
                ToastUtils.showShort(it.msg)
                return@observe
            }
            it.data?.let {
                val request = PayReq()
                request.appId = it.appid //微信appId
                request.partnerId = it.partnerid //partnerid
                request.prepayId = it.prepayid //prepayid
                // Fixed value for app payment; every other field, sign included, is copied
                // unchanged from the server reply.
                request.packageValue = "Sign=WXPay"
                request.nonceStr = it.noncestr //noncestr
                request.timeStamp = it.timestamp //timestamp
                request.sign = it.sign //sign 签名
                wxApi?.sendReq(request)
            }
        }
    }
}
