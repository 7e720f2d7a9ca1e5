/*
 * Runs a phone-binding screen: the user enters a phone number, types the characters from a
 * server-supplied image to request an SMS code, then submits the phone and SMS code to log in.
 * business() wires the listeners and loads the first image. The text watchers only change visuals
 * such as clear icons, colours and btn_login's checked state, while the click handlers validate
 * the input again on their own. Each server call returns LiveData observed with this activity as
 * owner, and failed SMS or login requests reload the image. A MyCountDownTimer locks the code
 * button for 60 seconds after a successful send, and onDestroy cancels it.
 */
package com.lp.application.uis.activitys.login

import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lp.application.R
import com.lp.application.base.MyBaseActivity
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.MyActivityManage
import com.lp.application.utils.MyStringUtils
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.LoadingDialog
import com.lp.application.vm.LoginViewModel
import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneActivity: MyBaseActivity() {

    // Length of the resend lockout in milliseconds, used as MyCountDownTimer's total duration.
    private val millis = 60000.toLong()
    // Holds the running countdown so onDestroy can cancel it; it is replaced on each successful
    // send.
    private var myCountDownTimer: MyCountDownTimer? =null
    override fun getLayoutId(): Int {
        return R.layout.activity_bind_phone
    }

    private var loginViewModel: LoginViewModel? = null
    // The ViewModel must exist before initView's handlers and sendGraphCode run, because every
    // request goes through it.
    override fun business() {
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        initView()
        sendGraphCode()
    }

    private fun initView() {
        back.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        et_login_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            // Eleven characters turns the get-code text to the active colour, and btn_login is
            // checked only if the code field already holds four characters. Any other non-empty
            // length, or an empty field, greys the text and unchecks the button.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null) return
                if (s.isNotEmpty()){
                    iv_clean_phone.visibility= View.VISIBLE
                    if (s.length==11){
                        tv_get_code.setTextColor(ContextCompat.getColor(this@BindPhoneActivity,R.color.color656))
                        if (et_login_code.text.length==4){
                            btn_login.isChecked = true
                        }
                    }else{
                        tv_get_code.setTextColor(ContextCompat.getColor(this@BindPhoneActivity,R.color.colorCEC))
                        btn_login.isChecked = false
                    }
                }else{
                    iv_clean_phone.visibility= View.GONE
                    tv_get_code.setTextColor(ContextCompat.getColor(this@BindPhoneActivity,R.color.colorCEC))
                    btn_login.isChecked = false
                }
            }
        })
        et_login_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            // Mirrors the phone watcher, so btn_login is checked only when this field is exactly 4
            // long and the phone field is exactly 11.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null) return
                if (s.isNotEmpty()){
                    iv_clean_code.visibility= View.VISIBLE
                    if (s.length==4&&et_login_phone.text.length==11){
                        btn_login.isChecked = true
                    }else{
                        btn_login.isChecked = false
                    }
                }else{
                    iv_clean_code.visibility= View.GONE
                    btn_login.isChecked = false
                }
            }
        })
        // Tapping the image requests a new one, and the fast-click check drops rapid repeat taps.
        iv_graph.setOnClickListener(View.OnClickListener {
            if (!FastClickUtils.isFastClick()){
                sendGraphCode()
            }
        })
        iv_clean_phone.setOnClickListener(View.OnClickListener {
            et_login_phone.setText("")
        })
        iv_clean_code.setOnClickListener(View.OnClickListener {
            et_login_code.setText("")
        })
        tv_get_code.setOnClickListener(View.OnClickListener {
            val phoneNumber =et_login_phone.text.toString()
            val graphCode =et_login_graph.text.toString()
            // A number rejected by isMobile does nothing, with no message. A number that passes
            // still needs at least 4 non-blank characters of image code before a request is sent.
            if (MyStringUtils.isMobile(phoneNumber)){
                if (graphCode.trim().length<4){
                    ToastUtils.showShort("请输入图形验证码")
                }else{
                    sendMessageCode(phoneNumber,graphCode)
                }
            }
        })
        // Validates on its own instead of relying on isChecked, so a tap on an unchecked button
        // still goes through the same phone and 4-character code checks.
        btn_login.setOnClickListener(View.OnClickListener {
            val phoneNumber =et_login_phone.text.toString()
            val code =et_login_code.text.toString()
            if (MyStringUtils.isMobile(phoneNumber)){
                if (code.trim().length<4){
                    ToastUtils.showShort("请输入验证码")
                }else{
                    login(phoneNumber,code)
                }
            }
        })
    }

    private fun sendGraphCode() {
        // Each call registers a new observer on whatever LiveData getgGraph returns. A code other
        // than 1 shows the server message, and null data is ignored without a message.
        loginViewModel?.getgGraph()?.observe(this, Observer { response->
            if (response.code==1){
                if (response.data!=null){
                    // A value with no comma makes list[1] throw, and a payload Base64 cannot
                    // decode also throws, so both cases end in the error toast.
                    try {
                        // The image arrives as a data URI; the Base64 payload follows the comma
                        val list =response.data?.split(",")
                        val base64Img =list!![1] ?: ""
                        val bitmapArray = Base64.decode(base64Img, Base64.DEFAULT)
                        val bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
                        iv_graph.setImageBitmap(bitmap)
                    }catch (e:Exception){
                        ToastUtils.showShort("获取图形验证码异常")
                    }
                }
            }else{
                ToastUtils.showShort(response.msg)
            }
        })
    }

    private fun sendMessageCode(phoneNumber: String, graphCode: String) {
        // On failure the image is reloaded before the message is shown, so the user must type a
        // new image code before retrying.
        loginViewModel?.sendLoginCode(phoneNumber,graphCode)?.observe(this, Observer { response->
            if (response.code==1){
                ToastUtils.showShort(response.msg)
                // On success, a new timer starts and the button is disabled until onFinish enables
                // it again.
                myCountDownTimer = MyCountDownTimer()
                myCountDownTimer?.start()
                tv_get_code.isEnabled = false
            }else{
                sendGraphCode()
                ToastUtils.showShort(response.msg)
            }
        })
    }

    private fun login(phoneNumber: String, code: String) {
        // Repeated fast taps are ignored, so a second request and loading dialog are not started.
        if (!FastClickUtils.isFastClick()) {
            LoadingDialog.getInstance().showLoadingDialog(this@BindPhoneActivity, "登录中...")
            // Every branch below closes the loading dialog, and only the fully successful path
            // leaves this screen.
            loginViewModel?.login(phoneNumber,code)?.observe(this, Observer { response ->
                if (response.code == 1) {
                    if (response.data != null) {
                        // saveLogin(true) returns an object whose saveToken gives a Boolean. The
                        // screen finishes only if storing the token succeeded.
                        val isLogin = SpUtils.saveLogin(true)
                        val isSave = isLogin.saveToken(response.data!!.token)
                        if (isSave) {
                            // LoginActivity is closed by its fully qualified name before going
                            // back, so the user does not return to it.
                            MyActivityManage.finshActivity("com.lp.application.uis.activitys.login.LoginActivity")
                            LoadingDialog.getInstance().closeLoadingDialog()
                            onBackPressed()
                        } else {
                            LoadingDialog.getInstance().closeLoadingDialog()
                            ToastUtils.showShort("登录失败,请重新登录")
                        }
                    } else {
                        LoadingDialog.getInstance().closeLoadingDialog()
                        ToastUtils.showShort("登录失败")
                    }
                } else {
                    // A rejected login reloads the image, as a failed send does in
                    // sendMessageCode.
                    sendGraphCode()
                    LoadingDialog.getInstance().closeLoadingDialog()
                    ToastUtils.showShort(response.msg)
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from updating tv_get_code after the activity is
        // destroyed.
        myCountDownTimer?.cancel()
        myCountDownTimer =null
    }
    // Ticks every 1000 ms across the 60000 ms set in millis. Being an inner class gives it access
    // to the activity's views.
    inner class MyCountDownTimer : CountDownTimer(millis, 1000) {
        override fun onFinish() {
            tv_get_code.isEnabled = true
            tv_get_code.setTextColor(ContextCompat.getColor(this@BindPhoneActivity,R.color.color656))
            tv_get_code.text = "获取验证码"
        }
        override fun onTick(millisUntilFinished: Long) {
            tv_get_code.setTextColor(ContextCompat.getColor(this@BindPhoneActivity,R.color.color00D))
            // Integer division gives whole seconds left, so 59999 ms remaining shows as 59.
            tv_get_code.text = "(" + millisUntilFinished/1000 + ")"+"重新获取"
        }
    }
}
