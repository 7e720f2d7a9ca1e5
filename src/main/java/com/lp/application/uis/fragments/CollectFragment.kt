/*
 * Lists shop transfer records of one type and state, with paging, opening and deleting. initView
 * hooks up refresh and load-more and builds the adapter. business creates the view model and loads
 * page 1. Tapping a row opens the details screen. A delete goes to delCollect when type is
 * "collect" and to delBrowse otherwise, and the row leaves the adapter only after the server
 * answers with code 1. Load-more raises pageIndex while loaded rows are fewer than pageCount, and
 * refresh resets pageIndex to 1.
 */
package com.lp.application.uis.fragments

import android.content.Intent

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.adapters.centerAdapters.MyCollectAdapter
import com.lp.application.base.MyBaseFragment
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.TransferShopBean
import com.lp.application.uis.activitys.details.ShopTransferDetailsActivity
import com.lp.application.utils.ToastUtils
import com.lp.application.vm.CenterViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class CollectFragment():MyBaseFragment(),OnRefreshLoadMoreListener {
    // Kept in the arguments, which the system hands back to the fragment it re-creates after a restart.
    constructor(type:String,state:String):this() { arguments = Bundle().apply { putString("type", type); putString("state", state) } }
    /**
     * Both getters read the arguments on every call and throw if the fragment has no arguments or
     * the key is missing.
     */
    val type:String get() = requireArguments().getString("type")!!
    val state:String get() = requireArguments().getString("state")!!
    private var centerViewModel:CenterViewModel?=null
    private var collectAdapter:MyCollectAdapter?=null
    /**
     * 1-based page sent as "page": raised before a load-more, lowered again when that load-more
     * fails, and reset to 1 on refresh.
     */
    private var pageIndex:Int=1
    /**
     * Total record count from the server, not a number of pages.
     */
    private var pageCount:Int=0
    override fun getLayoutId(): Int {
        return R.layout.fragment_refresh_layout
    }

    override fun initView() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(this)
        initRecy()
    }

    override fun business() {
        // getDatas and both delete methods call this through ?., so while it is unset they send
        // nothing.
        centerViewModel= ViewModelProvider(this).get(CenterViewModel::class.java)
        getDatas(true)
    }

    private fun initRecy(){
        collectAdapter= MyCollectAdapter(attch, arrayListOf())
        view!!.findViewById<RecyclerView>(R.id.recy_refresh).adapter=collectAdapter
        collectAdapter?.listener = (object :MyCollectAdapter.CollectOnClickListener{
            override fun details(cid: String, position: Int) {
                val intent=Intent(attch, ShopTransferDetailsActivity::class.java)
                // The row's cid goes to the details screen under the key sid, together with this
                // fragment's state.
                intent.putExtra("sid",cid)
                intent.putExtra("state",state)
                launchActivity(intent)
            }

            override fun del(cid: String, position: Int) {
                // Any type other than "collect" is treated as a browse record.
                if(type=="collect"){
                    delCollect(cid,position)
                }else{
                    delBrowse(cid,position)
                }
            }

        })
    }

    private fun getDatas(isRefresh:Boolean){
        val map:HashMap<String, String> = HashMap<String, String>()
        map["page"]=pageIndex.toString()
        // Fixed page size of 10. Example: with count 23, pages 1 to 3 are needed, and load-more
        // stops once 23 rows are loaded.
        map["limit"]="10"
        map["type"]=type
        map["state"]=state
        centerViewModel?.getCollectList(map)?.observe(this, object : Observer<ApiBaseResponse<TransferShopBean>> {
            override fun onChanged(response: ApiBaseResponse<TransferShopBean>) {
                if(response.code!=1){
                    ToastUtils.showShort(response.msg)
                    // a failed page is asked for again on the next load-more
                    if(!isRefresh) pageIndex--
                }else{
                    val data=response.data
                    if(data!=null){
                        pageCount=data.count
                        collectAdapter?.addList(data.list,isRefresh)
                    }
                }
            }

        })
    }

    private fun delBrowse(cid:String,index:Int){
        // Unlike delCollect, the browse delete also sends the fragment's state.
        centerViewModel?.delBrowse(cid, state)?.observe(this, object : Observer<ApiBaseResponse<String>> {
            override fun onChanged(response: ApiBaseResponse<String>) {
                if(response.code!=1){
                    ToastUtils.showShort(response.msg)
                }else{
                    // The row is removed only on success, so a failed delete keeps it. index is
                    // the position the adapter reported when the row was clicked.
                    collectAdapter?.remove(index)
                }
            }

        })
    }

    private fun delCollect(sid:String,index:Int){
        centerViewModel?.delCollect(sid)?.observe(this,object :Observer<ApiBaseResponse<String>>{
            override fun onChanged(response: ApiBaseResponse<String>) {
                if(response.code!=1){
                    ToastUtils.showShort(response.msg)
                }else{
                    collectAdapter?.remove(index)
                }
            }

        })
    }
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With no adapter, neither finish call runs and nothing is requested.
        val dataSources=collectAdapter?.dataSources
        if(dataSources!=null){
            // Example: pageCount 23 with 20 rows loaded requests page 3; with 23 rows loaded it
            // shows no more data.
            if(dataSources.size<pageCount){
                pageIndex++
                getDatas(false)
                // The spinner closes after 2000 ms, independent of when the response arrives.
                refreshLayout.finishLoadMore(2000)
            }else{
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The page is reset before the request, so refresh always reloads from page 1.
        pageIndex=1
        getDatas(true)
        refreshLayout.finishRefresh(2000)
    }
}
