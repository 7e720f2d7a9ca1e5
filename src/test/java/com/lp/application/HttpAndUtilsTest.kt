/*
 * Tests check helper rules directly, with no app screen beyond a bare Activity. They cover how
 * LiveDataCallAdapterFactory turns failed and non-200 calls into ApiBaseResponse values,
 * FastClickUtils' one-second window, PermissionUtils asking for a missing permission,
 * MyStringUtils.isMobile with its toasts, and the values SpUtils returns once its store is empty.
 * The private Api interface has one POST to a path that StubServer does not serve, and api builds
 * it against any base URL, so both the connect failure and the HTTP error path can be reached.
 */
package com.lp.application

import android.Manifest
import android.app.Activity
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.LocationBean
import com.lp.application.http.LiveDataCallAdapterFactory
import com.lp.application.interfaces.PermissionCallBackListener
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.MyStringUtils
import com.lp.application.utils.PermissionUtils
import com.lp.application.utils.SpUtils
import com.lp.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.POST

/** Rules the main screen's jobs rest on: LiveDataCallAdapter's codes, FastClickUtils, isMobile, SpUtils' defaults. */
@RunWith(RobolectricTestRunner::class)
class HttpAndUtilsTest {

    private interface Api {
        @POST("no_such_path")
        fun missing(): LiveData<ApiBaseResponse<String>>
    }

    /**
     * The LiveData call adapter makes each call return a LiveData of ApiBaseResponse, which
     * TestSupport.await reads.
     */
    private fun api(baseUrl: String) = Retrofit.Builder().baseUrl(baseUrl)
        .addCallAdapterFactory(LiveDataCallAdapterFactory())
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(Api::class.java)

    @Before
    fun setUp() = TestSupport.freshState()

    @Test
    fun failureBecomesCodeMinusOneAndNon200BecomesItsStatus() {
        // Nothing listens on loopback port 1, so the connection fails. The adapter reports code
        // -1, message "request fail" and no data.
        val refused = TestSupport.await(api("http://127.0.0.1:1/").missing())
        assertEquals(-1 to "request fail", refused.code to refused.msg)
        assertNull(refused.data)

        // The server is reached but answers 404. The code carries the HTTP status, and the message
        // starts with "网络异常:".
        val notFound = TestSupport.await(api(StubServer.baseUrl() + "/").missing())
        assertEquals(404, notFound.code)
        assertTrue(notFound.msg, notFound.msg.startsWith("网络异常:"))
        assertNull(notFound.data)
    }

    @Test
    fun fastClickWindowIsOneSecondFromTheLastAttempt() {
        // FastClickUtils reads the wall clock, which Robolectric leaves running.
        Thread.sleep(1100)
        assertFalse(FastClickUtils.isFastClick())
        // Called again at once, this is within a second of the accepted click, so it counts as
        // fast.
        assertTrue(FastClickUtils.isFastClick())
        Thread.sleep(700)
        // 700 ms after the previous attempt, it is still fast.
        assertTrue(FastClickUtils.isFastClick())
        Thread.sleep(700) // 1400 ms after the accepted click, 700 after the refused one
        assertTrue(FastClickUtils.isFastClick())
        Thread.sleep(1100)
        // Only after a full 1100 ms gap with no attempt is the next click accepted.
        assertFalse(FastClickUtils.isFastClick())
    }

    /** A permission not yet granted is asked for, and neither answer comes before the user's. */
    @Test
    fun permissionCheckAsksAndWaitsForTheAnswer() {
        // A bare Activity is enough here. Robolectric treats CAMERA as not granted, so a request
        // has to be made.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val heard = ArrayList<String>()
        PermissionUtils.checkPermission(activity, arrayOf(Manifest.permission.CAMERA), 1, object : PermissionCallBackListener {
            override fun grant() { heard.add("grant") }
            override fun denied(permissionList: ArrayList<String>) { heard.addAll(permissionList) }
        })
        // The shadow records the request, but no answer is ever delivered, so neither grant nor
        // denied may have run.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(listOf<String>(), heard)
    }

    @Test
    fun isMobileNeedsElevenCharactersStartingOneThenThreeToNine() {
        // Four refused cases. The ten-digit number, both bare and padded with spaces, gets the
        // length message. The number starting with 2, and the one whose second digit is 2, get the
        // format message.
        for ((phone, toast) in listOf("1380013800" to "请输入11位手机号码", " 1380013800 " to "请输入11位手机号码",
            "23800138000" to "请输入正确的手机号码", "12800138000" to "请输入正确的手机号码")) {
            assertFalse(phone, MyStringUtils.isMobile(phone))
            assertEquals(phone, toast, ShadowToast.getTextOfLatestToast())
        }
        // The toast record is reset so that the last check proves valid numbers raise no toast at
        // all.
        ShadowToast.reset()
        assertTrue(MyStringUtils.isMobile("13800138000"))
        assertTrue(MyStringUtils.isMobile("19912345678"))
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun spUtilsDefaultsWhenNothingIsStored() {
        SpUtils.setFirst(false).saveLogin(true).saveToken("t")
        SpUtils.saveLocationEntity(LocationBean("上海市", "上海市", "31.2304", "121.4737", "310000", "310100"))
        SpUtils.saveSearchHistory(arrayListOf("火锅"))
        // Empty SpUtils' store; it outlives each test's application, so it is reached through SpUtils.
        val store = SpUtils::class.java.getDeclaredField("sp").apply { isAccessible = true }.get(SpUtils) as SharedPreferences
        store.edit().clear().commit()
        assertTrue(SpUtils.isFirst())
        assertFalse(SpUtils.isLogin())
        assertEquals("", SpUtils.getToken())
        val city = SpUtils.getLocationEntity()!!
        // With nothing stored, getLocationEntity does not return null; it returns Beijing with
        // these coordinates and ids.
        assertEquals(listOf("北京市", "北京市", "40.456780", "115.975030", "110000", "110100"),
            listOf(city.province, city.full_name, city.lat, city.lng, city.pid, city.id))
        assertTrue(SpUtils.getSearchHistory().isEmpty())
    }
}
