/*
 * getItemOffsets reserves height px under each item but the last. onDraw fills that gap with a
 * rectangle running from the left padding plus offset to the right padding edge.
 */
package com.lp.application.views

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 左侧缩进的分割线: a line of height px in color (a colour value) under every item but the last,
 * starting offset px from the left.
 */
open class MyOffsetVerticalSpace(private val height: Int, private val offset: Int, color: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) {
            outRect.bottom = height
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + offset
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // Children without an adapter position, such as ones being removed, and the last item
            // get no line.
            if (position == RecyclerView.NO_POSITION || position >= state.itemCount - 1) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Adding translationY keeps the line under its item while the item is animated.
            val top = child.bottom + params.bottomMargin + child.translationY.toInt()
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + height).toFloat(), paint)
        }
    }
}
