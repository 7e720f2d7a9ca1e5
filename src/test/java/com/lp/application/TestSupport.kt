package com.lp.application

import android.os.Looper
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.lp.application.bean.LocationBean
import com.lp.application.http.RetrofitClient
import com.lp.application.vm.LoginViewModel
import com.lp.application.vm.WxViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.SpUtils
import com.lp.stub.StubServer
import com.lp.stub.WeChatPay
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Test helpers: the stand-in backend, a clean stored state, and waiting on the main looper while
 * LiveData answers arrive from OkHttp's threads.
 */
object TestSupport {

    /** Starts the stand-in backend once per JVM; the app reads its base URL from lp.base_url. */
    fun backend(): String = StubServer.start()

    /** SpUtils outlives each test's application: every test starts logged out, first run, no token. */
    fun freshState() {
        backend()
        StubServer.reset()
        TestHost.device()
        SpUtils.setFirst(true).saveLogin(false)
        SpUtils.saveToken("")
        // Screens of earlier tests stay resumed: the bus forgets their observers.
        (LiveDataBus::class.java.getDeclaredField("bus").apply { isAccessible = true }.get(LiveDataBus.get()) as MutableMap<*, *>).clear()
        // FastClickUtils reads the real clock: no test starts within a second of another's tap.
        forgetLastTap()
        SpUtils.saveLocationEntity(LocationBean("北京市", "北京市", "40.456780", "115.975030", "110000", "110100"))
    }

    /** A tap on [view] that FastClickUtils lets through, however soon after the last one. */
    fun tap(view: View) {
        forgetLastTap()
        assertTrue(view.performClick())
    }

    private fun forgetLastTap() =
        FastClickUtils::class.java.getDeclaredField("lastTimeMillis").apply { isAccessible = true }.setLong(null, 0L)

    /** The first value [live] answers with, waiting on the main looper. */
    fun <T> await(live: LiveData<T>): T {
        var value: T? = null
        val observer = Observer<T> { value = it }
        live.observeForever(observer)
        waitFor("an answer") { value != null }
        live.removeObserver(observer)
        return value!!
    }

    /** Logs [mobile] in the way LoginActivity does (graphic code, SMS code, login) and stores it as the app does. */
    fun loginAs(mobile: String) {
        val vm = LoginViewModel()
        await(vm.getgGraph())
        assertEquals(1, await(vm.sendLoginCode(mobile, StubServer.lastGraphCode())).code)
        val answer = await(vm.login(mobile, StubServer.lastSmsCode(mobile))!!)
        assertEquals(answer.msg, 1, answer.code)
        SpUtils.saveLogin(true).saveToken(answer.data!!.token)
    }

    /** Makes the logged-in [mobile] a member: orders [mealId] as the pay screen does; WeChat Pay's paid notice, [daysAgo]; the order's id. */
    fun payMeal(mobile: String, mealId: String, daysAgo: Int = 0): String {
        val order = await(WxViewModel().wxPay(mealId, ""))
        assertEquals(order.msg, 1, order.code)
        val oid = WeChatPay.lastOrderId(mobile)
        assertTrue(WeChatPay.pay(oid, daysAgo))
        return oid
    }

    /** The next request to the backend path [path] fails as a dropped connection does (the app hears code -1). */
    fun dropNext(path: String) {
        RetrofitClient.getApiService()
        val field = RetrofitClient::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }
        val dropped = AtomicBoolean(false)
        field.set(null, (field.get(null) as OkHttpClient).newBuilder().addInterceptor { chain ->
            if (chain.request().url.encodedPath == path && dropped.compareAndSet(false, true)) throw IOException("dropped")
            chain.proceed(chain.request())
        }.build())
    }

    /** Runs the main looper until [cond] holds or the time is up. */
    fun waitFor(what: String, timeoutMs: Long = 15_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}
