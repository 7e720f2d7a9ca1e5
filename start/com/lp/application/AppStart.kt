/*
 * Drives the app headlessly through its first run in one test. Each step that starts work is
 * followed by settle(), so answers from other threads are handled on the main looper before show()
 * captures the screen. show() lays out a root at the configured display size and renders it to a
 * PNG under screens. It then prints that root's visible text, which collect() gathers depth first.
 * The steps depend on each other: MainActivity is built from the Intent recorded when the last
 * launch page is clicked.
 */
package com.lp.application

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lp.application.uis.activitys.LaunchActivity
import com.lp.application.utils.SpUtils
import com.lp.application.views.PrivacyDialog
import com.lp.stub.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start (README: mvn -B test -Pstart). Robolectric is the app's host: it creates BuglyApplication from
 * the manifest (Tinker hands the lifecycle to MyApp), then this launches LaunchActivity as Android would,
 * agrees to the privacy dialog, taps the last launch page, reaches MainActivity and visits its five tabs,
 * against the stand-in backend. Each screen goes to target/screens/ as a PNG and its visible text to the console.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    private val screens = File("target/screens").apply { mkdirs() }

    @Test
    fun start() {
        println("backend: " + StubServer.start())
        // Device values are set before LaunchActivity exists, so code that reads them during setup
        // finds them.
        TestHost.device()
        SpUtils.setFirst(true)

        // setup() runs create, start, postCreate, resume and visible, so the activity is on screen
        // before the dialog is looked up.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        settle()
        // The cast throws if no fragment has this tag, which ends the run at this step.
        val privacy = launch.supportFragmentManager.findFragmentByTag("privacy") as PrivacyDialog
        // A dialog draws in its own window, so its decor view is captured rather than the
        // activity's.
        show("01-privacy", privacy.dialog!!.window!!.decorView)
        // The box is ticked before the agree button is clicked, so the click sees it checked.
        privacy.requireView().findViewById<CheckBox>(R.id.cb).isChecked = true
        privacy.requireView().findViewById<View>(R.id.btn_agree_privacy).performClick()
        settle()

        val pager = launch.findViewById<ViewPager2>(R.id.vp_launch)
        // Passing false jumps straight to the third page (index 2), with no scroll animation left
        // for the looper to run.
        pager.setCurrentItem(2, false)
        settle()
        show("02-launch", launch.window.decorView)
        // ViewPager2 keeps its pages in an inner RecyclerView, which is its first child. The
        // holder at position 2 exists only because the jump and settle above laid it out.
        val pages = pager.getChildAt(0) as RecyclerView
        (pages.findViewHolderForAdapterPosition(2)!!.itemView as ImageView).performClick()
        // Robolectric records the Intent instead of starting the activity; it is read here and
        // handed to the next builder.
        val toMain = shadowOf(launch).nextStartedActivity

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        val bottom = main.findViewById<BottomNavigationView>(R.id.bottomView)
        val tabs = listOf(R.id.firstFragment to "home", R.id.secondFragment to "manage", R.id.threeFragment to "release",
            R.id.fourFragment to "message", R.id.fiveFragment to "center")
        // Index i gives the prefixes 03 to 07, so i=0 gives "03-home" and i=4 gives "07-center".
        // These sort after 01 and 02 in visiting order.
        tabs.forEachIndexed { i, (id, name) ->
            bottom.selectedItemId = id
            settle()
            show("0${i + 3}-$name", main.window.decorView)
        }
    }

    /** Lets the backend's answers arrive and the main looper handle them. */
    private fun settle() {
        // 40 rounds of 50 ms give about two seconds. idle() only runs tasks already queued, and
        // the sleeps let other threads post more.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun show(name: String, root: View) {
        val metrics = root.resources.displayMetrics
        // EXACTLY forces the @Config size, 360x640 dp at xhdpi (2x), which is 720x1280 px,
        // whatever the root's layout params ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        // draw needs the bounds that layout sets after measure.
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless and ignores the quality of 100; use closes the stream even if compress
        // throws.
        FileOutputStream(File(screens, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = ArrayList<String>()
        collect(root, texts)
        println("== $name: " + texts.joinToString(" | "))
    }

    private fun collect(view: View, out: MutableList<String>) {
        // isShown is false when this view or any ancestor is not visible or not attached, so the
        // whole subtree is skipped.
        if (!view.isShown) return
        // Blank texts are dropped and line breaks flattened, so "  Hi\nthere " is added as "Hi
        // there".
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString().trim().replace('\n', ' '))
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
