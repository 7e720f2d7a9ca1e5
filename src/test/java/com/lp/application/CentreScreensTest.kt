/*
 * Robolectric tests that drive the centre tab's screens against StubServer's seeded data. Each
 * test starts from TestSupport.freshState, logs in, builds an activity, and polls with waitFor
 * until the list, page or toast it expects appears. The helpers find a tab's RecyclerView through
 * the CollectFragment holding that state, read rows from MyCollectAdapter, and route taps through
 * TestSupport.tap.
 */
package com.lp.application

import com.lp.application.TestSupport.await
import com.lp.application.TestSupport.loginAs
import com.lp.application.TestSupport.waitFor
import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lp.application.adapters.centerAdapters.MyCollectAdapter
import com.lp.application.http.RetrofitClient
import com.lp.application.uis.activitys.center.*
import com.lp.application.uis.activitys.details.*
import com.lp.application.uis.activitys.order.OrderActivity
import com.lp.application.uis.activitys.release.MyReleaseActivity
import com.lp.application.uis.activitys.vip.QuickCheckActivity
import com.lp.application.uis.fragments.CheckFragment
import com.lp.application.uis.fragments.CollectFragment
import com.lp.application.uis.fragments.OrderFragment
import com.lp.application.uis.fragments.ReleaseFragment
import com.lp.application.utils.SpUtils
import com.lp.stub.StubServer
import java.time.Duration
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Screens the centre tab opens: collects and history, settings, the QR code. */
@RunWith(RobolectricTestRunner::class)
class CentreScreensTest {

    @Before
    fun setUp() = TestSupport.freshState()

    // Tabs transfer "0" and rent "1" of CollectFragment
    @Test
    fun collectTabsPageDeleteAndOpenDetails() {
        loginAs("13800138000")
        // seeded collects: 1005 and 1021 (transfer), 1008 (rent); nine more transfers make two pages of 10
        for (sid in listOf(1004, 1007, 1011, 1013, 1014, 1023, 1031, 1041, 1051)) {
            // Each collect call must answer code 1; state "0" puts the shop in the transfer tab.
            assertEquals(1, await(RetrofitClient.getApiService().changeCollectState(mutableMapOf("cid" to "$sid", "state" to "0"))).code)
        }
        val collect = Robolectric.buildActivity(CollectActivity::class.java).setup().get()
        val transfer = list(collect, "0")
        waitFor("first page") { transfer.adapter!!.itemCount == 10 }
        // Scrolling to the tenth row asks for the next page. laidOut lets layout frames run so the
        // scroll is seen and the count can reach 11.
        transfer.scrollToPosition(9)
        laidOut("second page") { transfer.adapter!!.itemCount == 11 }
        // The rent tab of the same activity must hold only the seeded 1008.
        waitFor("rent tab") { rows(list(collect, "1")).map { it.sid } == listOf("1008") }

        // Back at the top, so that row 0 has a view holder for the delete helper.
        transfer.scrollToPosition(0)
        deleteFirstRowAndOpenNext(collect, transfer, "collect", "0")
    }

    // the system re-creates a screen's tab lists from saved state after a restart
    @Test
    fun tabbedListsComeBackAfterARestart() {
        loginAs("13800138000")
        for ((host, tabs) in listOf(MyReleaseActivity::class.java to setOf("0", "2", "1"), QuickCheckActivity::class.java to setOf("0", "2", "1"),
                OrderActivity::class.java to setOf("0", "1", "2"), CollectActivity::class.java to setOf("collect 0", "collect 1"))) {
            // recreate() destroys and rebuilds the activity, so the fragments found here are the
            // ones the FragmentManager restored.
            val again = Robolectric.buildActivity(host).setup().recreate().get()
            val restored = again.supportFragmentManager.fragments.mapNotNull {
                when (it) { is ReleaseFragment -> it.state; is CheckFragment -> it.state; is OrderFragment -> it.state
                    is CollectFragment -> "${it.type} ${it.state}"; else -> null }
            }
            // The tabs are compared as sets, so the order of the restored fragments does not
            // matter; the host name labels a failure.
            assertEquals(host.simpleName, tabs, restored.toSet())
        }
    }

    @Test
    fun browseTabsListDeleteAndOpenDetails() {
        loginAs("13800138000")
        // seeded history: 1005 (transfer), 1006 and 1009 (rent)
        val browse = Robolectric.buildActivity(BrowseActivity::class.java).setup().get()
        // The transfer tab must show only 1005, and the rent tab two rows, before anything is
        // deleted.
        waitFor("both tabs") { rows(list(browse, "0")).map { it.sid } == listOf("1005") && rows(list(browse, "1")).size == 2 }
        // Browse history uses the collect list type "view"; the rent tab is the one edited.
        deleteFirstRowAndOpenNext(browse, list(browse, "1"), "view", "1")
    }

    @Test
    fun settingShowsVersionOpensPagesAndLogsOut() {
        loginAs("13800138000")
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("v1.0.0", setting.findViewById<TextView>(R.id.tv_current_version).text.toString())

        setting.findViewById<TextView>(R.id.tv_agreement).performClick()
        val agreement = page(shadowOf(setting).nextStartedActivity, "用户协议")
        // The agreement arrives as HTML data, while the about page below is loaded as a URL under
        // the stub server.
        waitFor("agreement") { shadowOf(agreement).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(agreement).lastLoadDataWithBaseURL.data.isNotEmpty())

        setting.findViewById<TextView>(R.id.tv_about).performClick()
        val about = page(shadowOf(setting).nextStartedActivity, "关于我们")
        waitFor("about") { shadowOf(about).lastLoadedUrl != null }
        assertEquals(StubServer.baseUrl() + "/page/about?app=ios", shadowOf(about).lastLoadedUrl)

        // Kept to show that logout replaces the token rather than clearing it.
        val userToken = SpUtils.getToken()
        setting.findViewById<TextView>(R.id.btn_exit_login).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The positive button of the confirm dialog performs the logout.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("logout") { setting.isFinishing }
        assertFalse(SpUtils.isLogin())
        assertTrue("the token the logout answered", SpUtils.getToken().isNotEmpty() && SpUtils.getToken() != userToken)
    }

    @Test
    fun qrCodeShowsAndIsSavedToGalleryButNotBeforeItsUrlArrives() {
        loginAs("13800138000")
        val app = RuntimeEnvironment.getApplication()
        // Granted up front so that saving the image does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // created but not yet started: the QR code's answer is not delivered yet
        val controller = Robolectric.buildActivity(LinkGzhActivity::class.java).create()
        val save = controller.get().findViewById<TextView>(R.id.tv_save_qr_code)
        // Before start the QR code URL is unset, so saving shows the error toast instead.
        save.performClick()
        assertEquals("图片链接错误", ShadowToast.getTextOfLatestToast())

        val gzh = controller.start().resume().visible().get()
        // The image is drawn once the QR code answer is delivered after start.
        waitFor("QR code") { gzh.findViewById<ImageView>(R.id.iv_qr_code).drawable != null }
        assertEquals(View.VISIBLE, save.visibility)
        save.performClick()
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // single() also fails if saving wrote more than one row.
        val insert = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("link", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    }

    /** Deletes the first row (gone here and at the backend), then opens the new first row's details. */
    private fun deleteFirstRowAndOpenNext(a: FragmentActivity, list: RecyclerView, type: String, state: String) {
        val before = rows(list).map { it.sid }
        tap(row(list).findViewById(R.id.tv_del_collect))
        waitFor("row removed") { rows(list).size == before.size - 1 }
        // The other rows keep their order after the first one is gone.
        assertEquals(before.drop(1), rows(list).map { it.sid })
        // Page 1 with limit 20 holds every row left in these tabs, so the backend list must equal
        // the list on screen.
        val left = await(RetrofitClient.getApiService().getCollectList(
            mutableMapOf("page" to "1", "limit" to "20", "type" to type, "state" to state))).data!!
        assertEquals(before.drop(1), left.list.map { it.sid })

        // The new row 0 is the former second row, whose sid the details intent must carry.
        tap(row(list))
        val details = shadowOf(a).nextStartedActivity
        assertEquals(ShopTransferDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(before[1], details.getStringExtra("sid"))
        // The tab's state is passed on as the state extra.
        assertEquals(state, details.getStringExtra("state"))
    }

    /**
     * Browse screens reuse CollectFragment, so this works for both; requireView throws if the
     * tab's view was not created.
     */
    private fun list(a: FragmentActivity, state: String): RecyclerView =
        a.supportFragmentManager.fragments.first { it is CollectFragment && it.state == state }.requireView().findViewById(R.id.recy_refresh)

    private fun rows(list: RecyclerView) = (list.adapter as MyCollectAdapter).dataSources

    private fun row(list: RecyclerView): View {
        // A freshly laid-out list may not have bound row 0 yet, so frames run until it has.
        laidOut("row 0") { list.findViewHolderForAdapterPosition(0) != null }
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /** Lets layout passes (frames) run while waiting. */
    private fun laidOut(what: String, cond: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); cond() }

    /** A tap long after the last one: the app ignores taps within a second (wall clock) of the previous. */
    private fun tap(v: View) {
        TestSupport.tap(v)
    }

    /** Starts the WebViewActivity [intent] names and returns its web view, checking the title. */
    private fun page(intent: Intent, title: String): WebView {
        // The intent must target WebViewActivity before it is started with that intent.
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals(title, web.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        return web.findViewById(R.id.webview)
    }
}
