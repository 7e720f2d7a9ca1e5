package com.lp.application.views

/**
 * 列表分割线: a line of height px in color (a colour value, not a resource id) under every item
 * but the last, from the left edge.
 */
class MyVerticalSpace(height: Int, color: Int) : MyOffsetVerticalSpace(height, 0, color)
