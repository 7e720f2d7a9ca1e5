/*
 * Robolectric tests drive the centre tab of MainActivity, first logged out and then through
 * several VIP states set up with TestSupport. Each test builds MainActivity, opens the tab with
 * openCentre, and changes the login or paid meals. It then calls refresh, which pauses and resumes
 * the activity so the tab loads the profile again, and waits for a predicate that identifies the
 * new data. After that it checks texts, icons and visibilities. tap presses a view and pops the
 * next started intent from the activity's shadow, so each check sees only the screen that tap
 * opened, or null. TestSupport.freshState runs before every test, so logins and payments from one
 * test do not carry into the next.
 */
package com.lp.application

import com.lp.application.TestSupport.waitFor
import com.lp.application.TestSupport.await
import com.lp.application.TestSupport.loginAs
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lp.application.http.RetrofitClient
import com.lp.application.uis.activitys.center.*
import com.lp.application.uis.activitys.login.LoginActivity
import com.lp.application.uis.activitys.order.OrderActivity
import com.lp.application.uis.activitys.release.MyReleaseActivity
import com.lp.application.uis.activitys.vip.VipActivity
import com.lp.application.uis.fragments.TabCenterFragment
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The centre tab in MainActivity; its VIP tier branches and the renew rule at seven days. */
@RunWith(RobolectricTestRunner::class)
class CentreTest {

    @Before
    fun setUp() = TestSupport.freshState()

    /**
     * Each centre entry view is paired with the screen it must open when logged in. Both
     * iv_open_vip and tv_my_vip_renew lead to VipActivity. When logged out, every one of these
     * entries must open LoginActivity instead.
     */
    private val entries = listOf(R.id.tv_my_collect to CollectActivity::class.java, R.id.tv_my_history to BrowseActivity::class.java,
        R.id.tv_my_service to ServiceActivity::class.java, R.id.tv_my_gzh to LinkGzhActivity::class.java,
        R.id.tv_my_setting to SettingActivity::class.java, R.id.tv_my_release to MyReleaseActivity::class.java,
        R.id.iv_open_vip to VipActivity::class.java, R.id.tv_my_order to OrderActivity::class.java, R.id.tv_my_vip_renew to VipActivity::class.java)

    @Test
    fun centreShowsProfileFromInfoWhenLoggedInAndSendsEntriesToLoginOtherwise() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val centre = openCentre(main)
        // Logged out, the name slot invites login and all three counters read zero.
        assertEquals(listOf("登录/注册", "0\n我的收藏", "0\n浏览记录", "0\n我的服务"),
            listOf(R.id.tv_login, R.id.tv_my_collect, R.id.tv_my_history, R.id.tv_my_service).map { text(centre, it) })
        // tv_login is added because, logged out, the name slot also leads to the login screen.
        for (id in entries.map { it.first } + R.id.tv_login) assertEquals(LoginActivity::class.java.name, tap(main, centre, id)?.component?.className)
        // The call entry dials whether or not anyone is logged in.
        val dial = tap(main, centre, R.id.tv_my_call)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4000000000", dial.dataString)

        loginAs("13800138000")
        TestSupport.payMeal("13800138000", "201") // gold, 30 days
        // The service count is read from the same info call the tab uses, so the expected text
        // follows the server's figure rather than a fixed number.
        val count = await(RetrofitClient.getApiService().getMyInfor()).data!!.vip.count
        // The name returned by the info call appearing in tv_login is the sign that the reload has
        // finished.
        refresh(main, centre) { text(it, R.id.tv_login) == "张先生" }
        assertEquals(listOf("3\n我的收藏", "3\n浏览记录", "${count.total}\n我的服务"),
            listOf(R.id.tv_my_collect, R.id.tv_my_history, R.id.tv_my_service).map { text(centre, it) })
        assertVip(centre, R.mipmap.me_icon_vip2, renew = View.GONE)
        for ((id, screen) in entries) assertEquals(screen.name, tap(main, centre, id)?.component?.className)
        // Logged in, tapping the name starts nothing, so nextStartedActivity is null.
        assertNull("logged in, the name opens nothing", tap(main, centre, R.id.tv_login))
    }

    @Test
    fun vipTierPicksIconAndRenewShowsAtSevenDaysOrFewer() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val centre = openCentre(main)

        loginAs("13900139000") // not VIP
        refresh(main, centre) { text(it, R.id.tv_login) == "李女士" }
        // A non-VIP user keeps the tier icon, end date and renew link INVISIBLE, which keeps their
        // layout space. Only the open-VIP button shows.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE),
            listOf(R.id.iv_vip_type, R.id.tv_vip_end, R.id.tv_my_vip_renew, R.id.iv_open_vip).map { centre.findViewById<View>(it).visibility })

        loginAs("13700137000")
        TestSupport.payMeal("13700137000", "301", daysAgo = 83) // diamond, 90 days: 7 left
        refresh(main, centre) { text(it, R.id.tv_login) == "王先生" }
        // Worked case: a 90-day diamond meal paid 83 days ago leaves 7 days, which is within the
        // seven-day rule, so renew is VISIBLE with the vip3 icon.
        assertVip(centre, R.mipmap.me_icon_vip3, renew = View.VISIBLE)

        TestSupport.payMeal("13700137000", "101", daysAgo = 22) // silver, 30 days from then: 8 left
        // The name does not change here, so the wait keys on the renew link going GONE. With 8
        // days left the rule no longer holds, and the icon becomes vip1.
        refresh(main, centre) { it.findViewById<View>(R.id.tv_my_vip_renew).visibility == View.GONE }
        assertVip(centre, R.mipmap.me_icon_vip1, renew = View.GONE)
    }

    /**
     * Checks what every VIP tier shares. The tier icon is visible and loaded from the given
     * resource. The end date reads "有效期:" followed by two spaces and a yyyy-MM-dd date. The
     * open-VIP button is GONE, and renew has the expected visibility.
     */
    private fun assertVip(centre: View, icon: Int, renew: Int) {
        val type = centre.findViewById<ImageView>(R.id.iv_vip_type)
        assertEquals(View.VISIBLE, type.visibility)
        // The drawable's shadow records the resource id it was created from, which identifies the
        // tier icon.
        assertEquals(icon, shadowOf(type.drawable).createdFromResId)
        assertTrue(text(centre, R.id.tv_vip_end).matches(Regex("有效期: {2}\\d{4}-\\d{2}-\\d{2}")))
        assertEquals(renew, centre.findViewById<View>(R.id.tv_my_vip_renew).visibility)
        assertEquals(View.GONE, centre.findViewById<View>(R.id.iv_open_vip).visibility)
    }

    /** Selects the centre tab of MainActivity and returns its view. */
    private fun openCentre(main: ActivityController<MainActivity>): View {
        // Setting selectedItemId goes through the navigation listener, as a user's tap on the
        // fifth item would.
        main.get().findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId = R.id.fiveFragment
        // The fragment is added asynchronously, so the test waits until TabCenterFragment exists
        // and has a view.
        waitFor("centre tab") { main.get().supportFragmentManager.fragments.any { it is TabCenterFragment && it.view != null } }
        return main.get().supportFragmentManager.fragments.first { it is TabCenterFragment }.requireView()
    }

    /** Back on MainActivity (as after another screen): the tab reloads /m/info. */
    private fun refresh(main: ActivityController<MainActivity>, centre: View, shown: (View) -> Boolean) {
        // pause then resume replays onResume, which is where the tab reloads. Nothing here
        // confirms that the request went out, so the caller's shown predicate must pick out data
        // that only the reload can bring.
        main.pause().resume()
        waitFor("profile") { shown(centre) }
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Taps [id] long after the last tap (the app ignores taps within a second, wall clock); the screen it opened. */
    private fun tap(main: ActivityController<MainActivity>, centre: View, id: Int): Intent? {
        // TestSupport.tap spaces taps apart, because the app ignores a tap that comes within a
        // second of the previous one.
        TestSupport.tap(centre.findViewById(id))
        return shadowOf(main.get()).nextStartedActivity
    }
}
