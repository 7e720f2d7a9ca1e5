/*
 * Shows a paged list of quick-check records for the state held in the fragment's arguments, with
 * pull-to-refresh and load-more. initUi sets up the view model, the listener and the adapter, and
 * business loads page 1. The refresh and load-more callbacks change currentPage and call getDatas,
 * which passes each good page to the adapter. totalCount from the last good response decides
 * whether load-more asks for another page.
 */
package com.lp.application.uis.fragments

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.adapters.vipAdapters.QuickAdapter
import com.lp.application.base.MyBaseFragment
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.CheckBean
import com.lp.application.utils.ToastUtils
import com.lp.application.vm.VipViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class CheckFragment():MyBaseFragment(),OnRefreshLoadMoreListener {
    // Kept in the arguments, which the system hands back to the fragment it re-creates after a restart.
    constructor(state:String):this() { arguments = Bundle().apply { putString("state", state) } }
    /**
     * Throws if the fragment has no arguments or no state key, so the no-argument constructor
     * works only when the system restores saved arguments.
     */
    val state:String get() = requireArguments().getString("state")!!
    private var quickAdapter:QuickAdapter?=null
    private var vipViewModel:VipViewModel?=null
    /**
     * 1-based page sent with the request: raised before a load-more, lowered again if that page
     * fails, and set to 1 on refresh.
     */
    private var currentPage:Int=1
    /**
     * Total record count reported by the server. It is compared with the number of loaded rows,
     * not with a page count.
     */
    private var  totalCount=0
    override fun getLayoutId(): Int {
      return R.layout.fragment_refresh_layout
    }

    override fun initView() {
        initUi()
    }

    override fun business() {
       getDatas(true)
    }

    private fun initUi(){
        vipViewModel= ViewModelProvider(this).get(VipViewModel::class.java)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(this)
        quickAdapter= QuickAdapter(attch, state, arrayListOf())
        view!!.findViewById<RecyclerView>(R.id.recy_refresh).adapter=quickAdapter
    }

    private fun getDatas(isRefresh:Boolean){
        // Clears any no-more-data state left by an earlier load-more, so load-more can run again
        // after this request.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        // If vipViewModel is still null, the ?. call skips the request without an error.
        vipViewModel?.getQuickCheckList(currentPage,state)?.observe(this, object: Observer<ApiBaseResponse<CheckBean>> {
            override fun onChanged(response: ApiBaseResponse<CheckBean>) {
                 if(response.code!=1){
                     ToastUtils.showShort(response.msg)
                     // a failed page is asked for again on the next load-more
                     if(!isRefresh) currentPage--
                 }else{
                     if(response.data!=null){
                         totalCount=response.data!!.count
                         quickAdapter?.addList(response.data!!.list,isRefresh)
                     }
                 }
            }

        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: totalCount 25 with 20 rows loaded asks for page 3; with 25 rows loaded it shows
        // no more data instead.
        if(quickAdapter?.dataSources!!.size<totalCount){
            currentPage++
            getDatas(false)
            // The load-more spinner closes after 2000 ms whether or not the response has arrived.
            refreshLayout.finishLoadMore(2000)
        }else{
            refreshLayout.finishLoadMoreWithNoMoreData()
        }

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The page is reset before the request, so the refresh always fetches the first page.
        currentPage=1
        getDatas(true)
        refreshLayout.finishRefresh(2000)
    }
}
