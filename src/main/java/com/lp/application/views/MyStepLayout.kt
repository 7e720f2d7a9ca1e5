/*
 * Draws a vertical feedback timeline directly on the canvas. setDataSource stores a fixed header
 * entry followed by the caller's FeedBackBean list, then calls invalidate. onDraw keeps a running
 * baseline y that moves down as text is drawn. For each later entry it draws three text lines, a
 * hollow circle, a short line joining it to the previous circle, and a divider. The final y is
 * passed to listener.setHeight, so the owner can size the view from the drawn content.
 */
package com.lp.application.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.lp.application.R
import com.lp.application.bean.FeedBackBean
import com.lp.application.utils.MyScreenUtils

class MyStepLayout(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Once setDataSource has run, index 0 is always the synthetic header and never caller data.
     */
    private val lists = arrayListOf<FeedBackBean>()

    private val mPaint = Paint()
    var listener: OnMeasureListener? = null


    init {
        mPaint.isAntiAlias = true
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // As an example, if dp2px(2f) gives 4 and dp2px(10f) gives 20, the radius is 4, circles
        // sit at x=4, and text starts at x=8+20=28.
        val circleRadius = MyScreenUtils.dp2px(2f).toFloat()
        val startCircleOffset = 2f * circleRadius
        val left = startCircleOffset + MyScreenUtils.dp2px(10f).toFloat()

        // drawText treats y as the text baseline, so currentHeight is always the baseline of the
        // next line to draw.
        var currentHeight = MyScreenUtils.dp2px(10f).toFloat()
        val space = MyScreenUtils.dp2px(9.5f).toFloat()

        var temCircleTopY = 0f

        for ((index, bean) in lists.withIndex()) {
            if (index == 0) {
                /**
                 * 第一条描述
                 */
                mPaint.style = Paint.Style.FILL_AND_STROKE
                mPaint.color = ContextCompat.getColor(context, R.color.color2E2)
                mPaint.textSize = MyScreenUtils.dp2px(12f).toFloat()
                canvas?.drawText(bean.shop_status_text, left, currentHeight, mPaint)
                // The header is followed by a gap of 9.5dp below its measured text height.
                currentHeight += getTextHeight(mPaint, bean.shop_status_text) + MyScreenUtils.dp2px(9.5f)

                /**
                 * 描边空心圆
                 */
                mPaint.style = Paint.Style.STROKE

                // temCircleTopY holds the centre y of the previous circle, so the next entry's
                // connector starts there. The header circle uses the header text color.
                temCircleTopY = getTextHeight(mPaint, bean.shop_status_text) / 2f
                canvas?.drawCircle(
                    circleRadius,
                    temCircleTopY,
                    circleRadius,
                    mPaint
                )


            } else {
                /**
                 * reason 描述
                 */
                mPaint.style = Paint.Style.FILL_AND_STROKE
                mPaint.color = ContextCompat.getColor(context, R.color.color9A9)
                mPaint.textSize = MyScreenUtils.dp2px(9f).toFloat()
                canvas?.drawText(bean.shop_status_text, left, currentHeight, mPaint)
                // The status, note and create_time lines are stacked by measured height. The time
                // line does not move currentHeight, so the circle and divider below are placed
                // against the time baseline.
                currentHeight += getTextHeight(mPaint, bean.shop_status_text)
                canvas?.drawText(bean.note, left, currentHeight, mPaint)
                currentHeight += getTextHeight(mPaint, bean.note)
                //时间
                canvas?.drawText(bean.create_time, left, currentHeight, mPaint)
                //圆
                mPaint.style = Paint.Style.STROKE
                mPaint.color = ContextCompat.getColor(context, R.color.color000)
                // The circle centre is 2 radii above the time baseline. With r=4 and baseline 100,
                // the centre is at 96.
                canvas?.drawCircle(
                    circleRadius,
                    currentHeight - startCircleOffset,
                    circleRadius,
                    mPaint
                )
                //左边短线
                mPaint.style = Paint.Style.FILL_AND_STROKE
                mPaint.color = ContextCompat.getColor(context, R.color.colorF2F)
                // The connector runs from 1 radius below the previous centre to 1 radius above the
                // current centre, which is currentHeight-3r. With r=4 and baseline 100, it ends at
                // 88, so it never overlaps a circle.
                canvas?.drawLine(circleRadius,
                    temCircleTopY + circleRadius, circleRadius, currentHeight - 3 * circleRadius, mPaint)
                temCircleTopY = currentHeight - startCircleOffset
                /**
                 * item之间分割线
                 */
                mPaint.style = Paint.Style.FILL_AND_STROKE
                mPaint.color = ContextCompat.getColor(context, R.color.colorF2F)
                // The divider sits one space below the time baseline and spans from the text start
                // to 18dp short of the right edge. Two more spaces are then added before the next
                // entry.
                currentHeight += space
                canvas?.drawLine(
                    left,
                    currentHeight,
                    (width.toFloat() - MyScreenUtils.dp2px(18f).toFloat()),
                    currentHeight,
                    mPaint
                )
                currentHeight += space * 2

            }
        }

        // The reported height includes the trailing gap after the last entry and is sent again on
        // every redraw.
        listener?.setHeight(currentHeight.toInt())
    }


    /**
     * A new list replaces the old one completely, and the header entry is always prepended.
     */
    fun setDataSource(tempList: ArrayList<FeedBackBean>) {
        lists.clear()
        lists.add(FeedBackBean("", "", "全部反馈"))
        lists.addAll(tempList)
        invalidate()
    }


    private fun getTextWidth(paint: Paint, str: String): Int {
        val rect = Rect()
        paint.getTextBounds(str, 0, str.length, rect)
        return rect.width()
    }

    /**
     * The 5px added to the getTextBounds height gives line spacing. Because bounds height is never
     * negative, every line, including an empty string, advances by at least 5px.
     */
    private fun getTextHeight(paint: Paint, str: String): Int {
        val rect=Rect()
        paint.getTextBounds(str,0,str.length,rect)

        return rect.height()+5

    }

    interface OnMeasureListener {
        fun setHeight(height: Int)
    }
}
