package com.lp.application.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * In a full-screen window (the base activity draws under the status bar) adjustResize does not
 * shrink the content when the soft keyboard opens. This fits the content's child to the space
 * above the keyboard, and gives it back its full height when the keyboard closes.
 */
class AndroidBug5497Workaround private constructor(activity: Activity) {

    companion object {
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }

    private val content: FrameLayout = activity.findViewById(android.R.id.content)
    private val childOfContent: View = content.getChildAt(0)
    private var usableHeightPrevious = 0

    init {
        childOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        //可见区域的底部
        val r = Rect()
        childOfContent.getWindowVisibleDisplayFrame(r)
        val usableHeightNow = r.bottom
        if (usableHeightNow <= 0 || usableHeightNow == usableHeightPrevious) return
        val fullHeight = childOfContent.rootView.height
        val params = childOfContent.layoutParams
        // More than a quarter of the window hidden: the keyboard is up.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            val location = IntArray(2)
            content.getLocationInWindow(location)
            params.height = usableHeightNow - location[1]
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        childOfContent.requestLayout()
        usableHeightPrevious = usableHeightNow
    }
}
