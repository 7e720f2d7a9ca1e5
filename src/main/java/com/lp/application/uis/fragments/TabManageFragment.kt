package com.lp.application.uis.fragments

import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.lp.application.R
import com.lp.application.adapters.tabHomeAdapters.VlayoutBannerAdapter
import com.lp.application.adapters.tabManageAdapters.BottomListAdapter
import com.lp.application.adapters.tabManageAdapters.TablayoutAdapter
import com.lp.application.base.MyBaseFragment
import com.lp.application.utils.ToastUtils
import com.lp.application.vm.MainViewModel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_tab_manage.*

/**
 * 管理: banner, the four article tabs and the paged articles of the chosen tab.
 */
class TabManageFragment : MyBaseFragment(), OnRefreshLoadMoreListener {

    private var mainViewModel: MainViewModel? = null
    private var bannerAdapter: VlayoutBannerAdapter? = null
    private var listAdapter: BottomListAdapter? = null

    // The article type is the tab position as a string: "0" 推荐 "1" 选址 "2" 转店 "3" 经营.
    private var type = "0"
    private var totalCount = 0
    private var currentPage = 1

    override fun getLayoutId(): Int = R.layout.fragment_tab_manage

    override fun initView() {
        tv_manage_toolbar_title.text = "管理"
        val virtualLayoutManager = VirtualLayoutManager(attch)
        recy_manage.layoutManager = virtualLayoutManager
        val adapter = DelegateAdapter(virtualLayoutManager, false)
        bannerAdapter = VlayoutBannerAdapter(attch, ArrayList())
        adapter.addAdapter(bannerAdapter)
        lifecycle.addObserver(bannerAdapter!!)
        val tabAdapter = TablayoutAdapter(attch)
        // TabLayout selects its first tab while being filled, so only a change of type reloads.
        tabAdapter.listener = {
            if (type != it.toString()) {
                type = it.toString()
                currentPage = 1
                getArticles(true)
            }
        }
        adapter.addAdapter(tabAdapter)
        listAdapter = BottomListAdapter(attch, ArrayList())
        adapter.addAdapter(VlayoutListAdapter(listAdapter!!))
        recy_manage.adapter = adapter
        refreshLayout_manage.setOnRefreshLoadMoreListener(this)
    }

    override fun business() {
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        mainViewModel?.getManageBanner()?.observe(this, Observer {
            if (it?.code == 1) {
                it.data?.let { it1 -> bannerAdapter?.addList(it1, true) }
            }
        })
        getArticles(true)
    }

    private fun getArticles(isRefresh: Boolean) {
        // A new first page may page again after the end was reached.
        refreshLayout_manage.setNoMoreData(false)
        val requestType = type
        mainViewModel?.getManageArticle(type, currentPage)?.observe(this, Observer {
            if (requestType != type) return@Observer
            if (it?.code == 1) {
                it.data?.let { data ->
                    totalCount = data.count
                    listAdapter?.addList(data.list, isRefresh)
                }
            } else {
                ToastUtils.showShort(it.msg)
                // a failed page is asked for again on the next load-more
                if (!isRefresh) currentPage--
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        bannerAdapter?.setOnChange(hidden)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Pages forward only while fewer articles are shown than the server's count.
        if (listAdapter!!.getDatas().size < totalCount) {
            currentPage++
            getArticles(false)
            refreshLayout.finishLoadMore(2000)
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        getArticles(true)
        refreshLayout.finishRefresh(2000)
    }

    /**
     * BottomListAdapter is a plain RecyclerView adapter; this hands it to the DelegateAdapter as a
     * linear section and passes its data changes on.
     */
    private class VlayoutListAdapter(val adapter: BottomListAdapter) :
        DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        init {
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    notifyDataSetChanged()
                }
            })
        }

        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            adapter.onCreateViewHolder(parent, viewType)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            adapter.onBindViewHolder(holder, position)

        override fun getItemCount(): Int = adapter.itemCount

        override fun getItemViewType(position: Int): Int = adapter.getItemViewType(position)
    }
}
