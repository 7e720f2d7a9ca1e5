/*
 * Exercises MyReleaseActivity, whose ReleaseFragment tabs are picked by their state field: "0" for
 * transfers, "1" for rentals and "2" for wanted listings, as these tests use them. Each test logs
 * in and builds the screen through myReleases, which records the controller so tearDown can
 * destroy it. It then finds rows by title and taps buttons in them. Rows are found by measuring
 * and laying out the RecyclerView by hand. Taps go through TestSupport.tap followed by idling the
 * main looper. Backend state is checked by awaiting the ReleaseViewModel's calls directly.
 */
package com.lp.application

import android.app.Dialog
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lp.application.adapters.releaseAdapters.MyReleaseAdapter
import com.lp.application.adapters.releaseAdapters.SelectPicAdapter
import com.lp.application.uis.activitys.details.ShopTransferDetailsActivity
import com.lp.application.uis.activitys.details.ShopWantedDetailsActivity
import com.lp.application.uis.activitys.release.MyReleaseActivity
import com.lp.application.uis.activitys.release.ReleaseFeedbackActivity
import com.lp.application.uis.activitys.release.ReleaseShopFindActivity
import com.lp.application.uis.activitys.release.ReleaseShopTransferActivity
import com.lp.application.uis.activitys.vip.VipActivity
import com.lp.application.uis.fragments.ReleaseFragment
import com.lp.application.views.MyStepLayout
import com.lp.application.vm.ReleaseViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** MyReleaseActivity + ReleaseFragment, the edits of both listing forms from there, ReleaseFeedbackActivity. */
@RunWith(RobolectricTestRunner::class)
class MyReleaseTest {

    /**
     * Used outside any screen, only to call the backend for seeding and for checks after the UI
     * has acted.
     */
    private val vm = ReleaseViewModel()
    /**
     * Every screen myReleases builds, kept so tearDown can pause, stop and destroy each one.
     */
    private val screens = ArrayList<ActivityController<MyReleaseActivity>>()

    /**
     * Each test starts from fresh backend and login state, since these tests delete, edit and add
     * listings.
     */
    @Before
    fun setUp() = TestSupport.freshState()

    /** Its fragments hear the shared bus (NOTIFY_MY_RELEASE_LIST): closed, as the user would, before the next test. */
    @After
    fun tearDown() = screens.forEach { it.pause().stop().destroy() }

    @Test
    fun eachStateListsMyListingsAndTheirButtonsWork() {
        TestSupport.loginAs("13800138000")
        TestSupport.payMeal("13800138000", "201") // a member may set a top
        // eleven rentals: two pages
        repeat(10) { assertEquals(1, TestSupport.await(vm.releaseShop(rental("出租铺$it"))).code) }
        val mine = myReleases(null)
        val transfers = fragment(mine, "0")
        val wanted = fragment(mine, "2")
        val rentals = fragment(mine, "1")
        // The seed gives two transfers and two wanted listings; the rentals tab shows only its
        // first page of 10.
        TestSupport.waitFor("the lists") { listings(transfers).size == 2 && listings(wanted).size == 2 && listings(rentals).size == 10 }
        // Load more is called directly with the fragment's refresh layout rather than through a
        // scroll.
        rentals.onLoadMore(rentals.requireView().findViewById(R.id.refreshLayout))
        TestSupport.waitFor("page 2") { listings(rentals).size == 11 }

        // Taking a listing down changes its title prefix, and row waits for the new text, which
        // shows the row was reloaded.
        tapIn(transfers, "望京SOHO临街餐饮旺铺转让", R.id.tv_release_sold_out)
        row(transfers, "(已下架)望京SOHO临街餐饮旺铺转让")
        assertEquals("下架成功", ShadowToast.getTextOfLatestToast())
        // Putting it back up switches the prefix to the listed state.
        tapIn(transfers, "望京SOHO临街餐饮旺铺转让", R.id.tv_release_go_up)
        row(transfers, "(已上架)望京SOHO临街餐饮旺铺转让")
        // Setting a top works here because the account was made a member above.
        tapIn(rentals, "出租铺9", R.id.tv_release_top)
        // The toast follows an asynchronous call, so it is waited for rather than read at once.
        TestSupport.waitFor("top") { ShadowToast.getTextOfLatestToast() == "置顶成功，置顶时长3天" }
        tapIn(wanted, "求租朝阳区80-150平餐饮铺", R.id.tv_release_sold_out)
        row(wanted, "(已下架)求租朝阳区80-150平餐饮铺")

        tapIn(transfers, "中关村写字楼配套便利店转让", R.id.tv_del_release)
        // Deleting the second transfer leaves one row, and the backend count for state "0" agrees.
        TestSupport.waitFor("deleted") { listings(transfers).size == 1 }
        assertEquals(1, TestSupport.await(vm.getReleaseShopList(1, "0")).data!!.count)

        // edit and feedback: below; details
        tapIn(transfers, "望京SOHO临街餐饮旺铺转让", R.id.root_view)
        // Tapping a transfer row opens its details with sid 1001, while a wanted row opens with
        // fid 2001.
        assertEquals("1001", opened(mine, ShopTransferDetailsActivity::class.java).getStringExtra("sid"))
        tapIn(wanted, "求租朝阳区80-150平餐饮铺", R.id.root_view)
        assertEquals("2001", opened(mine, ShopWantedDetailsActivity::class.java).getStringExtra("fid"))
    }

    @Test
    fun topWithoutVipOpensTheVipDialog() {
        // This account is not made a member in this test, so the top button must refuse.
        val mine = myReleases("13900139000")
        tapIn(fragment(mine, "0"), "丰台科技园健身房转让", R.id.tv_release_top)
        // The dialog appears after an asynchronous check, so the test waits for it to show.
        TestSupport.waitFor("VIP dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("开通VIP会员即可使用置顶服务", dialog.findViewById<TextView>(R.id.tv_vip_dialog_content).text.toString())
        // The dialog's open button must lead to VipActivity.
        tap(dialog.findViewById(R.id.tv_vip_dialog_open))
        opened(mine, VipActivity::class.java)
    }

    /** Deleting one's only listing: the adapter's notices add up to its rows, and the empty row shows. */
    @Test
    fun deletingTheOnlyListingShowsTheEmptyRow() {
        // This account has a single transfer listing, so deleting it empties the tab.
        val transfers = fragment(myReleases("13900139000"), "0")
        row(transfers, "丰台科技园健身房转让")
        val adapter = list(transfers).adapter!!
        var announced = adapter.itemCount // the rows the adapter's notices tell the list it has
        // Each removal notice lowers the announced count, so the check below fails if the notices
        // and the adapter's final itemCount disagree.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { announced -= itemCount }
        })
        tapIn(transfers, "丰台科技园健身房转让", R.id.tv_del_release)
        TestSupport.waitFor("deleted") { listings(transfers).isEmpty() }
        assertEquals(adapter.itemCount, announced)
        // With no listings, the list's only visible row is a TextView holding the empty text.
        assertEquals(listOf("暂无数据"), rows(list(transfers)).map { (it as TextView).text.toString() })
    }

    /** "Edit" opens the filled form; saving it reloads the row it came from (transfer: pictures deleted at the backend). */
    @Test
    fun editsSaveAndTheirRowReloads() {
        val mine = myReleases("13800138000")
        val transfers = fragment(mine, "0")
        tapIn(transfers, "望京SOHO临街餐饮旺铺转让", R.id.tv_release_etit)
        val edit = opened(mine, ReleaseShopTransferActivity::class.java)
        // The edit intent carries the listing's sid and state, plus "Edit" in from, which the form
        // uses to load the existing listing.
        assertEquals(listOf("1001", "0", "Edit"), listOf("sid", "state", "from").map { edit.getStringExtra(it) })
        // The form is built from the very intent the row started.
        val form = Robolectric.buildActivity(ReleaseShopTransferActivity::class.java, edit).setup().get()
        val title = form.findViewById<EditText>(R.id.et_release_title)
        // The fields fill after the listing loads, so the title is waited for.
        TestSupport.waitFor("the listing") { title.text.toString() == "望京SOHO临街餐饮旺铺转让" }
        val pics = form.findViewById<RecyclerView>(R.id.recy_pic)
        // The picture list has four visible rows before anything is deleted.
        assertEquals(4, rows(pics).size)
        tap(rows(pics)[0].findViewById(R.id.iv_del_pic))
        // The deletion is confirmed once the adapter's list drops to 3.
        TestSupport.waitFor("picture deleted") { (pics.adapter as SelectPicAdapter).lists.size == 3 }
        title.setText("望京SOHO餐饮旺铺急转")
        tap(form.findViewById(R.id.btn_submit_release))
        TestSupport.waitFor("saved") { form.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // After saving, the transfer row shows the new title with its listed prefix.
        row(transfers, "(已上架)望京SOHO餐饮旺铺急转")
        // The backend then holds 2 images for listing 1001.
        assertEquals(2, TestSupport.await(vm.getEditDetails("1001", "0")).data!!.img_all.size)

        val wanted = fragment(mine, "2")
        tapIn(wanted, "求租朝阳区80-150平餐饮铺", R.id.tv_release_etit)
        val find = Robolectric.buildActivity(ReleaseShopFindActivity::class.java, opened(mine, ReleaseShopFindActivity::class.java)).setup().get()
        // The wanted form opens with the region it was saved with.
        assertEquals("朝阳区", find.findViewById<TextView>(R.id.tv_release_region).text.toString())
        find.findViewById<EditText>(R.id.et_release_find_title).setText("求租朝阳区餐饮铺")
        tap(find.findViewById(R.id.btn_submit_find_relese))
        TestSupport.waitFor("saved") { find.isFinishing }
        row(wanted, "求租朝阳区餐饮铺")
        val saved = TestSupport.await(vm.getSingleDatas("2001", "2")).data!!.list[0]
        // The fields left alone keep their saved values after the title-only edit: square 50 to
        // 150 and rent 10000 to 30000.
        assertEquals(listOf("50", "150", "10000", "30000"), listOf(saved.square_min, saved.square_max, saved.rent_min, saved.rent_max))
    }

    /** The history as MyStepLayout draws it; a blank note is refused; a note is sent and the history reloads. */
    @Test
    fun feedbackIsSubmittedAndTheHistoryRedrawn() {
        val mine = myReleases("13800138000")
        tapIn(fragment(mine, "0"), "望京SOHO临街餐饮旺铺转让", R.id.tv_release_feedback)
        val feedback = Robolectric.buildActivity(ReleaseFeedbackActivity::class.java, opened(mine, ReleaseFeedbackActivity::class.java)).setup().get()
        val steps = feedback.findViewById<MyStepLayout>(R.id.stepView)
        // With no feedback sent yet, the history view is GONE.
        TestSupport.waitFor("no history yet") { steps.visibility == View.GONE }

        val note = feedback.findViewById<EditText>(R.id.et_release_feedback)
        // A note of only a space counts as blank and is refused with a toast.
        note.setText(" ")
        tap(feedback.findViewById(R.id.tv_submit_feedback))
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast())
        note.setText("已和接手方谈妥")
        // The chosen option's label is drawn in the history after the header line, before the
        // note.
        feedback.findViewById<RadioButton>(R.id.rb2).isChecked = true
        tap(feedback.findViewById(R.id.tv_submit_feedback))
        // The history reloads after a successful send and the view becomes VISIBLE.
        TestSupport.waitFor("history") { steps.visibility == View.VISIBLE }
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast())

        val drawn = ArrayList<String>()
        // A Canvas that only records each string drawn, so the drawn texts can be compared in
        // order.
        steps.draw(object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn.add(text) }
        })
        assertEquals(listOf("全部反馈", "已转让成功", "已和接手方谈妥"), drawn.take(3))
        // Four strings are drawn in all, one more after the three checked.
        assertEquals(4, drawn.size)
    }

    /**
     * Form fields for one rental listing with state "1", matching the rentals tab.
     */
    private fun rental(title: String) = mapOf("state" to "1", "title" to title, "category_path" to "2,21", "area_path" to "110000,110100",
        "area_path_name" to "北京市-北京市", "address" to "王府井", "lat" to "39.9", "lng" to "116.4", "rent" to "6000",
        "square" to "30", "assort" to "水", "shop_type" to "社区底商", "note" to "出租")

    /**
     * Passing null keeps whoever is already logged in.
     */
    private fun myReleases(mobile: String?): MyReleaseActivity {
        mobile?.let { TestSupport.loginAs(it) }
        return Robolectric.buildActivity(MyReleaseActivity::class.java).setup().also { screens.add(it) }.get()
    }

    /** The screen [activity] opened last, which must be [screen]. */
    private fun opened(activity: MyReleaseActivity, screen: Class<*>): android.content.Intent =
        shadowOf(activity).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }

    /**
     * Fragments are matched by their state field, not by tab position.
     */
    private fun fragment(activity: MyReleaseActivity, state: String) =
        activity.supportFragmentManager.fragments.filterIsInstance<ReleaseFragment>().first { it.state == state }

    private fun list(fragment: ReleaseFragment) = fragment.requireView().findViewById<RecyclerView>(R.id.recy_refresh)
    private fun listings(fragment: ReleaseFragment) = (list(fragment).adapter as MyReleaseAdapter).getDatasSouce()

    /** The row whose title holds [title], once it is shown. */
    private fun row(fragment: ReleaseFragment, title: String): View {
        // The ?. lets rows without a title view, such as the empty row, be skipped.
        val find = { rows(list(fragment)).firstOrNull { it.findViewById<TextView>(R.id.tv_release_title)?.text?.contains(title) == true } }
        TestSupport.waitFor(title) { find() != null }
        return find()!!
    }

    private fun tapIn(fragment: ReleaseFragment, title: String, button: Int) = tap(row(fragment, title).findViewById(button))

    /** A tap (FastClickUtils would drop taps made in a row). */
    private fun tap(view: View) {
        TestSupport.tap(view)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The list's rows, laid out now. */
    private fun rows(list: RecyclerView): List<View> {
        // Layout is done by hand: 1080 wide exactly and up to 20000 tall, so every row of these
        // short lists is laid out at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        // Only visible children count, so hidden rows are left out.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
    }
}
