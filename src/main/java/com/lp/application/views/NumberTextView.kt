/*
 * Renders a count as a red circular badge. Zero and negative counts hide the view with INVISIBLE,
 * which keeps its layout space. Counts of 1 to 9 get a 12dp square, 10 to 99 a badge 18dp wide,
 * and 100 or more display "99+". Text color, size, centring and background are reapplied each time
 * the badge is shown.
 */
package com.lp.application.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.lp.application.R
import com.lp.application.utils.MyScreenUtils

class NumberTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun setNumber(count: Int) {
        if (count <= 0) {
            visibility = View.INVISIBLE
        } else {
            visibility = View.VISIBLE
            if (count < 10) {
                setWidth(MyScreenUtils.dp2px(12f))
                setHeight(MyScreenUtils.dp2px(12f))
                text = count.toString()
            } else if (count >= 100) {
                text = "99+"
                setWidth(MyScreenUtils.dp2px(18f))
                setHeight(MyScreenUtils.dp2px(12f))
            } else {
                text = count.toString()
                setWidth(MyScreenUtils.dp2px(18f))
                setHeight(MyScreenUtils.dp2px(12f))
            }
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, R.color.colorFFF))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
            background = ContextCompat.getDrawable(context, R.drawable.shape_cir_red)
        }
    }
}
