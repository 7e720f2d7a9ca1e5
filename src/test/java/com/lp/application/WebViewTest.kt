/*
 * Opens WebViewActivity with each from value and checks the toolbar title together with what the
 * shadow WebView recorded. For most from values that is the loaded URL; for article and agreement
 * it is markup loaded with a base URL. url and html poll the shadow, so a load made after setup
 * returns is still seen.
 */
package com.lp.application

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.lp.application.uis.activitys.details.WebViewActivity
import com.lp.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** WebViewActivity loads the page each "from" names. */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {

    @Before
    fun setUp() = TestSupport.freshState()

    @Test
    fun eachFromLoadsItsPageAndAMissingExtraCloses() {
        // Expected URLs are built from StubServer's base URL, so they hold wherever the server was
        // started.
        val base = StubServer.baseUrl()
        assertEquals("成交案例" to "$base/page/success/3001", url(open("success", "3001")))
        assertEquals("关于我们" to "$base/page/about?app=ios", url(open("about", "")))
        // For service, the id extra is already a full URL and is loaded as given.
        assertEquals("在线客服" to "$base/page/service?sid=1004", url(open("service", "$base/page/service?sid=1004")))
        val privacy = open("privacy", "")
        assertEquals("隐私政策" to "file:///android_asset/privacy.html", url(privacy))
        // The privacy page is a packaged asset; reading it shows the file exists and has content.
        assertTrue(privacy.assets.open("privacy.html").use { it.readBytes().isNotEmpty() })
        assertEquals("百科详情", html(open("article", "4001")).first)
        assertTrue(html(open("article", "4001")).second.contains("开店选址的五个关键指标"))
        assertEquals("用户协议", html(open("agreement", "")).first)
        assertTrue(html(open("agreement", "")).second.contains("欢迎使用本平台"))

        // With no id extra at all, the screen finishes during setup.
        val noId = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("from", "about")
        assertTrue(Robolectric.buildActivity(WebViewActivity::class.java, noId).setup().get().isFinishing)
    }

    /**
     * Both extras are always set, even when the id is empty.
     */
    private fun open(from: String, id: String): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("from", from).putExtra("id", id)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    private fun title(a: Activity) = a.findViewById<TextView>(R.id.tv_toolbar_title).text.toString()

    private fun web(a: Activity) = shadowOf(a.findViewById<WebView>(R.id.webview))

    /** The title and the URL loaded, once one is. */
    private fun url(a: Activity): Pair<String, String> {
        // Polling covers a URL that is loaded only after setup returns.
        TestSupport.waitFor("a page") { web(a).lastLoadedUrl != null }
        return title(a) to web(a).lastLoadedUrl
    }

    /** The title and the markup loaded, once it is. */
    private fun html(a: Activity): Pair<String, String> {
        TestSupport.waitFor("markup") { web(a).lastLoadDataWithBaseURL != null }
        return title(a) to web(a).lastLoadDataWithBaseURL.data
    }
}
