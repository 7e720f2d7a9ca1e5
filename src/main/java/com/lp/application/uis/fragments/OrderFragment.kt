/*
 * Shows a paged, pull-to-refresh list of orders for one state string, fetched through
 * OrderViewModel and shown by MyOrderAdapter. initView creates the view model, wires the refresh
 * layout and adapter, and subscribes to the payment-success bus event; business then loads page 1.
 * A refresh or payment event resets currentPage to 1 and asks for the first page again. Load-more
 * advances currentPage only while the adapter holds fewer items than the server's totalCount.
 */
package com.lp.application.uis.fragments

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lp.application.R
import com.lp.application.adapters.orderAdapters.MyOrderAdapter
import com.lp.application.base.Constant
import com.lp.application.base.MyBaseFragment
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.OrderBean
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.ToastUtils
import com.lp.application.vm.OrderViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class OrderFragment() : MyBaseFragment(), OnRefreshLoadMoreListener {
    // Kept in the arguments, which the system hands back to the fragment it re-creates after a restart.
    constructor(state: String) : this() { arguments = Bundle().apply { putString("state", state) } }
    /**
     * requireArguments and the !! both throw if the fragment has no "state" argument.
     */
    val state: String get() = requireArguments().getString("state")!!

    private var currentPage = 1
    /**
     * Total reported by the server, compared with the adapter's size to decide whether another
     * page exists.
     */
    private var totalCount = 0
    private var adapter: MyOrderAdapter? = null
    private var orderViewModel: OrderViewModel? = null
    override fun getLayoutId(): Int =
        R.layout.fragment_refresh_layout

    override fun initView() {
        orderViewModel =  ViewModelProvider(this).get(OrderViewModel::class.java)
        // Must run before any load, because results reach the list only through adapter, and a
        // null adapter drops them silently.
        initRecy()
        registerLiveDataBus()
    }

    override fun business() {
        getOrderList(true)
    }


    // Reloads the first page once a payment has succeeded
    private fun registerLiveDataBus(){
        LiveDataBus.get().with(Constant.NOTIFY_PAY_SUCCEED, Boolean::class.java)?.observe(this,
            object : Observer<Boolean> {
                override fun onChanged(b: Boolean) {
                    if (b){
                        currentPage =1
                        getOrderList(true)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(2000)
                    }
                }
            })
    }


    private fun getOrderList(isRefresh:Boolean){
        orderViewModel?.getOrderList(currentPage,state)
            ?.observe(this, object : Observer<ApiBaseResponse<OrderBean>> {
                override fun onChanged(response: ApiBaseResponse<OrderBean>) {
                    // A code of 1 counts as success; totalCount is updated even when the list is
                    // null.
                    if (response.code == 1) {
                        response.data?.let {
                            totalCount = it.count
                        }
                        if(response.data?.list!=null){
                            adapter?.addList(response.data!!.list,isRefresh)
                        }

                    } else {
                        ToastUtils.showShort(response.msg)
                        // a failed page is asked for again on the next load-more
                        if (!isRefresh) currentPage--
                    }
                }
            })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (adapter?.datasSouce != null) {
            // With totalCount 25 and 20 items shown, page 3 is requested; once 25 are shown,
            // loading stops.
            if (adapter?.datasSouce!!.size < totalCount) {
                currentPage +=1
                getOrderList(false)
                // Closes the footer after 2000 ms, whether or not the response has arrived.
                refreshLayout.finishLoadMore(2000)
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        getOrderList(true)
        // Re-enables load-more after an earlier finishLoadMoreWithNoMoreData.
        refreshLayout.setNoMoreData(false)
        refreshLayout.finishRefresh(2000)
    }

    private fun initRecy() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(this)
        adapter = MyOrderAdapter(attch, state, arrayListOf())
        requireView().findViewById<RecyclerView>(R.id.recy_refresh).adapter = adapter
    }
}
