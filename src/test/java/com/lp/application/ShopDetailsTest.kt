/*
 * Tests the shop transfer details and wanted details screens against StubServer. shop() and
 * wanted() start the activity with an id extra and wait until its title is filled. The tests then
 * read texts, star rows, banner images and the map marker, and tap buttons through
 * TestSupport.tap. Results are read from Robolectric shadows: the next started Intent, the latest
 * toast and dialog, and the resource ids drawables were created from. Login and membership change
 * mid-test through loginAs and payMeal, and the same open screen is tapped again to see the
 * backend answer differently.
 */
package com.lp.application

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lp.application.uis.activitys.details.ShopTransferDetailsActivity
import com.lp.application.uis.activitys.details.ShopWantedDetailsActivity
import com.lp.application.uis.activitys.details.WebViewActivity
import com.lp.application.uis.activitys.login.LoginActivity
import com.lp.application.vm.ShopViewModel
import com.lp.stub.StubServer
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Shop details and wanted details: what they show and what their buttons do against the backend. */
@RunWith(RobolectricTestRunner::class)
class ShopDetailsTest {

    /**
     * Each test starts logged out; tests that need a user log in themselves.
     */
    @Before
    fun setUp() = TestSupport.freshState()

    @Test
    fun transferDetailsShowTheShopAndItsButtonsFollowTheBackend() {
        val a = shop("1004").get()
        // Three banner images for shop 1004.
        assertEquals(3, a.findViewById<Banner>(R.id.mBanner).images.size)
        assertTrue(text(a, R.id.tv_details_rent).endsWith("65000元/月"))
        assertTrue(text(a, R.id.tv_details_sq).endsWith("260㎡"))
        assertTrue(text(a, R.id.tv_details_area).endsWith("北京市-北京市-朝阳区"))
        assertEquals(listOf(0, 5, 0, 0), stars(a)) // collected 0, viewed 153, messages 0, calls 0
        // Seven facility entries.
        assertEquals(7, a.findViewById<RecyclerView>(R.id.recy_facility).adapter!!.itemCount)
        // single() also asserts the map holds exactly one marker.
        val marker = a.findViewById<MapView>(R.id.mapView).map.markers.single()
        assertEquals(39.9087, marker.position!!.latitude, 1e-6)
        assertEquals(116.4605, marker.position!!.longitude, 1e-6)
        assertEquals("北京市朝阳区建国门外大街1号", marker.title)
        assertTrue(marker.isInfoWindowShown)

        // Logged out, collecting sends the user to LoginActivity.
        tap(a, R.id.iv_collect)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The screen is not rebuilt: the next tap runs with the token stored by this login.
        TestSupport.loginAs("13900139000")
        tap(a, R.id.iv_collect)
        waitToast("收藏成功")
        assertEquals(R.mipmap.icon_collected, shadowOf((a.findViewById<ImageView>(R.id.iv_collect)).drawable).createdFromResId)
        // A second tap on the same button undoes the collect, and the icon follows.
        tap(a, R.id.iv_collect)
        waitToast("已取消收藏")
        assertEquals(R.mipmap.icon_collect, shadowOf((a.findViewById<ImageView>(R.id.iv_collect)).drawable).createdFromResId)

        tap(a, R.id.iv_details_lock) // not a member: the VIP dialog with the backend's words
        waitDialog("开通VIP会员即可锁定铺源")
        // With meal 101 paid the same user is now a member, so the lock goes through.
        TestSupport.payMeal("13900139000", "101")
        tap(a, R.id.iv_details_lock)
        waitToast("锁定成功，铺源将为您保留3天")

        tap(a, R.id.tv_service)
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("service", web.getStringExtra("from"))
        // The "id" extra carries the url_service the backend gave for this sid.
        assertEquals(StubServer.baseUrl() + "/page/service?sid=1004", web.getStringExtra("id"))

        // Without a sid extra the screen shows a toast and finishes.
        val missing = Robolectric.buildActivity(ShopTransferDetailsActivity::class.java).setup().get()
        assertTrue(missing.isFinishing)
        assertEquals("程序异常", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wantedDetailsShowTheListingAndAskForLoginFirst() {
        val a = wanted("2004")
        assertEquals("求租详情", text(a, R.id.tv_toolbar_title))
        // The text itself is the failure message, so a mismatch shows what was displayed.
        assertTrue(text(a, R.id.tv_wanted_desc), text(a, R.id.tv_wanted_desc).endsWith("32次浏览"))
        assertTrue(text(a, R.id.tv_wanted_sq).contains("50"))
        assertTrue(text(a, R.id.tv_wanted_rent).contains("50000"))
        assertEquals("朝阳区", text(a, R.id.tv_hope_address))
        assertTrue(text(a, R.id.tv_wanted_accept).endsWith("接受"))
        tap(a, R.id.tv_wanted_phone)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun starRowsFillUpToFourThenAllFive() {
        TestSupport.loginAs("13800138000") // the owner: its own views are not counted
        val c = shop("1003")
        val a = c.get()
        // Filled stars track the message count up to five: 3 messages give three, 6 still give
        // five.
        for (messages in 0..6) {
            TestSupport.waitFor("$messages messages") { stars(a) == listOf(0, 0, minOf(messages, 5), 0) }
            tap(a, R.id.tv_service) // each asks the service once more
            // A fresh ShopViewModel fetch reads the backend's count directly, not the screen's.
            TestSupport.waitFor("message ${messages + 1}") {
                TestSupport.await(ShopViewModel().getTransferDetails("1003", "0")).data!!.msg_count == messages + 1
            }
            // The next loop's wait expects the screen to show the new count after this pause and
            // resume.
            c.pause().resume()
        }
    }

    @Test
    fun aNumberDialsAndTextOpensTheVipDialog() {
        TestSupport.loginAs("13800138000")
        TestSupport.payMeal("13800138000", "201") // a member gets the numbers
        val shop = shop("1004").get()
        // For a member the call button starts a dial Intent.
        tap(shop, R.id.tv_details_call)
        waitDial(shop, "tel:13611112222")
        val find = wanted("2004")
        tap(find, R.id.tv_wanted_phone)
        waitDial(find, "tel:13812340001")

        // Same open screens, now seen by a user who is not a member.
        TestSupport.loginAs("13900139000") // not a member: text instead of a number
        tap(shop, R.id.tv_details_call)
        waitDialog("开通VIP会员即可查看业主联系方式")
        tap(find, R.id.tv_wanted_phone)
        waitDialog("开通会员，获取更多资源\n找店转店快人一步")
        // waitDial already took the earlier dial Intent, so null here means this tap started
        // nothing.
        assertEquals(null, shadowOf(find).nextStartedActivity)
    }

    private fun shop(sid: String): ActivityController<ShopTransferDetailsActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), ShopTransferDetailsActivity::class.java)
            .putExtra("sid", sid).putExtra("state", "0")
        val c = Robolectric.buildActivity(ShopTransferDetailsActivity::class.java, intent).setup()
        // A filled title is taken as the sign that the details have loaded.
        TestSupport.waitFor("details of $sid") { text(c.get(), R.id.tv_details_title).isNotEmpty() }
        return c
    }

    private fun wanted(fid: String): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ShopWantedDetailsActivity::class.java).putExtra("fid", fid)
        val a = Robolectric.buildActivity(ShopWantedDetailsActivity::class.java, intent).setup().get()
        TestSupport.waitFor("wanted $fid") { text(a, R.id.tv_wanted_details_title).isNotEmpty() }
        return a
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Filled stars in the rows collected, viewed, messages, calls (each row has five). */
    private fun stars(a: Activity) = listOf(R.id.ll_attention, R.id.ll_browse, R.id.ll_msg, R.id.ll_consulting).map { id ->
        val row = a.findViewById<LinearLayout>(id)
        // Every row is expected to hold exactly five star images.
        assertEquals(5, row.childCount)
        (0 until 5).count { shadowOf((row.getChildAt(it) as ImageView).drawable).createdFromResId == R.mipmap.icon_star1 }
    }

    /**
     * TestSupport.tap clears the fast-click timer and asserts that the view had a click listener.
     */
    private fun tap(a: Activity, id: Int) = TestSupport.tap(a.findViewById(id))

    private fun waitToast(text: String) = TestSupport.waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    private fun waitDialog(text: String) = TestSupport.waitFor("dialog $text") {
        // The "== true" makes a missing dialog read as false instead of null.
        ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<TextView>(R.id.tv_vip_dialog_content).text.toString() == text } == true
    }

    private fun waitDial(a: Activity, tel: String) {
        var started: Intent? = null
        // nextStartedActivity takes the recorded Intent, so the loop polls until one appears and
        // keeps it.
        TestSupport.waitFor("dial $tel") { started = shadowOf(a).nextStartedActivity; started != null }
        assertEquals(Intent.ACTION_DIAL, started!!.action)
        assertEquals(tel, started!!.data.toString())
    }
}
