package com.lp.application

import android.os.Looper
import com.lp.application.bean.LocationBean
import com.lp.application.utils.SpUtils
import com.lp.stub.StubServer
import org.robolectric.Shadows.shadowOf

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
        TestHost.device()
        SpUtils.setFirst(true).saveLogin(false)
        SpUtils.saveToken("")
        SpUtils.saveLocationEntity(LocationBean("北京市", "北京市", "40.456780", "115.975030", "110000", "110100"))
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
