/*
 * Shows the order screen as three OrderFragment tabs, built with the arguments "0", "1" and "2".
 * The tabs sit in a NoScrollViewPager with swiping turned off, so pages change only through the
 * TabLayout bound to the pager.
 */
package com.lp.application.uis.activitys.order

import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.tabs.TabLayout
import com.lp.application.R
import com.lp.application.base.MyBaseActivity
import com.lp.application.uis.fragments.OrderFragment
import com.lp.application.views.NoScrollViewPager

class OrderActivity : MyBaseActivity() {

    override fun getLayoutId() = R.layout.activity_order

    override fun business() {
        initUi()
    }

    private fun initUi() {
        findViewById<TextView>(R.id.tv_toolbar_title).text = "我的订单"
        findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<NoScrollViewPager>(R.id.vp).setNoScroll(true)
        // The fragments are created once here, and getItem hands back these same instances to the
        // FragmentPagerAdapter.
        val list = arrayListOf<Fragment>(OrderFragment("0"),OrderFragment("1"),OrderFragment("2"))
        findViewById<NoScrollViewPager>(R.id.vp).adapter = object :FragmentPagerAdapter(supportFragmentManager){
            override fun getItem(position: Int) = list[position]

            override fun getCount() = list.size

            // Positions 0 to 2 get fixed titles, and any other position falls back to the default.
            override fun getPageTitle(position: Int): CharSequence? {
                when(position){
                    0 -> return "全部"
                    1 -> return "待付款"
                    2 -> return "已完成"
                }
                return super.getPageTitle(position)
            }
        }
        // This runs after the adapter is set, so the tabs take their labels from getPageTitle.
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById<NoScrollViewPager>(R.id.vp))
        // A limit of 3 keeps all three order pages alive instead of recreating them when the user
        // switches tabs.
        findViewById<NoScrollViewPager>(R.id.vp).offscreenPageLimit = 3
    }
}
