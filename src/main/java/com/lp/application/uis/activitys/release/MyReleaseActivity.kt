/*
 * Shows the user's own releases in three tabs, each a ReleaseFragment built with a type code. A
 * FragmentPagerAdapter serves the fragments from a fixed list and supplies the tab titles, and the
 * TabLayout takes both from it through setupWithViewPager.
 */
package com.lp.application.uis.activitys.release

import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.lp.application.R
import com.lp.application.base.MyBaseActivity
import com.lp.application.uis.fragments.ReleaseFragment
import com.lp.application.views.NoScrollViewPager

class MyReleaseActivity:MyBaseActivity() {
    override fun business() {
        mInitUi()
    }

    private fun mInitUi() {
        findViewById<TextView>(R.id.tv_toolbar_title).text = "我的发布"
        findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener { onBackPressed() }

        //处理vp
        findViewById<NoScrollViewPager>(R.id.vp).noScroll = true
        // The codes go in the order "0", "2", "1", so the list index matches the code only for the
        // first tab. Position 1 ("商铺求租") loads "2" and position 2 ("商铺出租") loads "1".
        val zhuanrang = ReleaseFragment("0")
        val qiuzu = ReleaseFragment("2")
        val chuzu = ReleaseFragment("1")
        val list = arrayListOf<Fragment>(zhuanrang,qiuzu,chuzu)
        findViewById<NoScrollViewPager>(R.id.vp).adapter = object :FragmentPagerAdapter(supportFragmentManager){
            override fun getItem(position: Int): Fragment {
                return list.get(position)
            }

            override fun getCount(): Int {
                return list.size
            }

            override fun getPageTitle(position: Int): CharSequence? {

                // The titles follow the list index, not the fragment code. Any position past 2
                // falls back to the default title.
                return when(position){
                    0->{
                        return "商铺转让"
                    }
                    1->{
                        return "商铺求租"
                    }
                    2->{
                        return "商铺出租"
                    }else->super.getPageTitle(position)
                }


            }
        }
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById<NoScrollViewPager>(R.id.vp))
        // There are only three pages, so a limit of 3 keeps every page alive while the user
        // switches tabs.
        findViewById<NoScrollViewPager>(R.id.vp).offscreenPageLimit = 3

    }


    override fun getLayoutId(): Int = R.layout.activity_my_release
}
