/*
 * Hosts three CheckFragment pages in a NoScrollViewPager linked to a TabLayout, under a toolbar
 * with a back button and a title. The pager adapter serves the fragments from a fixed list and
 * gives each position its title. setupWithViewPager then builds the tabs from those titles.
 */
package com.lp.application.uis.activitys.vip

import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.lp.application.R
import com.lp.application.base.MyBaseActivity
import com.lp.application.uis.fragments.CheckFragment
import com.lp.application.views.NoScrollViewPager

/**
 * "急速审核"
 */
class QuickCheckActivity : MyBaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_my_collect
    }

    override fun business() {
        initView()
    }

    private fun initView(){
        findViewById<TextView>(R.id.tv_toolbar_title).text="急速审核"
        findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener {  onBackPressed() }
        // All three callbacks are empty. Switching tabs is handled by setupWithViewPager.
        findViewById<TabLayout>(R.id.tablayout_collect).addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
            }
        })
        // Titles pair with fragments by list index, not by argument. Position 1 holds
        // CheckFragment("2") and position 2 holds CheckFragment("1").
        val list= arrayListOf<Fragment>(CheckFragment("0"), CheckFragment("2"), CheckFragment("1"))
        findViewById<NoScrollViewPager>(R.id.vp_collect).adapter =object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return list[position]
            }
            override fun getCount(): Int {
                return list.size
            }
            override fun getPageTitle(position: Int): CharSequence? {
                return when(position){
                    0->"商铺转让"
                    1->"商铺求租"
                    2->"商铺出租"
                    else->super.getPageTitle(position)
                }
            }
        }
        // Runs after the adapter is set so the tabs are created from its three page titles.
        findViewById<TabLayout>(R.id.tablayout_collect).setupWithViewPager(findViewById<NoScrollViewPager>(R.id.vp_collect))
        findViewById<NoScrollViewPager>(R.id.vp_collect).setNoScroll(true)
        // A limit of 3 covers every page, so switching tabs keeps all three fragments alive.
        findViewById<NoScrollViewPager>(R.id.vp_collect).offscreenPageLimit=3
    }
}
