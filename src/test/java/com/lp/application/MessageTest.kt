/*
 * Drives the message tab of MainActivity and MessageActivity under Robolectric against seeded
 * backend data. The tab test leaves the message tab and comes back after logging in and again
 * after logging out, which makes the tab reload. Each time it reads the three rows' unread count,
 * latest line and time. The MessageActivity tests wait on the adapter's dataSource, click rows and
 * read the intent each click starts. They also check paging after publishing listings that add
 * system messages. A last test checks NumberTextView's visibility, text and minimum width for
 * several counts.
 */
package com.lp.application

import com.lp.application.TestSupport.waitFor
import com.lp.application.TestSupport.await
import com.lp.application.TestSupport.loginAs
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lp.application.adapters.tabMessageAdapters.MessageListAdapter
import com.lp.application.http.RetrofitClient
import com.lp.application.uis.activitys.details.*
import com.lp.application.uis.activitys.message.MessageActivity
import com.lp.application.uis.fragments.TabMessageFragment
import com.lp.application.utils.MyScreenUtils
import com.lp.application.utils.SpUtils
import com.lp.application.views.NumberTextView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The message tab and MessageActivity; NumberTextView's counts. */
@RunWith(RobolectricTestRunner::class)
class MessageTest {

    /**
     * Each test starts from TestSupport.freshState because the tests change backend data: one
     * marks message 5004 read and another publishes eight listings, and either would shift the
     * counts the others assert.
     */
    @Before
    fun setUp() = TestSupport.freshState()

    // per type: count, latest line, time
    private val rows = listOf(Triple(R.id.tv_system_count, R.id.tv_system_message_desc, R.id.tv_system_time),
        Triple(R.id.tv_activity_count, R.id.tv_activity_message_desc, R.id.tv_activity_time),
        Triple(R.id.tv_yh_count, R.id.tv_yh_message_desc, R.id.tv_yh_time))

    @Test
    fun messageTabShowsUnreadAndLatestPerTypeOnlyWhenLoggedIn() {
        // setup() takes the activity through create, start and resume, so the bottom navigation
        // and its fragments are live.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bottom = main.findViewById<BottomNavigationView>(R.id.bottomView)
        bottom.selectedItemId = R.id.fourFragment
        // Switching fragments is asynchronous, so this waits for a TabMessageFragment with an
        // inflated view; requireView on the next line would throw before then.
        waitFor("message tab") { main.supportFragmentManager.fragments.any { it is TabMessageFragment && it.view != null } }
        // This view is held across the later tab switches, so the checks below depend on the
        // fragment's view being kept rather than rebuilt.
        val tab = main.supportFragmentManager.fragments.first { it is TabMessageFragment }.requireView()

        // The login happens after the tab was first shown, so the two selections that follow are
        // what make the tab fetch again as a logged-in user.
        loginAs("13800138000")
        bottom.selectedItemId = R.id.firstFragment
        bottom.selectedItemId = R.id.fourFragment
        // The count badges only become VISIBLE once messages have loaded for a logged-in user, so
        // all three must show before anything is asserted.
        waitFor("messages") { rows.all { tab.findViewById<View>(it.first).visibility == View.VISIBLE } }
        // seed: system 5001/5002 unread, 5003 read; activity 5004/5006 unread, 5005 read; offers 5007 unread, 5008 read
        for ((ids, shown) in rows.zip(listOf("2" to "欢迎使用", "2" to "新上铺源", "1" to "黄金会员"))) {
            assertEquals(View.VISIBLE, tab.findViewById<View>(ids.first).visibility)
            // The unread counts follow from the seed: system has 5001 and 5002 unread, giving "2";
            // activity has 5004 and 5006, giving "2"; offers has only 5007, giving "1".
            assertEquals(shown.first, text(tab, ids.first))
            // Only the start of the latest line is compared.
            assertTrue(text(tab, ids.second).startsWith(shown.second))
            // The time must have the shape yyyy-MM-dd HH:mm:ss.
            assertTrue(text(tab, ids.third).matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")))
        }
        // Tapping the activity row starts a screen with the extra type "1", the same type the next
        // test opens MessageActivity with.
        tab.findViewById<View>(R.id.layout_activity).performClick()
        assertEquals("1", shadowOf(main).nextStartedActivity.getStringExtra("type"))

        // Logout is done by writing the flag through SpUtils, not through the UI, so the tab only
        // sees it after the switch away and back below.
        SpUtils.saveLogin(false)
        bottom.selectedItemId = R.id.firstFragment
        bottom.selectedItemId = R.id.fourFragment
        // Logged out, the badges become INVISIBLE rather than GONE, so they keep their space.
        waitFor("cleared") { tab.findViewById<View>(R.id.tv_yh_count).visibility == View.INVISIBLE }
        for ((count, desc, time) in rows) {
            assertEquals(View.INVISIBLE, tab.findViewById<View>(count).visibility)
            // Each row then shows the placeholder line and an empty time.
            assertEquals("暂无新的消息" to "", text(tab, desc) to text(tab, time))
        }
    }

    @Test
    fun openingMessageMarksItReadAndOpensTheShopItNames() {
        loginAs("13800138000")
        // The type extra "1" selects the activity messages, as the toolbar title confirms.
        val messages = Robolectric.buildActivity(MessageActivity::class.java, Intent().putExtra("type", "1")).setup().get()
        assertEquals("活动消息", text(messages.window.decorView, R.id.tv_toolbar_title))
        val list = messages.findViewById<RecyclerView>(R.id.recy_message)
        // The list must hold the three activity messages, read and unread, in the order 5004,
        // 5005, 5006.
        waitFor("messages") { (list.adapter as MessageListAdapter).dataSource.map { it.msg_id } == listOf("5004", "5005", "5006") }

        // Row 0 is 5004, which is unread, so its hint is visible.
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.tv_message_hint).visibility)
        row(list, 0).performClick()
        val shop = shadowOf(messages).nextStartedActivity
        // The message in row 0 names a transfer shop, which opens ShopTransferDetailsActivity with
        // sid 1005 and state 0.
        assertEquals(ShopTransferDetailsActivity::class.java.name, shop.component!!.className)
        assertEquals("1005" to "0", shop.getStringExtra("sid") to shop.getStringExtra("state"))
        // The row redraws after the click, so laidOut keeps running frames until its hint hides.
        laidOut("marked read") { row(list, 0).findViewById<View>(R.id.tv_message_hint).visibility == View.INVISIBLE }
        // The backend agrees: with 5004 now read, only 5006 is unread, so not_read is 1. A limit
        // of 1 is enough because only the count is read.
        assertEquals(1, await(RetrofitClient.getApiService().getMsg(mutableMapOf("page" to "1", "type" to "1", "limit" to "1"))).data!!.not_read)

        // Row 2 is 5006, which names a wanted listing, so it opens ShopWantedDetailsActivity with
        // fid 2004 instead of a sid.
        row(list, 2).performClick()
        val wanted = shadowOf(messages).nextStartedActivity
        assertEquals(ShopWantedDetailsActivity::class.java.name, wanted.component!!.className)
        assertEquals("2004", wanted.getStringExtra("fid"))
    }

    @Test
    fun messageListPagesByTen() {
        loginAs("13800138000")
        // each wanted listing published adds a system message: 3 + 8 = 11
        repeat(8) {
            val form = mutableMapOf("title" to "求租小吃店$it", "category_path" to "1,14", "shop_type" to "临街", "square_min" to "20",
                "rent_min" to "3000", "area_path" to "110000,110100", "area_path_name" to "北京市-北京市")
            // Code 1 is what the backend returns for an accepted listing.
            assertEquals(1, await(RetrofitClient.getApiService().releaseFindShop(form)).code)
        }
        // Type "0" lists the system messages that the eight publications added to.
        val messages = Robolectric.buildActivity(MessageActivity::class.java, Intent().putExtra("type", "0")).setup().get()
        val list = messages.findViewById<RecyclerView>(R.id.recy_message)
        val loaded = (list.adapter as MessageListAdapter).dataSource
        // The first load stops at 10 of the 11 messages, so a page holds ten.
        waitFor("first page") { loaded.size == 10 }
        // Scrolling to the last loaded row is what asks for the next page; laidOut lets the layout
        // passes run so the scroll takes effect.
        list.scrollToPosition(9)
        laidOut("second page") { loaded.size == 11 }
        // The single message on page two is 5003.
        assertEquals("5003", loaded.last().msg_id)
    }

    @Test
    fun numberTextViewHidesZeroAndShowsAtMost99Plus() {
        // The badge is built directly with no attribute set, so no layout is needed to test it.
        val badge = NumberTextView(RuntimeEnvironment.getApplication(), null)
        // One digit gets a 12dp minimum width, and two digits get 18dp. Anything above 99 is shown
        // as "99+", also at 18dp.
        for ((count, shown, width) in listOf(Triple(7, "7", 12f), Triple(42, "42", 18f), Triple(99, "99", 18f), Triple(100, "99+", 18f))) {
            badge.setNumber(count)
            assertEquals(View.VISIBLE, badge.visibility)
            assertEquals(shown, badge.text.toString())
            assertEquals(MyScreenUtils.dp2px(width), badge.minWidth)
        }
        // A zero count hides the badge as INVISIBLE, not GONE.
        badge.setNumber(0)
        assertEquals(View.INVISIBLE, badge.visibility)
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun row(list: RecyclerView, position: Int): View {
        // A holder exists only once the row is laid out and attached, so frames are run until it
        // appears.
        laidOut("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Lets layout passes (frames) run while waiting. */
    private fun laidOut(what: String, cond: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); cond() }
}
