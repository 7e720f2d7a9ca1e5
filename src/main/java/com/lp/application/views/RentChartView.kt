/*
 * Draws a rent chart frame: grid lines labelled with the yArray values down the left, month labels
 * from xArray along the bottom, and vertical border lines at the left and right edges. Every
 * position is worked out again from the view's current width and height on each onDraw, with fixed
 * dp margins from MyScreenUtils. rentArray values are scaled against the grid and printed to the
 * log.
 */
package com.lp.application.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.lp.application.R
import com.lp.application.utils.MyScreenUtils

class RentChartView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private val mPaint = Paint()
    private val xArray = arrayListOf("6月", "8月", "10月", "12月", "2月", "4月")
    private var yArray=arrayListOf(10000f,7500f,5000f,2500f,0f)
    private  var rentArray=arrayListOf(0.00f,0.00f,0.00f,3955.5f,2637.0f,1190.5714f)

    init {
        mPaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        //x y轴均分
        val partY = height / (yArray.size * 1.0f)
        val startX = MyScreenUtils.dp2px(45f)
        val startY = MyScreenUtils.dp2px(10f)
        val partRight = MyScreenUtils.dp2px(5f)

        mPaint.color = ContextCompat.getColor(context, R.color.colorFF1)
        var lastPosY = 0f
        for (i in yArray.indices) {
            val yHeight = getTextHeight(mPaint, yArray[i].toString()) / 2
            mPaint.textSize = 16f
            canvas?.drawText(yArray[i].toString()+"", 0f, i * partY + partRight + yHeight, mPaint)
            canvas?.drawLine(startX.toFloat(), i * partY + yHeight, width - startY.toFloat(), i * partY + yHeight, mPaint)
            // After the loop this holds the y of the last row, which is the bottom of the vertical
            // borders and the base for ratio.
            lastPosY = i * partY + yHeight
        }

        val points = Path()
        //ratio
        val ratio = lastPosY / 10000f
        // x的部分
        val partX = (width - startX.toFloat()) / (xArray.size - 1)

        //x的值
        for (i in xArray.indices) {
            val xWidth = getTextWidth(mPaint, xArray[i]) / 2f
            val tempPosX = i * (partX - xWidth) + startX
            canvas?.drawText(xArray[i], tempPosX.toFloat(), height.toFloat(), mPaint)
            println("点位置--->$tempPosX--->${rentArray[i]*ratio}")
        }


        //最左边 最右边
        canvas?.drawLine(startX.toFloat(), partRight.toFloat(), startX.toFloat(), lastPosY, mPaint)
        canvas?.drawLine(width - startY.toFloat(), partRight.toFloat(), width - startY.toFloat(), lastPosY, mPaint)
    }


    private fun getTextWidth(paint: Paint, str: String): Int {
        val rect = Rect()
        paint.getTextBounds(str, 0, str.length, rect)
        return rect.width()
    }

    fun getTextHeight(paint: Paint, str: String): Float {
        val bounds = Rect()
        paint.getTextBounds(str, 0, str.length, bounds)
        return bounds.height().toFloat()
    }
}
