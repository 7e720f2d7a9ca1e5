/*
 * Shows a paged list from VipViewModel.getResourceMatch in a ResourceMatchAdapter inside a
 * SmartRefreshLayout. business() builds the views and requests page 1. Pull-to-refresh resets
 * currentPage and replaces the list. Load-more increments currentPage and appends. The response
 * observer updates totalCount, which onLoadMore checks before it asks for another page.
 */
package com.lp.application.uis.activitys.vip

import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lp.application.R
import com.lp.application.adapters.vipAdapters.ResourceMatchAdapter
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.CheckBean
import com.lp.application.utils.ToastUtils
import com.lp.application.vm.VipViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * "资源匹配"
 */
class ResourceMatchActivity : MyBaseActivity(),OnRefreshLoadMoreListener{
    private var vipViewModel:VipViewModel?=null
    private var matchAdapter:ResourceMatchAdapter?=null
    private var currentPage:Int=1
    /**
     * Set from the count of each successful response. While it is still 0, load-more reports no
     * more data.
     */
    private var totalCount:Int=0
    override fun getLayoutId(): Int {
        return R.layout.activity_refresh_layout
    }

    override fun business() {
        initUi()
        getDatas(true)
    }

    private fun initUi(){
        vipViewModel= ViewModelProvider(this).get(VipViewModel::class.java)
        findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener {  onBackPressed() }
        findViewById<TextView>(R.id.tv_toolbar_title).text="资源匹配"
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshLoadMoreListener(this)
        matchAdapter = ResourceMatchAdapter(this, arrayListOf())
        findViewById<RecyclerView>(R.id.recy_success).adapter=matchAdapter
    }

    private fun getDatas(isRefresh:Boolean){
        // isRefresh is captured per call, so each observer knows whether its page replaces the
        // list or is appended to it.
        vipViewModel?.getResourceMatch(currentPage)?.observe(this,object : Observer<ApiBaseResponse<CheckBean>> {
            override fun onChanged(t: ApiBaseResponse<CheckBean>) {
                // Code 1 means success. Any other value shows msg as a toast.
                if(t.code!=1){
                    ToastUtils.showShort(t.msg)
                    // a failed page is asked for again on the next load-more
                    if(!isRefresh) currentPage--
                }else{
                    if(t.data!=null){
                        totalCount=t.data!!.count
                        // true replaces the adapter contents with page 1. false appends a later
                        // page.
                        matchAdapter?.addLists(t.data!!.list,isRefresh)
                    }
                }
            }
        })
    }


    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: count 30 and 10 items loaded means another page is requested. With 30 loaded,
        // the no-more-data footer is shown.
        if(matchAdapter?.getDatasSource()!!.size<totalCount){
            currentPage++
            getDatas(false)
            // The load-more indicator closes after a fixed 2000 ms, separately from when the data
            // arrives.
            refreshLayout.finishLoadMore(2000)
        }else{
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * Restarts paging at page 1 so a later load-more continues from page 2.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage=1
        getDatas(true)
        refreshLayout.finishRefresh(2000)
    }
}
