/*
 * Tests drive MainActivity and its bottom navigation. The home and manage tabs are hidden and
 * shown rather than replaced, so each keeps its view. The device position comes from the
 * lp.location property, either set directly or through locatedIn. The home and manage sections
 * then load asynchronously, and the tests wait for them. holders reads view holders by adapter
 * position, so tall screen qualifiers are needed for every section to be laid out. pull sends a
 * synthetic drag to trigger a refresh or a load-more. settle idles the looper for a stretch of
 * wall time, which is used when a test asserts that nothing changes.
 */
package com.lp.application

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lp.application.adapters.tabHomeAdapters.HomeDataAdapter
import com.lp.application.adapters.tabHomeAdapters.HomeGuessAdapter
import com.lp.application.adapters.tabHomeAdapters.HomeMarqueeAdapter
import com.lp.application.adapters.tabHomeAdapters.HomeShopGridAdapter
import com.lp.application.adapters.tabHomeAdapters.HomeSucceedCaseAdapter
import com.lp.application.adapters.tabHomeAdapters.HomeVipGridAdapter
import com.lp.application.adapters.tabHomeAdapters.VlayoutBannerAdapter
import com.lp.application.adapters.tabHomeAdapters.VlayoutTitleAdapter
import com.lp.application.adapters.tabManageAdapters.BottomListAdapter
import com.lp.application.adapters.tabManageAdapters.TablayoutAdapter
import com.lp.application.bean.LocationBean
import com.lp.application.uis.activitys.details.WebViewActivity
import com.lp.application.uis.activitys.shop.SuccessCaseActivity
import com.lp.application.uis.fragments.TabHomeFragment
import com.lp.application.uis.fragments.TabManageFragment
import com.lp.application.utils.SpUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** MainActivity, the home tab, the manage tab, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class MainTabsTest {

    /**
     * The arguments are province, full name, latitude, longitude, parent id and id, in the order
     * SpUtils' defaults are read back elsewhere.
     */
    private val shanghai = LocationBean("上海市", "上海市", "31.2304", "121.4737", "310000", "310100")

    @Before
    fun setUp() = TestSupport.freshState()

    @Test
    fun mainFetchesTokenSavesLocatedCitySwitchesTabsAndExitsOnSecondBack() {
        // Being located in Beijing, an open city, must replace the stored Shanghai with Beijing's
        // id 110100.
        SpUtils.saveLocationEntity(shanghai) // the stored city differs from the fix (Beijing)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity gets a token for the device by itself, before any login.
        TestSupport.waitFor("device token") { SpUtils.getToken().isNotEmpty() }

        val home = main.supportFragmentManager.fragments.filterIsInstance<TabHomeFragment>().single()
        val city = home.requireView().findViewById<TextView>(R.id.tv_home_city)
        TestSupport.waitFor("located city on the home tab") { city.text == "北京市" }
        assertEquals("110100", SpUtils.getLocationEntity()!!.id)

        // The view is kept so the test can prove that switching back shows the same view, rather
        // than one rebuilt by replacing the fragment.
        val homeView = home.requireView()
        main.findViewById<View>(R.id.secondFragment).performClick()
        TestSupport.waitFor("manage tab") { main.supportFragmentManager.fragments.any { it is TabManageFragment } }
        val manage = main.supportFragmentManager.fragments.filterIsInstance<TabManageFragment>().single()
        assertTrue(home.isHidden)
        main.findViewById<View>(R.id.firstFragment).performClick()
        TestSupport.waitFor("home shown again") { !home.isHidden }
        assertTrue(manage.isHidden)
        assertSame(homeView, home.requireView())
        assertEquals(R.id.firstFragment, main.findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId)

        // The first back press only shows a toast. A second press right after it finishes the
        // activity.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }

    @Test
    fun aRestartedMainShowsTheHomeTabAlone() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.secondFragment).performClick()
        // The looper is idled so the tab switch is committed before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle()
        val main = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Restored fragments are filtered by type, and only the home tab may be left visible after
        // the restart.
        val shown = main.supportFragmentManager.fragments.filter { it is TabHomeFragment || it is TabManageFragment }.filter { !it.isHidden }
        assertEquals(listOf(TabHomeFragment::class.java), shown.map { it.javaClass })
    }

    @Test
    @Config(qualifiers = "h3000dp") // tall enough for every home section to be laid out
    fun homeTabShowsSeededSectionsOpensListsAndReloadsOnPull() {
        locatedIn("保定市") // not an open city: the stored Beijing stays
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<TabHomeFragment>().single()
        val recy = home.requireView().findViewById<RecyclerView>(R.id.recy)
        // This waits until every home section has bound its data: three banner images, the marquee
        // line, the figures, eight VIP cells, six success cases and the first guessed listing.
        TestSupport.waitFor("every home section") {
            holders<VlayoutBannerAdapter.BannerViewHolder>(recy).singleOrNull()?.banner?.images?.size == 3 &&
                holders<HomeMarqueeAdapter.MarqueeViewHolder>(recy).single().tvMarquee.text == "赵先生成功转让了国贸火锅店  139****5621" &&
                holders<HomeDataAdapter.DatasViewHolder>(recy).single().tv2.text.startsWith("12套") &&
                holders<HomeVipGridAdapter.VipGridViewHolder>(recy).size == 8 &&
                holders<HomeSucceedCaseAdapter.CaseViewHolder>(recy).single().recy.adapter?.itemCount == 6 &&
                holders<HomeGuessAdapter.GuessViewHolder>(recy).firstOrNull()?.tvTitle?.text == "国贸商圈火锅店整体转让"
        }
        val data = holders<HomeDataAdapter.DatasViewHolder>(recy).single()
        assertTrue(data.tv1.text.startsWith("7套") && data.tv3.text.startsWith("6人"))
        assertEquals("1对1资源匹配", holders<HomeVipGridAdapter.VipGridViewHolder>(recy)[0].tv.text)

        val grid = holders<HomeShopGridAdapter.GridViewHolder>(recy)
        // Each grid cell and each of the three figures is clicked in turn. The started intent is
        // built into its activity, which must not finish at once, and is summed up as the class
        // name and the state extra.
        val opened = (grid.map { it.view } + listOf(data.tv1, data.tv2, data.tv3)).map {
            it.performClick()
            val i = shadowOf(main).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val list = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
            assertFalse(i.component!!.className, list.isFinishing)
            i.component!!.shortClassName.substringAfterLast('.') + ":" + i.getStringExtra("state")
        }
        // Trace: the three grid cells give Transfer 0, Transfer 1 and Wanted 2. The figures tv1,
        // tv2 and tv3 give Newest with no state, Transfer 1 and Wanted 2.
        assertEquals(listOf("ShopTransferActivity:0", "ShopTransferActivity:1", "ShopWantedActivity:2",
            "ShopNewestActivity:null", "ShopTransferActivity:1", "ShopWantedActivity:2"), opened)
        holders<VlayoutTitleAdapter.TitleViewHolder>(recy).single { it.tvTitle.text == "成功案例" }.tvMore.performClick()
        assertEquals(SuccessCaseActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        SpUtils.saveLocationEntity(shanghai) // stored without notice: only a reload shows it
        // Pulling down 400 px reloads the sections using the stored city. The city label is not
        // part of that reload, so it still reads 北京市.
        pull(home.requireView().findViewById(R.id.refreshLayout), 400f)
        TestSupport.waitFor("Shanghai's figures and guesses") {
            holders<HomeDataAdapter.DatasViewHolder>(recy).single().tv2.text.startsWith("4套") &&
                holders<HomeGuessAdapter.GuessViewHolder>(recy).firstOrNull()?.tvTitle?.text == "南京东路步行街甜品店转让"
        }
        assertEquals("北京市", home.requireView().findViewById<TextView>(R.id.tv_home_city).text)
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun manageTabShowsBannerTabsArticlesAndOpensOne() {
        val (main, manage) = openManageTab()
        val recy = manage.requireView().findViewById<RecyclerView>(R.id.recy_manage)
        TestSupport.waitFor("banner and recommended articles") {
            holders<VlayoutBannerAdapter.BannerViewHolder>(recy).singleOrNull()?.banner?.images?.size == 2 &&
                articles(recy) == listOf("餐饮店控制成本的三个方法", "开店选址的五个关键指标", "店铺转让前必须确认的合同条款")
        }
        val tabs = holders<TablayoutAdapter.TablayoutVh>(recy).single().tablayout
        assertEquals(listOf("推荐", "选址", "转店", "经营"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // The private listAdapter is read by reflection so that an observer can be attached to it.
        val list = TabManageFragment::class.java.getDeclaredField("listAdapter").apply { isAccessible = true }.get(manage) as BottomListAdapter
        val shown = mutableListOf<List<String>>()
        // Only onChanged is recorded, so each entry is one full refresh of the list and its titles
        // at that moment.
        list.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { shown += list.getDatas().map { it.title } }
        })
        tabs.getTabAt(1)!!.view.performClick() // 选址, left before its answer: only 转店's is shown
        tabs.getTabAt(2)!!.view.performClick()
        val transfer = listOf("店铺转让前必须确认的合同条款", "转让费如何评估才合理", "空铺转让与带营业转让的区别")
        TestSupport.waitFor("转店 articles") { articles(recy) == transfer }
        // Exactly one full refresh happened, holding the 转店 list. So 选址's answer, which arrived
        // after its tab was left, never reached the adapter.
        assertEquals(listOf(transfer), shown)

        holders<BottomListAdapter.BottomListVh>(recy)[1].parent.performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The second article row opens the article page with id 4004 and from "article".
        assertEquals("4004" to "article", intent.getStringExtra("id") to intent.getStringExtra("from"))
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("百科详情", page.findViewById<TextView>(R.id.tv_toolbar_title).text)
        val web = shadowOf(page.findViewById<WebView>(R.id.webview))
        // The page is filled through loadDataWithBaseURL, and the WebView's shadow keeps the data
        // of the last such call.
        TestSupport.waitFor("article content") { web.lastLoadDataWithBaseURL?.data?.contains("转让费一般由装修残值") == true }
    }

    @Test
    fun openCityIsMatchedByFullNameNotProvince() {
        SpUtils.saveLocationEntity(shanghai)
        // 广东省 holds open cities (广州市, 深圳市), but 东莞市 is none of them: nothing is saved.
        System.setProperty("lp.location", "23.02,113.75,广东省,东莞市,南城区,鸿福路")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Nothing is expected to change here, so there is nothing to wait for. The looper is run
        // for two seconds of wall time instead.
        settle(2000)
        assertEquals("310100", SpUtils.getLocationEntity()!!.id)
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun articlePagingStopsAtTheCountUntilARefresh() {
        val (_, manage) = openManageTab()
        val recy = manage.requireView().findViewById<RecyclerView>(R.id.recy_manage)
        val refresh = manage.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_manage)
        TestSupport.waitFor("recommended articles") { articles(recy).size == 3 }

        // Three of three articles are shown, so pulling up marks no more data instead of asking
        // for page 2.
        pull(refresh, -400f) // 3 shown of 3: no page 2
        assertTrue(refresh.isNoMoreData)
        pull(refresh, -400f)
        // Once no more data is marked, a further pull up does not start loading.
        assertFalse(refresh.isLoading)
        pull(refresh, 400f) // page 1 again, and paging may go on
        // Pulling down asks for page 1 again and clears the no-more-data mark.
        assertFalse(refresh.isNoMoreData)
        settle(1000)
        assertEquals(3, articles(recy).size)
        // The fake clock is moved forward so the refresh header finishes closing before the next
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000)) // the refresh indicator closes
        pull(refresh, -400f)
        assertTrue(refresh.isNoMoreData)
    }

    /** Sets the location stand-in's fix to [city] in Hebei. */
    private fun locatedIn(city: String) = System.setProperty("lp.location", "38.87,115.46,河北省,$city,竞秀区,朝阳北大街")

    private fun articles(recy: RecyclerView) = holders<BottomListAdapter.BottomListVh>(recy).map { it.tvTitle.text.toString() }

    /** Runs the main looper for [ms] of wall time, for answers that must not change anything. */
    private fun settle(ms: Long) {
        // Answers arrive in real time, not on the looper's fake clock. So the loop idles the
        // looper repeatedly until the wall-clock deadline passes, sleeping 20 ms between rounds.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The view holders of type [T] laid out in [recy], in adapter order. */
    private inline fun <reified T> holders(recy: RecyclerView): List<T> =
        (0 until (recy.adapter?.itemCount ?: 0)).mapNotNull { recy.findViewHolderForAdapterPosition(it) as? T }

    /** A finger drag of [dy] px (down: refresh, up: load more) across [layout]. */
    private fun pull(layout: View, dy: Float) {
        // Every event uses the same down time and event time t.
        val t = SystemClock.uptimeMillis()
        val y = layout.height / 2f
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y + dy / 2,
            MotionEvent.ACTION_MOVE to y + dy, MotionEvent.ACTION_UP to y + dy)) {
            // The drag starts at the centre of the layout, moves half of dy and then all of it,
            // and lifts at the end. For example, on a view 800 px tall with dy 400, y goes 400,
            // 600, 800 and lifts at 800. A negative dy drags upward.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, layout.width / 2f, at, 0))
        }
    }

    /** MainActivity, located outside the open cities, on its manage tab. */
    private fun openManageTab(): Pair<MainActivity, TabManageFragment> {
        // Baoding is not an open city, so the stored city stays as it was when the manage tab
        // loads.
        locatedIn("保定市")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.secondFragment).performClick()
        TestSupport.waitFor("manage tab") { main.supportFragmentManager.fragments.any { it is TabManageFragment } }
        val manage = main.supportFragmentManager.fragments.filterIsInstance<TabManageFragment>().single()
        return main to manage
    }
}
