/*
 * Drives ServiceActivity in Robolectric against the StubServer backend, signed in as a member. The
 * test publishes nine wanted listings through ReleaseViewModel, then opens each of the service
 * list's three entries. open() taps the row and returns the Intent it started, and the test builds
 * that screen from it. Each screen is polled through TestSupport.waitFor, which idles the main
 * looper until its adapter holds the expected rows. assertEndReached then checks that a pull-up at
 * the list's end leaves SmartRefreshLayout with no more data to load. The quick-check screen is
 * also switched to its second tab and scrolled to load a second page.
 */
package com.lp.application

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lp.application.adapters.vipAdapters.PushTopAdapter
import com.lp.application.adapters.vipAdapters.QuickAdapter
import com.lp.application.adapters.vipAdapters.ResourceMatchAdapter
import com.lp.application.uis.activitys.center.ServiceActivity
import com.lp.application.uis.activitys.vip.PushTopActivity
import com.lp.application.uis.activitys.vip.QuickCheckActivity
import com.lp.application.uis.activitys.vip.ResourceMatchActivity
import com.lp.application.uis.fragments.CheckFragment
import com.lp.application.vm.ReleaseViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ServiceActivity's three entries and the records each lists. */
@RunWith(RobolectricTestRunner::class)
class ServiceTest {

    @Before
    fun setUp() {
        // freshState resets the backend and the stored login, so it has to run before loginAs and
        // payMeal.
        TestSupport.freshState()
        TestSupport.loginAs("13800138000")
        // payMeal orders as the logged-in user, so it depends on the login just above.
        TestSupport.payMeal("13800138000", "201")
    }

    @Test
    fun serviceEntriesListTheirRecordsWithLoadMore() {
        // Nine more wanted listings, published as ReleaseShopFindActivity sends them: 11 in all.
        repeat(9) {
            // The "$it" suffix gives each of the nine titles its own text, from 0 to 8.
            val find = mapOf("title" to "求租东城区小吃铺$it", "category_path" to "1,14", "shop_type" to "临街旺铺",
                "square_min" to "20", "square_max" to "60", "rent_min" to "3000", "rent_max" to "8000",
                "area_path" to "110000,110100", "area_path_name" to "北京市-北京市", "area_more" to "110101",
                "area_more_name" to "东城区", "get_transfer" to "0")
            // await idles the main looper until the LiveData answers; code 1 is the success code
            // the other helpers also assert.
            assertEquals(1, TestSupport.await(ReleaseViewModel().releaseFindShop(find)).code)
        }
        val service = Robolectric.buildActivity(ServiceActivity::class.java).setup().get()

        // Robolectric records a started activity rather than launching it, so the screen is built
        // here from the recorded Intent.
        val match = Robolectric.buildActivity(ResourceMatchActivity::class.java, open(service, 0)).setup().get()
        val matches = (match.findViewById<RecyclerView>(R.id.recy_success).adapter as ResourceMatchAdapter).getDatasSource()
        // The list is re-read on each poll until the backend's three matches have arrived.
        TestSupport.waitFor("matches") { matches.size == 3 }
        assertTrue(matches.any { it.title == "五道口临街商铺出租" })
        assertEndReached(match.findViewById(R.id.refreshlayout))
        // Still 3 after the pull-up, so the load-more added nothing.
        assertEquals(3, matches.size)

        val top = Robolectric.buildActivity(PushTopActivity::class.java, open(service, 1)).setup().get()
        val tops = top.findViewById<RecyclerView>(R.id.recy_success)
        // The adapter's data can arrive before the RecyclerView lays out a row, so the next line
        // waits again for the view holder itself.
        TestSupport.waitFor("tops") { (tops.adapter as PushTopAdapter).dataSources.size == 1 }
        TestSupport.waitFor("top row") { tops.findViewHolderForAdapterPosition(0) is PushTopAdapter.PushTopVh }
        val topRow = tops.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("置顶时长: 3天", topRow.findViewById<TextView>(R.id.tv_quick_check_area).text.toString())
        assertEndReached(top.findViewById(R.id.refreshlayout))

        val quick = Robolectric.buildActivity(QuickCheckActivity::class.java, open(service, 2)).setup().get()
        val tabs = quick.findViewById<TabLayout>(R.id.tablayout_collect)
        assertEquals(listOf("商铺转让", "商铺求租", "商铺出租"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // The fragments for states "0" and "1" are filled without any tab switch.
        TestSupport.waitFor("transfers") { checks(quick, "0").size == 2 && checks(quick, "1").size == 1 }
        assertEquals("三里屯太古里旁独立门面出租", checks(quick, "1")[0].title)
        // Only after the second tab is selected is the state "2" list waited for.
        tabs.getTabAt(1)!!.select()
        // Ten rows on the first page leave one of the 11 wanted listings for the second.
        TestSupport.waitFor("wanted, first page") { checks(quick, "2").size == 10 }
        // The looper is idled so the list is laid out before the scroll below.
        shadowOf(Looper.getMainLooper()).idle()
        // A scroll far past any real height reaches the end and triggers load-more.
        checkList(quick, "2").scrollBy(0, 100_000)
        TestSupport.waitFor("wanted, second page") { checks(quick, "2").size == 11 }
        // The nine listings published above are expected ahead of this one, which ends the list.
        assertEquals("求租朝阳区80-150平餐饮铺", checks(quick, "2").last().title)
    }

    /** All records shown: a scroll to the end of the list, then a pull up there, ask for nothing more. */
    private fun assertEndReached(layout: SmartRefreshLayout) {
        (layout.getChildAt(0) as RecyclerView).scrollBy(0, 100_000)
        // The scroll is settled before the drag starts.
        shadowOf(Looper.getMainLooper()).idle()
        val t = SystemClock.uptimeMillis()
        // With a height of 1000 the drag goes down at 990, moves to 940, then to 10: a pull up
        // from the bottom edge.
        val bottom = layout.height - 10f
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to bottom, MotionEvent.ACTION_MOVE to bottom - 50,
                MotionEvent.ACTION_MOVE to 10f, MotionEvent.ACTION_UP to 10f)) {
            // Every event shares one timestamp; x = 50 keeps the touch inside the layout.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
        }
        // Any load-more request is let through before the flag is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(layout.isNoMoreData)
    }

    /** Taps entry [position] of the service list and hands back the screen it starts. */
    private fun open(service: Activity, position: Int): Intent {
        val entries = service.findViewById<RecyclerView>(R.id.recy_service)
        // The holder is null until the RecyclerView has laid out that position.
        TestSupport.waitFor("entries") { entries.findViewHolderForAdapterPosition(position) != null }
        entries.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.root).performClick()
        // nextStartedActivity hands back the Intent the tap recorded, or null if none was started.
        return shadowOf(service).nextStartedActivity
    }

    /**
     * first throws if no attached CheckFragment has this state, and requireView throws if the
     * fragment has no view yet.
     */
    private fun checkList(quick: QuickCheckActivity, state: String): RecyclerView =
        quick.supportFragmentManager.fragments.filterIsInstance<CheckFragment>().first { it.state == state }
            .requireView().findViewById(R.id.recy_refresh)

    private fun checks(quick: QuickCheckActivity, state: String) = (checkList(quick, state).adapter as QuickAdapter).dataSources
}
