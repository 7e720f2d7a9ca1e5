/*
 * Shows a toolbar with a back button and a title above a RecyclerView whose adapter is a
 * VipServiceAdapter built with this activity. business runs initView, the only setup step.
 */
package com.lp.application.uis.activitys.center

import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lp.application.R
import com.lp.application.adapters.centerAdapters.VipServiceAdapter
import com.lp.application.base.MyBaseActivity

class ServiceActivity : MyBaseActivity() {
    override fun getLayoutId() = R.layout.activity_my_service

    override fun business() {
        initView()
    }

    private fun initView() {
        findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_toolbar_title).text = "VIP权益服务历史"

        // The adapter receives the activity as its context and is attached to the list as soon as
        // it is created.
        val adapter = VipServiceAdapter(this)
        findViewById<RecyclerView>(R.id.recy_service).adapter = adapter
    }

}
