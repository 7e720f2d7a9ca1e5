/*
 * Shows a two-tab pager whose pages are CollectFragment objects built with "view" and the indices
 * "0" and "1". business, the hook this class overrides, runs initView, which sets the toolbar,
 * attaches an adapter over a fixed fragment list and then links the TabLayout to the pager. The
 * tabs take their labels from the adapter's getPageTitle.
 */
package com.lp.application.uis.activitys.center

import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.lp.application.R
import com.lp.application.base.MyBaseActivity
import com.lp.application.uis.fragments.CollectFragment
import com.lp.application.views.NoScrollViewPager

class BrowseActivity : MyBaseActivity() {
    override fun getLayoutId() = R.layout.activity_my_collect

    override fun business() {
        initView()
    }

    private fun initView() {
        (findViewById<TextView>(R.id.tv_toolbar_title)).setText("浏览记录")
        findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener { onBackPressed() }

        findViewById<NoScrollViewPager>(R.id.vp_collect).setNoScroll(true);

        val fragmentList = arrayListOf<Fragment>(
                CollectFragment("view","0"),
                CollectFragment("view","1")
        )

        // The adapter hands out entries of fragmentList, so its size of 2 bounds the positions.
        // Adding a page means adding both a fragment and a title case below.
        findViewById<NoScrollViewPager>(R.id.vp_collect).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {
                    0 -> {
                        "商铺转让"
                    }

                    1 -> {
                        "商铺出租"
                    }

                    else -> {
                        // Positions other than 0 and 1 fall back to the base title. With two
                        // fragments, this branch is reached only if the list grows.
                        super.getPageTitle(position)
                    }
                }
            }
        }

        // This call must come after the adapter is set, because the tabs are built from that
        // adapter's count and titles.
        findViewById<TabLayout>(R.id.tablayout_collect).setupWithViewPager(findViewById<NoScrollViewPager>(R.id.vp_collect))
    }
}
