/*
 * Tests the three OrderFragment tabs of OrderActivity, keyed by state: "0" for all, "1" for unpaid
 * and "2" for done. A page holds 10 orders. loadMore and pullDown drive SmartRefreshLayout with
 * real scrolling and touch events. Before each gesture they advance the main looper past the
 * previous footer or header. Once load more has reached the total, the layout is marked as having
 * no more data until a pull-down refresh clears that and starts again from page 1.
 */
package com.lp.application

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lp.application.adapters.orderAdapters.MyOrderAdapter
import com.lp.application.uis.activitys.order.OrderActivity
import com.lp.application.uis.fragments.OrderFragment
import com.lp.application.vm.WxViewModel
import com.lp.application.wxapi.WXPayEntryActivity
import com.lp.stub.WeChatPay
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** OrderActivity's three tabs of OrderFragment, with load more; the paging rule its lists share. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {

    @Before
    fun setUp() {
        TestSupport.freshState()
        TestSupport.loginAs("13800138000")
        // The membership payment adds the one done order among the twelve.
        TestSupport.payMeal("13800138000", "201")
        // Ten more unpaid orders, as the pay screen creates them: 12 in all, 11 unpaid, 1 done.
        repeat(10) { assertEquals(1, TestSupport.await(WxViewModel().wxPay("102", "")).code) }
    }

    @Test
    fun ordersByStateWithLoadMore() {
        val orders = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val tabs = orders.findViewById<TabLayout>(R.id.tablayout)
        assertEquals(listOf("全部", "待付款", "已完成"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val all = list(orders, "0")
        // Page 1 shows 10 of the 12 orders, and load more fetches the last 2.
        TestSupport.waitFor("first page") { adapter(all).datasSouce.size == 10 }
        loadMore(all)
        TestSupport.waitFor("second page") { adapter(all).datasSouce.size == 12 }

        tabs.getTabAt(1)!!.select()
        val unpaid = list(orders, "1")
        // The unpaid tab loads its own first 10 of 11 once selected.
        TestSupport.waitFor("unpaid") { adapter(unpaid).datasSouce.size == 10 }
        loadMore(unpaid)
        TestSupport.waitFor("unpaid, second page") { adapter(unpaid).datasSouce.size == 11 }
        assertTrue(adapter(unpaid).datasSouce.all { it.pay_status == "0" })
        // Position 9 is the last row of page 1 and the tenth unpaid order.
        val row = unpaid.findViewHolderForAdapterPosition(9)!!.itemView
        // The pay button opens WXPayEntryActivity for that row's oid, with the price as a
        // formatted string.
        row.findViewById<View>(R.id.tv_order_go_play).performClick()
        val toPay = shadowOf(orders).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, toPay.component!!.className)
        assertEquals(adapter(unpaid).datasSouce[9].oid, toPay.getStringExtra("oid"))
        assertEquals("268.00", toPay.getStringExtra("meal_price"))

        tabs.getTabAt(2)!!.select()
        val done = adapter(list(orders, "2")).datasSouce
        // The done tab holds only the one paid order.
        assertEquals(listOf("1"), done.map { it.pay_status })
        val doneRow = list(orders, "2").findViewHolderForAdapterPosition(0)!!.itemView
        // Paid rows hide the pay button and show a paid status.
        assertEquals(View.GONE, doneRow.findViewById<View>(R.id.tv_order_go_play).visibility)
        assertTrue(doneRow.findViewById<TextView>(R.id.tv_order_status).text.contains("已支付"))
    }

    @Test
    fun loadMoreStopsAtTheCountUntilARefresh() {
        val orders = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val all = list(orders, "0")
        val refresh = orders.supportFragmentManager.fragments.filterIsInstance<OrderFragment>().first { it.state == "0" }
            .requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        TestSupport.waitFor("first page") { adapter(all).datasSouce.size == 10 }
        loadMore(all)
        TestSupport.waitFor("second page") { adapter(all).datasSouce.size == 12 }

        // All 12 shown: the end of the list asks for nothing more.
        WeChatPay.pay(WeChatPay.lastOrderId("13800138000"), 0)
        // Paying an order after both pages are shown does not change the list: load more fetches
        // nothing, so there are still 12 rows with 11 unpaid.
        loadMore(all)
        assertTrue(refresh.isNoMoreData)
        assertEquals(12, adapter(all).datasSouce.size)
        assertEquals(11, adapter(all).datasSouce.count { it.pay_status == "0" })

        // A pull down starts again from page 1 (now with the paid order) and lets load more run again.
        pullDown(refresh)
        TestSupport.waitFor("page 1 again") { adapter(all).datasSouce.size == 10 }
        // After the refresh, the newly paid order comes first on page 1.
        assertEquals("1", adapter(all).datasSouce[0].pay_status)
        assertFalse(refresh.isNoMoreData)
    }

    private fun list(orders: FragmentActivity, state: String): RecyclerView =
        orders.supportFragmentManager.fragments.filterIsInstance<OrderFragment>().first { it.state == state }
            .requireView().findViewById(R.id.recy_refresh)

    private fun adapter(list: RecyclerView) = list.adapter as MyOrderAdapter

    /** Scrolls to the end of the list, as a finger would; the footer closes 2 s later. */
    private fun loadMore(list: RecyclerView) {
        // Waiting 3 s lets the previous footer close, since it closes after 2 s, so the scroll can
        // trigger a new load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // A scroll far past the end reaches the bottom whatever the rows' height.
        list.scrollBy(0, 100_000)
        // Idling runs the load and its result on the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pullDown(layout: SmartRefreshLayout) {
        // Waits out any open footer, then returns the list to the top so a downward drag becomes a
        // refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        (layout.getChildAt(0) as RecyclerView).scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        // All four events share this down time.
        val t = SystemClock.uptimeMillis()
        // The drag goes from y 10 to 900, far enough to pass the refresh threshold, then lifts at
        // 900.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f,
                MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)) {
            // x stays at 50 and no meta state is set.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
        }
    }
}
