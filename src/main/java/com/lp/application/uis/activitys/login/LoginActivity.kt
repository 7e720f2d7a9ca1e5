/*
 * Runs a login screen that signs in by phone number and SMS code, or sends a WeChat authorization
 * request. business() gets the view model, registers the WeChat API, wires the views and fetches a
 * graphic captcha. The user must enter that captcha before an SMS code can be requested, and enter
 * the SMS code before logging in. Each request returns LiveData observed with this activity as
 * owner, and a failed SMS or login reply fetches a fresh captcha. A successful SMS send starts a
 * countdown kept in myCountDownTimer, which onDestroy cancels, and a stored login closes the
 * screen.
 */
package com.lp.application.uis.activitys.login

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.lp.application.R
import com.lp.application.base.Constant
import com.lp.application.base.MyBaseActivity
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.MyStringUtils
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.LoadingDialog
import com.lp.application.vm.LoginViewModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : MyBaseActivity() {
    // 60 * 1000 = 60000 ms is the countdown length given to MyCountDownTimer, which ticks every
    // 1000 ms so the label shows whole seconds left.
    private val millis = 60 * 1000.toLong()
    private var loginViewModel: LoginViewModel? = null
    private var wxApi: IWXAPI? = null
    // Assigned a new timer on each successful SMS send and cancelled in onDestroy.
    private var myCountDownTimer: MyCountDownTimer? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun business() {
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        initWX()
        initView()

        sendGraphCode()
    }

    private fun initWX() {
        // Created and registered with Constant.APP_ID here so the WeChat click handler can call
        // isWXAppInstalled and sendReq on it.
        wxApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID, false)
        wxApi?.registerApp(Constant.APP_ID)
    }

    /**
     * 请求图形验证码
     */
    private fun sendGraphCode() {
        // In every reply handled in this class, code 1 means success, and any other code shows
        // response.msg.
        loginViewModel?.getgGraph()?.observe(this, { response ->
            if (response.code != 1) {
                ToastUtils.showShort(response.msg)
            } else {
                response.data?.let {
                    try {
                        // The data string holds a prefix, a comma, then Base64, so
                        // "data:image/png;base64,AAAA" yields "AAAA"; a string with no comma makes
                        // index 1 throw, and the catch shows the toast.
                        val base64= it.split(",")[1]
                       val bytes= Base64.decode(base64,Base64.DEFAULT)
                        val bitmap=BitmapFactory.decodeByteArray(bytes,0,bytes.size)
                        iv_graph.setImageBitmap(bitmap)
                    }catch (e:Exception){
                        ToastUtils.showShort("获取图形验证码异常")
                    }
                }
            }
        })
    }

    /**
     * 发送验证码请求
     * @param phone
     * @param graphCode
     */
    private fun sendMessageCode(phone: String, graphCode: String) {
        // A failed send reloads the captcha image so the user has to read and type a new one.
        loginViewModel?.sendLoginCode(phone, graphCode)?.observe(this, { response ->
            if (response.code != 1) {
                sendGraphCode()
                ToastUtils.showShort(response.msg)
            } else {
                ToastUtils.showShort(response.msg)
                //开始倒计时
                myCountDownTimer = MyCountDownTimer()
                myCountDownTimer?.start()
                // Disabling the label blocks more SMS requests until MyCountDownTimer.onFinish
                // enables it again.
                tv_get_code.isEnabled = false
            }
        })
    }

    /**
     * 登录
     * @param phone
     * @param code
     */
    private fun login(phone: String, code: String) {
        // The body runs only when isFastClick returns false; the loading dialog opened here is
        // closed in every reply branch.
        if (!FastClickUtils.isFastClick()) {
            LoadingDialog.getInstance().showLoadingDialog(this, "登录中...")
            loginViewModel?.login(phone, code)?.observe(this, { response ->
                if (response.code != 1) {
                    sendGraphCode()
                    LoadingDialog.getInstance().closeLoadingDialog()
                    ToastUtils.showShort(response.msg)
                } else {
                    response.data?.let {
                        //登录成功
                        if (SpUtils.saveLogin(true).saveToken(it.token)) {
                            LoadingDialog.getInstance().closeLoadingDialog()
                            onBackPressed()
                        } else {
                            LoadingDialog.getInstance().closeLoadingDialog()
                            ToastUtils.showShort("登录失败,请重新登录")
                        }
                    } ?: let {
                        LoadingDialog.getInstance().closeLoadingDialog()
                        ToastUtils.showShort("登录失败")
                    }
                }
            })
        }
    }


    @SuppressLint("SetTextI18n")
    private fun initView() {
        backView.setOnClickListener {
            onBackPressed()
        }

        et_login_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // An 11-character phone gives the get-code label the active colour, and login becomes
            // checked only if the code field already holds exactly 4 characters; any other length,
            // or an empty field, resets the colour and unchecks login.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    if (s.isNotEmpty()) {
                        iv_clean_phone.visibility = View.VISIBLE
                        if (s.length == 11) {
                            tv_get_code.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.color656))
                            if (et_login_code.text.length == 4) {
                                btn_login.isChecked = true
                            }
                        } else {
                            tv_get_code.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.colorCEC))
                            btn_login.isChecked = false
                        }

                    } else {
                        iv_clean_phone.visibility = View.GONE
                        tv_get_code.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.colorCEC))
                        btn_login.isChecked = false
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        et_login_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // This mirrors the phone watcher, checking login only for a 4-character code with an
            // 11-character phone, so whichever field is finished last completes the pair. For
            // example, typing the fourth code digit after an 11-digit phone checks btn_login.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    if (s.isNotEmpty()) {
                        iv_clean_code.visibility = View.VISIBLE
                        if (s.length == 4 && et_login_phone.text.length == 11) {
                            btn_login.isChecked = true
                        } else {
                            btn_login.isChecked = false
                        }
                    } else {
                        iv_clean_code.visibility = View.GONE
                        btn_login.isChecked = false
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Tapping the image fetches a new captcha, throttled by the same fast-click guard.
        iv_graph.setOnClickListener {
            if (!FastClickUtils.isFastClick()) {
                sendGraphCode()
            }
        }
        iv_clean_phone.setOnClickListener {
            et_login_phone.setText("")
        }
        iv_clean_code.setOnClickListener {
            et_login_code.setText("")
        }
        // Nothing happens, and no toast is shown, unless MyStringUtils.isMobile accepts the
        // number; the captcha must then have at least 4 characters after trimming.
        tv_get_code.setOnClickListener {
            val phone = et_login_phone.text.toString()
            val graphCode = et_login_graph.text.toString()
            if (MyStringUtils.isMobile(phone)) {
                if (graphCode.trim().length < 4) {
                    ToastUtils.showShort("请输入图形验证码")
                    return@setOnClickListener
                }
                sendMessageCode(phone, graphCode)
            }
        }
        // The checked state set by the watchers does not gate this click; the handler checks again
        // with isMobile and accepts any code of 4 or more trimmed characters.
        btn_login.setOnClickListener {
            val phone = et_login_phone.text.toString()
            val code = et_login_code.text.toString()
            if (MyStringUtils.isMobile(phone)) {
                if (code.trim().length < 4) {
                    ToastUtils.showShort("请输入验证码")
                    return@setOnClickListener
                }
                login(phone, code)
            }
        }
        tv_wx_login.setOnClickListener {
            // Comparing with false sends a null wxApi to the else branch, where the safe calls
            // make sendReq do nothing.
            if((wxApi?.isWXAppInstalled == false)){
                ToastUtils.showShort("您的设备未安装微信客户端")
            }else{
                val sendAuth=SendAuth.Req()
                // The request asks for the snsapi_userinfo scope and carries a fixed state string.
                sendAuth.scope="snsapi_userinfo"
                sendAuth.state="lp.wx.login"

                wxApi?.sendReq(sendAuth)
            }
        }
    }


    /**
     * 倒计时
     */
    private inner class MyCountDownTimer : CountDownTimer(millis, 1000) {
        /**
         * When the countdown ends, the label is enabled again with its active colour and original
         * text.
         */
        override fun onFinish() {
            tv_get_code.isEnabled = true
            tv_get_code.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.color656))
            tv_get_code.text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {
            tv_get_code.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.color00D))
            // With 45000 ms left, 45000 / 1000 = 45 gives "(45)重新获取".
            tv_get_code.text = "(" + millisUntilFinished / 1000 + ")" + "重新获取"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops onTick and onFinish from updating views after the activity is
        // destroyed.
        myCountDownTimer?.cancel()
        myCountDownTimer = null
    }

    override fun onBackPressed() {
        // Every close path goes through here, including the back view and a successful login, so
        // each one finishes with this enter and exit animation pair.
        finish()
        overridePendingTransition(R.anim.alpha, R.anim.exit_bottom)
    }
}
