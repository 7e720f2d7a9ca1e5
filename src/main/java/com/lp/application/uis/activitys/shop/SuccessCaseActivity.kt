/*
 * Shows a paged list of closed deals with pull-to-refresh and load-more. The activity is its own
 * refresh listener: refresh resets currentPage to 1, load-more increments it, and both call
 * getSuccessDatas, which sends only the page number and passes each successful page to the
 * adapter. totalCount from the latest response decides whether load-more asks for another page.
 */
package com.lp.application.uis.activitys.shop

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lp.application.R
import com.lp.application.adapters.shopTransferAdapters.SuccessCaseAdapter
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.TransferShopBean
import com.lp.application.utils.ToastUtils
import com.lp.application.vm.ShopViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class SuccessCaseActivity : MyBaseActivity(), OnRefreshLoadMoreListener {
    private var shopViewModel: ShopViewModel? = null
    private var adapter: SuccessCaseAdapter? = null
    private var totalCount = 0
    private var currentPage = 1
    override fun getLayoutId(): Int = R.layout.activity_refresh_layout

    override fun business() {
        shopViewModel = ViewModelProvider(this).get(ShopViewModel::class.java)
        initView()
        // The first page is requested right after initView so the adapter exists before any
        // response arrives.
        getSuccessDatas(true)
    }

    private fun getSuccessDatas(isRefresh: Boolean) {
        // Resets the footer's no-more-data state from an earlier load-more so paging can continue
        // after a refresh.
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).setNoMoreData(false)
        // No filters are sent, only the page number.
        shopViewModel?.getSucceddDatas(currentPage)?.observe(this, object : Observer<ApiBaseResponse<TransferShopBean>> {
            override fun onChanged(response: ApiBaseResponse<TransferShopBean>?) {
                if (response!!.code != 1) {
                    ToastUtils.showShort(response.msg)
                    // a failed page is asked for again on the next load-more
                    if (!isRefresh) currentPage--
                } else {
                    if (response.data != null) {
                        // Kept for onLoadMore, which stops once the adapter holds this many items.
                        totalCount = response.data!!.count
                        adapter?.let {
                            it.addLists(response.data!!.list, isRefresh)
                        }
                    }
                }
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_toolbar_title).text = "成交案例"
        findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
        adapter = SuccessCaseAdapter(this@SuccessCaseActivity, ArrayList())
        findViewById<RecyclerView>(R.id.recy_success).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshLoadMoreListener(this)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With totalCount 12 and a 10-item first page, one more page is requested; at 12 the
        // footer shows no more data.
        if (adapter?.getDatasSource()!!.size < totalCount) {
            currentPage++
            getSuccessDatas(false)
            // The footer closes after a fixed 2000 ms delay, not when the response arrives.
            refreshLayout.finishLoadMore(2000)
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        getSuccessDatas(true)
        refreshLayout.finishRefresh(2000)
    }
}
