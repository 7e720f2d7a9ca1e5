/*
 * Builds a two-tab pager of CollectFragment pages created with "collect" and the indices "0" and
 * "1", under its own toolbar title. business runs initView. initView wires the back button,
 * registers a tab listener, attaches a FragmentPagerAdapter over a fixed list, and last links the
 * TabLayout to the pager so tabs get their labels from getPageTitle. It inflates the same layout
 * and view ids that BrowseActivity uses.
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

class CollectActivity : MyBaseActivity() {
    override fun getLayoutId() = R.layout.activity_my_collect

    override fun business() {
        initView()
    }

    private fun initView() {
        (findViewById<TextView>(R.id.tv_toolbar_title)).setText("我的收藏")
        findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener { onBackPressed() }

        findViewById<NoScrollViewPager>(R.id.vp_collect).setNoScroll(true);

        // All three callbacks are empty. Switching pages on tab taps comes from setupWithViewPager
        // at the end of initView.
        findViewById<TabLayout>(R.id.tablayout_collect).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })

        // List order decides which title each page gets. The fragment at index 0 pairs with the
        // position 0 title and index 1 with the position 1 title.
        val fragmentList = arrayListOf<Fragment>(
                CollectFragment("collect","0"),
                CollectFragment("collect","1")
        )

        findViewById<NoScrollViewPager>(R.id.vp_collect).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }

            // Positions 0 and 1 get fixed text. Any other position falls back to the base adapter.
            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {
                    0 -> {
                        "商铺转让"
                    }

                    1 -> {
                        "商铺出租"
                    }

                    else -> {
                        super.getPageTitle(position)
                    }
                }
            }
        }

        // This is run after the adapter is attached, so the tabs reflect getCount and getPageTitle
        // of that adapter.
        findViewById<TabLayout>(R.id.tablayout_collect).setupWithViewPager(findViewById<NoScrollViewPager>(R.id.vp_collect))
    }
}
