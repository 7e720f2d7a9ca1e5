/*
 * Tests cover two screens reached from the home and search flows. In the city picker,
 * LocationActivity lists the open cities, marks the stored one, saves the tapped city to SpUtils
 * and finishes, and the home label then follows. In the search screen, SearchActivity shows hot
 * words, refuses blank input, keeps the newest 15 searches in SpUtils with a repeat moved to the
 * end, and opens ShopTransferActivity. The system property lp.location supplies the located
 * position as latitude, longitude, province, city, district and street. It is set before
 * MainActivity is built. Tall screen qualifiers let every row be laid out, since rows are read
 * from laid-out children.
 */
package com.lp.application

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lp.application.adapters.LocationAdapter
import com.lp.application.uis.activitys.LocationActivity
import com.lp.application.uis.activitys.seach.SearchActivity
import com.lp.application.uis.activitys.shop.ShopTransferActivity
import com.lp.application.uis.fragments.TabHomeFragment
import com.lp.application.utils.SpUtils
import com.lp.application.views.FlexViewGroup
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** LocationActivity and SearchActivity. */
@RunWith(RobolectricTestRunner::class)
class CitySearchTest {

    @Before
    fun setUp() = TestSupport.freshState()

    @Test
    @Config(qualifiers = "h1000dp")
    fun pickedCityIsSavedAnnouncedAndFollowedByTheHomeLabel() {
        // Located in a city that is not open: MainActivity leaves the stored Beijing alone.
        System.setProperty("lp.location", "38.87,115.46,河北省,保定市,竞秀区,朝阳北大街")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<TabHomeFragment>().single()
        val label = home.requireView().findViewById<TextView>(R.id.tv_home_city)
        assertEquals("北京市", label.text)
        label.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val picker = Robolectric.buildActivity(LocationActivity::class.java, intent).setup().get()

        val list = picker.findViewById<RecyclerView>(R.id.recy_open_city)
        // This is a lambda so each call reads the rows laid out at that moment, not a snapshot
        // taken before the list loaded.
        val rows = { (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as LocationAdapter.LocationVh } }
        // Both the open-city list and the located city arrive asynchronously, so the test waits
        // for both together.
        TestSupport.waitFor("open cities and the located one") {
            rows().size == 6 && picker.findViewById<TextView>(R.id.tv_location_city).text == "保定市"
        }
        assertEquals(listOf("北京市", "上海市", "广州市", "深圳市", "杭州市", "成都市"), rows().map { it.tvLocation.text })
        // Only the first row, Beijing, which is the stored city, shows the marker icon.
        assertEquals(listOf(true, false, false, false, false, false), rows().map { it.ivLocation.visibility == View.VISIBLE })

        // Tapping the Shanghai row saves its id 310100 and finishes the picker. The existing home
        // label then changes without the home tab being rebuilt.
        rows()[1].rootView.performClick()
        assertEquals("310100", SpUtils.getLocationEntity()!!.id)
        assertTrue(picker.isFinishing)
        TestSupport.waitFor("home label") { label.text == "上海市" }
    }

    @Test
    @Config(qualifiers = "h1500dp")
    fun searchShowsHotWordsKeepsHistoryAndOpensTheShopList() {
        // Fourteen entries, w1 to w14, are seeded so that the next two searches reach the cap of
        // 15 and then pass it.
        SpUtils.saveSearchHistory(ArrayList((1..14).map { "w$it" }))
        val controller = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val search = controller.get()
        val hot = search.findViewById<FlexViewGroup>(R.id.flexVg)
        TestSupport.waitFor("hot words") { hot.childCount > 0 }
        val words = (0 until hot.childCount).map { (hot.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("火锅", "望京", "奶茶", "便利店", "国贸", "临街", "健身房", "烧烤"), words)

        val input = search.findViewById<EditText>(R.id.et_seach)
        // Input made only of spaces counts as empty: a toast appears and no activity is started.
        input.setText("   ")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(search).nextStartedActivity)

        hot.getChildAt(0).performClick() // 火锅: the 15th entry
        val opened = shadowOf(search).nextStartedActivity
        assertEquals(ShopTransferActivity::class.java.name, opened.component!!.className)
        // A hot word opens the shop list with state "0" and the word as the search text.
        assertEquals("0" to "火锅", opened.getStringExtra("state") to opened.getStringExtra("search"))
        assertFalse(Robolectric.buildActivity(ShopTransferActivity::class.java, opened).setup().get().isFinishing)
        // The surrounding spaces are trimmed, both in the started intent and in the saved history.
        input.setText(" 咖啡 ")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH) // a 16th: the oldest goes
        assertEquals("咖啡", shadowOf(search).nextStartedActivity.getStringExtra("search"))
        input.setText("w9")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH) // a repeat: moved to the newest end
        // Trace: 14 entries plus 火锅 gives 15. Adding 咖啡 gives 16, so w1 is dropped. Searching w9
        // again removes it from the middle and appends it, leaving 15 entries.
        val expected = listOf("w2", "w3", "w4", "w5", "w6", "w7", "w8", "w10", "w11", "w12", "w13", "w14", "火锅", "咖啡", "w9")
        assertEquals(expected, SpUtils.getSearchHistory())

        // The history list is refilled on resume, so pause and resume stand for coming back from
        // the shop list.
        controller.pause().resume() // back from the list
        val history = search.findViewById<RecyclerView>(R.id.recy_serach_history)
        // The test waits until every adapter item has a laid-out row before reading the row texts.
        TestSupport.waitFor("history rows") { history.childCount == history.adapter!!.itemCount }
        assertEquals(expected, (0 until history.childCount).map { (history.getChildAt(it) as TextView).text.toString() })

        val clean = search.findViewById<View>(R.id.tv_clean_history)
        clean.performClick()
        // Clearing empties both the stored history and the adapter at once.
        assertTrue(SpUtils.getSearchHistory().isEmpty())
        assertEquals(0, history.adapter!!.itemCount)
        controller.pause().resume()
        // The clear link's visibility is only updated on resume: with no history it becomes
        // INVISIBLE.
        assertEquals(View.INVISIBLE, clean.visibility)
        input.setText("咖啡")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        controller.pause().resume() // history again: 清空 shows
        // A single new search, followed by a resume, is enough for the clear link to show again.
        assertEquals(View.VISIBLE, clean.visibility)
    }
}
