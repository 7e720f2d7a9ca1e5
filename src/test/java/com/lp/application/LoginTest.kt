/*
 * Tests cover LoginActivity, WXEntryActivity and BindPhoneActivity against StubServer. A phone
 * number and the graphic code from the image lead to an SMS code, and the SMS code leads to login.
 * StubServer.lastGraphCode and lastSmsCode give the codes the server issued, so the tests can type
 * right or wrong ones. WeChat answers are fed straight into WXEntryActivity.onResp by
 * weChatAnswers. graphImage waits for a graphic image, and when given the previous drawable it
 * waits for a new one, which proves a fresh code was fetched after a refusal.
 */
package com.lp.application

import com.lp.application.TestSupport.waitFor
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.*
import com.lp.application.uis.activitys.login.*
import com.lp.application.utils.SpUtils
import com.lp.application.wxapi.WXEntryActivity
import com.lp.stub.StubServer
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** LoginActivity, WXEntryActivity + BindPhoneActivity, and the rules of their code-and-SMS flow. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() = TestSupport.freshState()

    @Test
    fun loginScreenSendsSmsCodeAfterRightGraphicCodeAndLogsIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Robolectric has no WeChat client installed, so the WeChat button only shows a toast.
        tap(login.findViewById(R.id.tv_wx_login))
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast())

        // The first image is kept so that a later graphImage call can wait for a different
        // drawable.
        val first = graphImage(login)
        type(login, R.id.et_login_phone, "13800138000")
        // A wrong code of the same length is built by adding one to each digit, modulo 10. For
        // example, 1290 becomes 2301. This works only when the code is all digits.
        type(login, R.id.et_login_graph, StubServer.lastGraphCode().map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        tap(login.findViewById(R.id.tv_get_code))
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "图形验证码错误" }
        // Refusing the graphic code brings a new image, and no SMS code is issued for the phone.
        graphImage(login, first)
        assertNull(StubServer.lastSmsCode("13800138000"))

        type(login, R.id.et_login_graph, StubServer.lastGraphCode())
        tap(login.findViewById(R.id.tv_get_code))
        waitFor("SMS code") { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        // The countdown starts at 60 as soon as the code is sent.
        assertEquals("(60)重新获取", login.findViewById<TextView>(R.id.tv_get_code).text.toString())

        type(login, R.id.et_login_code, StubServer.lastSmsCode("13800138000"))
        tap(login.findViewById(R.id.btn_login))
        // A successful login finishes the screen and stores the login flag and a user token.
        waitFor("login") { login.isFinishing }
        assertTrue(SpUtils.isLogin())
        assertTrue("a user token", SpUtils.getToken().startsWith("u"))
    }

    @Test
    fun weChatLoginLogsBoundAccountInAndSendsUnboundOneToBindPhone() {
        // Both a cancelled and a denied WeChat answer just close WXEntryActivity without starting
        // anything.
        for (err in listOf(ErrCode.ERR_USER_CANCEL, ErrCode.ERR_AUTH_DENIED)) {
            val wx = weChatAnswers(err, null)
            assertTrue("cancelled or denied: just closes", wx.isFinishing)
            assertNull(shadowOf(wx).nextStartedActivity)
        }
        // the code "bound" is the WeChat account (openid wx_bound) the stand-in backend has bound to 13800138000
        var login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        var wx = weChatAnswers(ErrCode.ERR_OK, "bound")
        waitFor("WeChat login") { wx.isFinishing }
        assertTrue(SpUtils.isLogin())
        // A bound account logs in at once, and the LoginActivity that was open behind it finishes
        // as well.
        assertTrue(login.isFinishing)

        SpUtils.saveLogin(false)
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The code "fresh" belongs to no bound phone. Nothing logs in, and BindPhoneActivity is
        // started with the intent built here.
        wx = weChatAnswers(ErrCode.ERR_OK, "fresh")
        waitFor("WeChat login") { wx.isFinishing }
        assertFalse(SpUtils.isLogin())
        val toBind = shadowOf(wx).nextStartedActivity
        assertEquals(BindPhoneActivity::class.java.name, toBind.component!!.className)

        // The bind screen uses the same view ids as the login screen, so the same helpers drive
        // it.
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java, toBind).setup().get()
        graphImage(bind)
        type(bind, R.id.et_login_phone, "13600136000")
        type(bind, R.id.et_login_graph, StubServer.lastGraphCode())
        tap(bind.findViewById(R.id.tv_get_code))
        waitFor("SMS code") { StubServer.lastSmsCode("13600136000") != null }
        type(bind, R.id.et_login_code, StubServer.lastSmsCode("13600136000"))
        tap(bind.findViewById(R.id.btn_login))
        waitFor("bind and login") { bind.isFinishing }
        assertTrue(SpUtils.isLogin())
        assertTrue(login.isFinishing)
    }

    @Test
    fun loginButtonIsCheckedOnlyWithElevenDigitPhoneAndFourDigitCode() {
        for (screen in listOf(LoginActivity::class.java, BindPhoneActivity::class.java)) {
            val a = Robolectric.buildActivity(screen).setup().get()
            val button = a.findViewById<CheckedTextView>(R.id.btn_login)
            val phone = R.id.et_login_phone
            val code = R.id.et_login_code
            // steps (field, text, checked after): each field is filled last once
            for ((id, text, checked) in listOf(Triple(code, "1234", false), Triple(phone, "1380013800", false), Triple(phone, "13800138000", true),
                    Triple(code, "123", false), Triple(code, "1234", true), Triple(phone, "", false))) {
                // The button's checked state is recomputed on every text change of either field.
                // Trace: the code alone gives false. A 10-digit phone gives false. An 11-digit
                // phone gives true. A 3-digit code gives false. The 4-digit code gives true again.
                // An empty phone gives false.
                type(a, id, text)
                assertEquals("${screen.simpleName} '$text'", checked, button.isChecked)
            }
        }
    }

    @Test
    fun failedLoginFetchesNewGraphicCode() {
        // A wrong SMS code is tried without one ever being requested.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val first = graphImage(login)
        type(login, R.id.et_login_phone, "13800138000")
        type(login, R.id.et_login_code, "0000")
        tap(login.findViewById(R.id.btn_login))
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        // A failed login also fetches a new graphic code and leaves the screen open and logged
        // out.
        graphImage(login, first)
        assertFalse(login.isFinishing)
        assertFalse(SpUtils.isLogin())
    }

    @Test
    fun countdownShowsSecondsLeftThenOffersANewCode() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        graphImage(login)
        type(login, R.id.et_login_phone, "13800138000")
        type(login, R.id.et_login_graph, StubServer.lastGraphCode())
        val getCode = login.findViewById<TextView>(R.id.tv_get_code)
        tap(getCode)
        waitFor("SMS code") { !getCode.isEnabled }
        // idleFor moves the main looper clock forward cumulatively. Trace: at 0 s it shows 60; at
        // 1 s, 59; at 18 s, 42; at 60 s the label returns to "获取验证码" and the view is enabled
        // again.
        for ((ms, shown) in listOf(0L to "(60)重新获取", 1_000L to "(59)重新获取", 17_000L to "(42)重新获取", 42_000L to "获取验证码")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            assertEquals(shown, getCode.text.toString())
        }
        assertTrue(getCode.isEnabled)
    }

    /** Plays the WeChat app: WXEntryActivity is started and handed its auth answer. */
    private fun weChatAnswers(err: Int, code: String?): WXEntryActivity {
        val wx = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // onResp is called directly on the built activity, as the WeChat SDK would do with its
        // answer.
        wx.onResp(SendAuth.Resp().apply { errCode = err; this.code = code })
        return wx
    }

    /** The graphic code image once one is shown that is not [old]. */
    private fun graphImage(a: Activity, old: Any? = null): Any {
        val image = a.findViewById<ImageView>(R.id.iv_graph)
        // The check uses identity (!==): the same drawable object means no new image has been set
        // yet.
        waitFor("graphic code image") { image.drawable != null && image.drawable !== old }
        return image.drawable
    }

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** A tap long after the last one: the app ignores taps within a second (wall clock) of the previous. */
    private fun tap(v: View) {
        TestSupport.tap(v)
    }
}
