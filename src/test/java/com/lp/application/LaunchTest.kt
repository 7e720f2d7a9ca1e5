/*
 * Tests cover the start of the app. The Application is a BuglyApplication, and starting it queues
 * MyIntentService, which fills Constant.AREA_LIST from area.json. The tests also cover
 * LaunchActivity's privacy dialog: agreeing only counts once its box is checked, and then
 * SpUtils.isFirst becomes false, so the next launch finishes at once and starts MainActivity.
 * Disagreeing finishes the launch screen and leaves isFirst true, so the dialog appears again on
 * the next launch.
 */
package com.lp.application

import android.widget.Button
import android.widget.CheckBox
import com.lp.application.base.Constant
import com.lp.application.services.MyIntentService
import com.lp.application.uis.activitys.LaunchActivity
import com.lp.application.utils.SpUtils
import com.lp.application.views.PrivacyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Application start, launch and privacy. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun setUp() = TestSupport.freshState()

    @Test
    fun appStartRunsAreaServiceThatLoadsProvinces() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BuglyApplication)
        // The shadow only records the started service, so the test creates it and starts it by
        // hand below.
        val started = shadowOf(app).nextStartedService
        assertEquals(MyIntentService::class.java.name, started.component!!.className)

        // The list is cleared first, so the wait can only succeed if this run of the service
        // filled it.
        Constant.AREA_LIST.clear()
        Robolectric.buildService(MyIntentService::class.java, started).create().startCommand(0, 1)
        TestSupport.waitFor("area.json") { Constant.AREA_LIST.isNotEmpty() }
        val beijing = Constant.AREA_LIST.first { it.label == "北京市" }
        assertEquals("110000", beijing.id)
        // The Beijing province entry must carry id 110000 and a non-empty list of children.
        assertTrue(beijing.child.isNotEmpty())
    }

    @Test
    fun firstStartAgreesToPrivacyThenGoesStraightToMain() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val dialog = launch.supportFragmentManager.findFragmentByTag("privacy") as PrivacyDialog
        val view = dialog.requireView()
        view.findViewById<Button>(R.id.btn_agree_privacy).performClick()
        assertTrue("unchecked box: agreeing does nothing", SpUtils.isFirst())
        view.findViewById<CheckBox>(R.id.cb).isChecked = true
        view.findViewById<Button>(R.id.btn_agree_privacy).performClick()
        assertFalse(SpUtils.isFirst())

        // With isFirst now false, a new launch skips the dialog, starts MainActivity and finishes.
        val again = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertTrue(again.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun disagreeingExitsAndAsksAgainNextTime() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val dialog = launch.supportFragmentManager.findFragmentByTag("privacy") as PrivacyDialog
        dialog.requireView().findViewById<android.view.View>(R.id.tv_not_argee).performClick()
        assertTrue(launch.isFinishing)
        assertTrue(SpUtils.isFirst())
        assertNotNull(Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            .supportFragmentManager.findFragmentByTag("privacy"))
    }
}
