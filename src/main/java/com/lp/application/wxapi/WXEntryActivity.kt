/*
 * Handles WeChat's reply to a login request. onCreate passes the launching intent to the WeChat
 * API, which calls onResp with the result. On success the SendAuth code goes to
 * WxViewModel.wxLogin, and the observed server reply decides the next step. The token is saved and
 * the user is sent either to phone binding or back past the login screen. Cancel, denial and every
 * other error code just close this screen.
 */
package com.lp.application.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.lp.application.R
import com.lp.application.base.Constant
import com.lp.application.uis.activitys.login.BindPhoneActivity
import com.lp.application.utils.LogUtils
import com.lp.application.utils.MyActivityManage
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.vm.WxViewModel
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private var iwxapi: IWXAPI? = null
    private var wxViewModel: WxViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The false argument is the SDK's signature-check flag; handleIntent then dispatches to
        // onReq or onResp on this handler.
        iwxapi = WXAPIFactory.createWXAPI(this, Constant.APP_ID,false)
        iwxapi?.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
        println("微信onReq-->$baseReq")
    }

    override fun onResp(baseResp: BaseResp?) {
        // A null response yields a null errCode, which lands in the else branch and closes the
        // screen.
        when (baseResp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                println("微信登录同意授权")
                //code请求后台，以获取token
                val code = (baseResp as SendAuth.Resp).code
                // Only the auth code is passed on; the token itself comes from the server reply
                // observed in getUserInfor.
                getUserInfor(code)
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                println("微信登录--->用户取消")
                finish()
                overridePendingTransition(R.anim.alpha, R.anim.exit_bottom)
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                println("微信登录--->用户拒绝授权")
                finish()
                overridePendingTransition(R.anim.alpha, R.anim.exit_bottom)
            }
            else->{
                //errorCode=-3-->发送失败 -1-->错误  -5-->(微信版本不支持)
                finish()
            }
        }
    }

    private fun getUserInfor(code: String) {
        wxViewModel = ViewModelProvider(this)[WxViewModel::class.java]
        wxViewModel?.wxLogin(code)?.observe(this) {
            LogUtils.log("微信登录返回--->${it.data}--->${it.msg}--->${it.code}")
            // Any code other than 1 counts as failure: no token is saved, the screen closes and
            // the server message is shown.
            if (it.code != 1) {
                //登录失败
                finish()
                ToastUtils.showShort(it.msg)
            } else {
                // A success reply with null data does nothing, so the screen stays open.
                if (it.data != null) {
                    // Only the exact string "true" routes to phone binding; any other value,
                    // including null, takes the logged-in branch.
                    if (it.data?.bind_mobile == "true") {
                        //没有绑定手机
                        if (SpUtils.saveLogin(false).saveToken(it.data!!.token)) {
                            // Reached only when saveToken returns true; the token is kept with the
                            // login flag stored as false.
                            startActivity(Intent(this, BindPhoneActivity::class.java))
                            finish()
                            overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
                        }
                    } else {
                        //已经绑定,直接登录
                        if (SpUtils.saveLogin(true).saveToken(it.data!!.token)) {
                            ToastUtils.showShort(it.msg)
                            // Closes the login screen by class name, so the name must match that
                            // activity's package path.
                            MyActivityManage.finshActivity("com.lp.application.uis.activitys.login.LoginActivity")
                            finish()
                            overridePendingTransition(R.anim.alpha, R.anim.exit_bottom)
                        }
                    }
                }
            }
        }
    }

}
