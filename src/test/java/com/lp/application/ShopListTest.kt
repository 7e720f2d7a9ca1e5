/*
 * Drives the shop list screens under Robolectric and checks which rows the backend's answers leave
 * in each list. Each test opens an activity through open. It acts on the screen through search,
 * pick and pullUp, which type, click or send touch events and then run the main looper. It then
 * polls with waitFor or waitRows until the list adapter's ids match the expected set. rows reads
 * ids from whichever adapter sits in recy_filter, so one check serves both the shop lists and the
 * wanted list. publishShops adds shops through the API client before a screen opens, so the first
 * load already counts them.
 */
package com.lp.application

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lp.application.adapters.releaseAdapters.MyReleaseAdapter
import com.lp.application.adapters.shopTransferAdapters.ShopFilterAdapter
import com.lp.application.adapters.shopTransferAdapters.ShopWantedAdapter
import com.lp.application.adapters.shopTransferAdapters.SuccessCaseAdapter
import com.lp.application.adapters.tabHomeAdapters.HomeGuessAdapter
import com.lp.application.adapters.vipAdapters.ResourceMatchAdapter
import com.lp.application.base.Constant
import com.lp.application.bean.CheckChildBean
import com.lp.application.bean.LocationBean
import com.lp.application.bean.ShopInforBean
import com.lp.application.http.RetrofitClient
import com.lp.application.uis.activitys.LocationActivity
import com.lp.application.uis.activitys.details.WebViewActivity
import com.lp.application.uis.activitys.shop.ShopNewestActivity
import com.lp.application.uis.activitys.shop.ShopTransferActivity
import com.lp.application.uis.activitys.shop.ShopWantedActivity
import com.lp.application.uis.activitys.shop.SuccessCaseActivity
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.SpUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The shop lists (transfer/rent, newest, wanted): paging, search, filters, a city change; the success cases. */
@RunWith(RobolectricTestRunner::class)
class ShopListTest {

    /**
     * Every test starts from a reset backend, logged out, with Beijing stored as the location, so
     * the expected ids below all assume that starting city.
     */
    @Before
    fun setUp() = TestSupport.freshState()

    @Test
    fun listsLoadSearchAndFilter() {
        // The search extra fills the box on open and already narrows the first load to one shop;
        // the state extra picks which shops the screen lists, and "1" below gives a different set.
        val transfer = open(ShopTransferActivity::class.java, "state" to "0", "search" to "火锅")
        assertEquals("火锅", transfer.findViewById<EditText>(R.id.et_seach).text.toString())
        waitRows(transfer, "1004")
        // An empty search drops the query and brings back all eight Beijing shops of state "0".
        search(transfer, "")
        waitRows(transfer, "1001", "1004", "1005", "1007", "1010", "1011", "1013", "1014")
        // Filters combine: each pick narrows the set left by the ones before, the area taking
        // eight rows to four and the square range taking four to two.
        pick(transfer, R.id.tv_filter_area, "朝阳区")
        waitRows(transfer, "1001", "1004", "1013", "1014")
        pick(transfer, R.id.tv_filter_square, "200-500㎡")
        waitRows(transfer, "1004", "1014")
        // None of the two remaining shops falls in this rent range, and waitRows with no ids waits
        // for an empty list.
        pick(transfer, R.id.tv_filter_rent, "2-5万元")
        waitRows(transfer)
        // The unlimited row removes only the rent filter: area and square still apply, the rent
        // tab goes back to its plain title, and the square tab keeps the chosen range.
        pick(transfer, R.id.tv_filter_rent, "不限")
        waitRows(transfer, "1004", "1014")
        assertEquals("租金", transfer.findViewById<TextView>(R.id.tv_filter_rent).text.toString())
        assertEquals("200-500㎡", transfer.findViewById<TextView>(R.id.tv_filter_square).text.toString())

        // The same activity with state "1" shows four other shops, none of the eight above.
        waitRows(open(ShopTransferActivity::class.java, "state" to "1", "search" to ""), "1006", "1008", "1009", "1012")
        // The newest list takes no extras; its seven rows overlap both transfer sets.
        waitRows(open(ShopNewestActivity::class.java), "1001", "1005", "1006", "1008", "1010", "1011", "1013")
        // The wanted list keys rows by fid rather than sid, as rows reads them from
        // ShopWantedAdapter; searching narrows its six rows to one.
        val wanted = open(ShopWantedActivity::class.java, "state" to "2", "search" to "")
        waitRows(wanted, "2001", "2003", "2004", "2005", "2006", "2007")
        search(wanted, "火锅")
        waitRows(wanted, "2007")
    }

    @Test
    fun aCityChangeResetsFiltersAndSearchOnEveryList() {
        // All three screens are opened first, so every one of them is alive when the location
        // notice is posted and each must react to it.
        val screens = listOf(
            open(ShopTransferActivity::class.java, "state" to "0", "search" to ""),
            open(ShopNewestActivity::class.java),
            open(ShopWantedActivity::class.java, "state" to "2")
        )
        // Every tab and the search box are changed on each screen, so the reset checked below
        // shows on all four controls.
        for (screen in screens) {
            waitFor(screen) { rows(screen).isNotEmpty() }
            pick(screen, R.id.tv_filter_area, "朝阳区")
            pick(screen, R.id.tv_filter_square, "50-100㎡")
            pick(screen, R.id.tv_filter_rent, "1-2万元")
            search(screen, "望京")
        }
        // each pick reloads: the answers in flight land before the city changes
        val settled = System.currentTimeMillis() + 1500
        // Waits on the wall clock, since no row set marks the end of the reloads; the loop keeps
        // idling the main looper so their answers are delivered.
        TestSupport.waitFor("earlier answers") { System.currentTimeMillis() > settled }
        // The city tab is checked only by the activity it starts, read from the shadow's queue of
        // started intents.
        screens[0].findViewById<View>(R.id.tv_filter_city).performClick()
        assertEquals(LocationActivity::class.java.name, shadowOf(screens[0]).nextStartedActivity.component!!.className)
        // what LocationActivity does when a city is picked
        SpUtils.saveLocationEntity(LocationBean("上海市", "上海市", "31.230416", "121.473701", "310000", "310100"))
        // This post alone must make every list reload for Shanghai; setUp cleared the bus, so only
        // this test's screens observe it.
        LiveDataBus.get().with(Constant.NOTIFY_LOCATION).value = true

        // Shanghai's two shops replace the Beijing rows on both shop lists, and the wanted list
        // shows its single Shanghai entry.
        waitRows(screens[0], "1021", "1023")
        waitRows(screens[1], "1021", "1023")
        waitRows(screens[2], "2011")
        for (screen in screens) {
            assertEquals("上海市", screen.findViewById<TextView>(R.id.tv_filter_city).text.toString())
            // The search box is emptied too, so the new city's list is unfiltered.
            assertEquals("", screen.findViewById<EditText>(R.id.et_seach).text.toString())
            // the tabs reset when the new city's areas arrive
            waitFor(screen) { listOf("区域", "面积", "租金") == listOf(R.id.tv_filter_area, R.id.tv_filter_square, R.id.tv_filter_rent)
                .map { screen.findViewById<TextView>(it).text.toString() } }
        }
        // the area list now holds Shanghai's districts
        pick(screens[0], R.id.tv_filter_area, "黄浦区")
        // Only one of the two Shanghai shops lies in that district.
        waitRows(screens[0], "1021")
    }

    @Test
    fun loadMoreStopsAtTheServersCountUntilANewQuery() {
        // Five published shops on top of the eight seeded ones give 13, more than one page of ten.
        publishShops(5) // Beijing now has 13 shops for transfer
        val screen = open(ShopTransferActivity::class.java, "state" to "0", "search" to "")
        // The first load stops at ten rows, the page size the later counts assume.
        waitFor(screen) { rows(screen).size == 10 }
        pullUp(screen, R.id.recy_filter, R.id.refreshLayout)
        // The second page adds only the remaining three: 10 + 3 = 13.
        waitFor(screen) { rows(screen).size == 13 }
        // A set of the same size shows that no first-page row was appended again.
        assertEquals(13, rows(screen).toSet().size)
        // With all 13 shown, a further pull loads nothing; the layout is left in its no-more-data
        // state and the count stays 13.
        pullUp(screen, R.id.recy_filter, R.id.refreshLayout)
        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        assertTrue(refresh.isNoMoreData)
        assertEquals(13, rows(screen).size)

        search(screen, "区") // every shop's district: 13 again, more than a page
        // A new query starts again at page one, so the list shows ten rows and the no-more-data
        // flag is cleared for paging to resume.
        waitFor(screen) { rows(screen).size == 10 }
        assertFalse(refresh.isNoMoreData)
    }

    @Test
    fun aDroppedPageIsAskedForAgain() {
        publishShops(5) // 13 shops for transfer, 12 of them new today
        // Both paged lists run the same steps, each paired with the request path its next page
        // uses.
        for ((screen, path) in listOf(open(ShopTransferActivity::class.java, "state" to "0", "search" to "") to "/xcx/home/shop",
                open(ShopNewestActivity::class.java) to "/app/Home/new_data_default")) {
            waitFor(screen) { rows(screen).size == 10 }
            // Only the very next request on that path fails, so the first pull fails and the
            // second reaches the server.
            TestSupport.dropNext(path)
            pullUp(screen, R.id.recy_filter, R.id.refreshLayout)
            // The failed page shows the request-fail toast and leaves the list at its first ten
            // rows.
            waitFor(screen) { ShadowToast.getTextOfLatestToast() == "request fail" }
            pullUp(screen, R.id.recy_filter, R.id.refreshLayout)
            // The second pull must ask for the same page again: no duplicated rows and the full
            // total in the end.
            waitFor(screen) { rows(screen).size > 10 }
            assertEquals(rows(screen).size, rows(screen).toSet().size)
            // The newest list ends at 12 because one of the 13 transfer shops is not new today.
            assertEquals(if (screen is ShopNewestActivity) 12 else 13, rows(screen).size)
            // Clearing the toast keeps the next screen's wait from matching the toast of this one.
            ShadowToast.reset()
        }
    }

    @Test
    fun successCasesPageAndOpenInTheWebPage() {
        val screen = open(SuccessCaseActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recy_success)
        val cases = { (list.adapter as SuccessCaseAdapter).getDatasSource().map { it.sid } }
        // The first page is exactly ids 3001 to 3010, in order, compared as strings.
        waitFor(screen) { cases() == (3001..3010).map { "$it" } }
        // The row at position 1 opens the web page with from "success" and that row's id, 3002.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.shop_info_root_view).performClick()
        val web = shadowOf(screen).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("success" to "3002", web.getStringExtra("from") to web.getStringExtra("id"))

        // This list's refresh layout id is refreshlayout, in lower case, unlike the shop lists'
        // refreshLayout.
        pullUp(screen, R.id.recy_success, R.id.refreshlayout)
        // Eleven cases in all: the second page adds only 3011, at the end.
        waitFor(screen) { cases().size == 11 }
        assertEquals("3011", cases().last())
        // A further pull after the last case leaves the layout flagged as having no more data.
        pullUp(screen, R.id.recy_success, R.id.refreshlayout)
        assertTrue(screen.findViewById<SmartRefreshLayout>(R.id.refreshlayout).isNoMoreData)
    }

    /** A row without a sign, bound to a holder that showed one, hides the badge as the layout does, in each listing list. */
    @Test
    fun aRowWithoutASignHidesTheBadgeOfTheRowBefore() {
        val screen = open(ShopNewestActivity::class.java)
        // One JSON text feeds both bean types, so every adapter gets the same two rows: the first
        // with a sign, the second without.
        val rows = """[{"sid": "1", "sign": "热门"}, {"sid": "2"}]"""
        val shops = Gson().fromJson(rows, Array<ShopInforBean>::class.java).toCollection(ArrayList())
        val matches = Gson().fromJson(rows, Array<CheckChildBean>::class.java).toCollection(ArrayList())
        // MyReleaseAdapter takes a state argument and has its own badge id; the other three share
        // tv_transfer_sign.
        for ((adapter, badge) in listOf(ShopFilterAdapter(screen, shops) to R.id.tv_transfer_sign, HomeGuessAdapter(screen, shops) to R.id.tv_transfer_sign,
                ResourceMatchAdapter(screen, matches) to R.id.tv_transfer_sign, MyReleaseAdapter(screen, "0", shops) to R.id.tv_release_sign)) {
            // The unchecked cast lets createViewHolder and bindViewHolder be called on adapters
            // whose holder types differ.
            @Suppress("UNCHECKED_CAST") val list = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            // A bare FrameLayout serves as the parent, and view type 1 is passed to every adapter.
            val holder = list.createViewHolder(FrameLayout(screen), 1)
            list.bindViewHolder(holder, 0)
            assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(badge).visibility)
            // Rebinding the same holder to the unsigned row must hide the badge that row 0 showed,
            // as INVISIBLE rather than GONE; the adapter's class name labels a failure.
            list.bindViewHolder(holder, 1)
            assertEquals(adapter.javaClass.simpleName, View.INVISIBLE, holder.itemView.findViewById<View>(badge).visibility)
        }
    }

    /**
     * Every extra is passed as a String; setup creates, starts and resumes the activity before it
     * is returned.
     */
    private fun open(cls: Class<out Activity>, vararg extras: Pair<String, String>): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        for ((k, v) in extras) intent.putExtra(k, v)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Both kinds of list screen keep their list in recy_filter; the id field depends on the
     * adapter type, and any other adapter fails the test at once.
     */
    private fun rows(a: Activity): List<String> =
        when (val adapter = a.findViewById<RecyclerView>(R.id.recy_filter).adapter) {
            is ShopFilterAdapter -> adapter.datasSource.map { it.sid }
            is ShopWantedAdapter -> adapter.datasSource.map { it.fid }
            else -> error("no list adapter")
        }

    /**
     * The activity's simple class name names the wait in the timeout message.
     */
    private fun waitFor(a: Activity, cond: () -> Boolean) = TestSupport.waitFor(a.javaClass.simpleName, cond = cond)

    /**
     * Sets are compared, so row order and duplicates are ignored here; the paging tests check
     * duplicates themselves.
     */
    private fun waitRows(a: Activity, vararg ids: String) = waitFor(a) { rows(a).toSet() == ids.toSet() }

    /** Text typed into the search box, then the keyboard's search key. */
    private fun search(a: Activity, text: String) {
        val box = a.findViewById<EditText>(R.id.et_seach)
        box.setText(text)
        // The search action is sent straight to the EditText, so no soft keyboard is needed for
        // the screen's editor listener to run.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** Opens a filter tab's drop-down and taps the row [label]. */
    private fun pick(a: Activity, tab: Int, label: String) {
        a.findViewById<View>(tab).performClick()
        // The drop-down is the application's most recent popup window, so the tab click must come
        // first.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recy_area)
        // The options may be filled after the popup opens; waiting for more than one row keeps the
        // label search from running on an unfilled list.
        waitFor(a) { list.adapter!!.itemCount > 1 }
        // A popup's content is not laid out here; a fixed tall measure and layout make the
        // RecyclerView create a child for each row so the label can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        // first throws when no row carries the label, which fails the test.
        val row = (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text.toString() == label }
        row.performClick()
        // Advances the main looper's clock by 300 ms so work posted by the row's click runs before
        // the caller waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** Scrolls the list to its end and pulls it up, as a finger does for more. */
    private fun pullUp(a: Activity, listId: Int, refreshId: Int) {
        val list = a.findViewById<RecyclerView>(listId)
        // an earlier load's finishLoadMore(2000) runs out first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Scrolling to the last row may itself start the next page, which the check below catches.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val refresh = a.findViewById<SmartRefreshLayout>(refreshId)
        if (refresh.isLoading) return // reaching the end already asked for the next page
        // All four events share one timestamp and x; y falls from 400 to 100, a 300-pixel upward
        // drag that the layout reads as a pull for more.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        // Runs what the released drag posted, such as the next page's request.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Five more shops for transfer in Beijing's Chaoyang district, published by a member. */
    private fun publishShops(n: Int) {
        // Publishing needs a logged-in member; the token stored by loginAs also stays for the
        // screens opened afterwards.
        TestSupport.loginAs("13800138000")
        repeat(n) {
            // Only title and address vary with the index; the district, state and rent are the
            // same, so each publish adds one Chaoyang transfer shop.
            val form = mutableMapOf("state" to "0", "title" to "测试铺$it", "category_path" to "1,11",
                "area_path" to "110000,110100,110105", "area_path_name" to "北京市-北京市-朝阳区", "address" to "朝阳路${it}号",
                "lat" to "39.92", "lng" to "116.45", "transfer_money" to "10", "rent" to "10000", "square" to "50",
                "assort" to "水", "shop_type" to "临街旺铺", "note" to "测试")
            // Each publish waits for its answer and fails unless code is 1, with the server's msg
            // as the failure text.
            val answer = TestSupport.await(RetrofitClient.getApiService().releaseShop(form))
            assertEquals(answer.msg, 1, answer.code)
        }
    }
}
