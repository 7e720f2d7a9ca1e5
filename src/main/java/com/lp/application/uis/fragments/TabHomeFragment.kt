/*
 * Builds the home tab as one RecyclerView stacked from vlayout sub-adapters, then fills the
 * data-bearing sections from MainViewModel LiveData. initView wires the section chain, the city
 * and search header and pull-to-refresh, and subscribes to a location-change bus event; business
 * creates the view model and observes each home feed. Every observer applies a response only when
 * its code is 1 and its data is non-null, and reaches its adapter through a nullable field, so
 * data arriving while that field is null is dropped. The news and guess sections are requested
 * again on pull-to-refresh and on a location change.
 */
package com.lp.application.uis.fragments

import android.content.Intent

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.lp.application.R
import com.lp.application.adapters.tabHomeAdapters.HomeDataAdapter
import com.lp.application.adapters.tabHomeAdapters.HomeGuessAdapter
import com.lp.application.adapters.tabHomeAdapters.HomeMarqueeAdapter
import com.lp.application.adapters.tabHomeAdapters.HomeShopGridAdapter
import com.lp.application.adapters.tabHomeAdapters.HomeSucceedCaseAdapter
import com.lp.application.adapters.tabHomeAdapters.HomeVipGridAdapter
import com.lp.application.adapters.tabHomeAdapters.VlayoutBannerAdapter
import com.lp.application.adapters.tabHomeAdapters.VlayoutImageAdapter
import com.lp.application.adapters.tabHomeAdapters.VlayoutTitleAdapter
import com.lp.application.base.Constant
import com.lp.application.base.MyBaseFragment
import com.lp.application.bean.NewDatasBean
import com.lp.application.uis.activitys.LocationActivity
import com.lp.application.uis.activitys.seach.SearchActivity
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.MyScreenUtils
import com.lp.application.utils.SpUtils
import com.lp.application.vm.MainViewModel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_tab_home.*

class TabHomeFragment : MyBaseFragment(), OnRefreshListener {

    // Sections whose content arrives later are kept in fields so the observers in business can
    // push data into them; each stays null until initVLayout runs.
    private var bannerAdapter: VlayoutBannerAdapter? = null
    private var marqueeAdapter: HomeMarqueeAdapter? = null
    private var newDataAdapter: HomeDataAdapter? = null
    private var vipGridAdapter: HomeVipGridAdapter? = null
    private var succeedAdapter: HomeSucceedCaseAdapter? = null
    private var likeAdapter: HomeGuessAdapter? = null

    override fun initView() {
        initVLayout()
        initUi()
        registerLiveBus()
    }

    private fun initVLayout() {
        // Sections appear on screen in the order their adapters are added to the DelegateAdapter
        // below, from the banner at the top down to the guess list.
        val virtualLayoutManager = VirtualLayoutManager(attch)
        recy.layoutManager = virtualLayoutManager
        val adapter = DelegateAdapter(virtualLayoutManager, false)
        bannerAdapter = VlayoutBannerAdapter(attch, ArrayList())
        adapter.addAdapter(bannerAdapter)
        if (bannerAdapter != null) {
            // The banner and marquee adapters are registered as lifecycle observers so they can
            // react to this fragment's lifecycle events.
            lifecycle.addObserver(bannerAdapter!!)
        }

        adapter.addAdapter(HomeShopGridAdapter(attch))
        marqueeAdapter = HomeMarqueeAdapter(attch)
        adapter.addAdapter(marqueeAdapter)
        lifecycle.addObserver(marqueeAdapter!!)
        adapter.addAdapter(
            VlayoutTitleAdapter(
                attch, SingleLayoutHelper(), "最新数据", false
            )
        )
        // Starts with an empty bean so the section can be built before the first news response
        // replaces it through setDatas.
        newDataAdapter = HomeDataAdapter(attch, NewDatasBean("", "", ""))
        adapter.addAdapter(newDataAdapter)
        adapter.addAdapter(VlayoutImageAdapter(attch, R.mipmap.icon_open_vip, "vip"))
        adapter.addAdapter(
            VlayoutTitleAdapter(
                attch, SingleLayoutHelper(), "加入VIP会员快5倍", false
            )
        )

        vipGridAdapter = HomeVipGridAdapter(attch, ArrayList())
        adapter.addAdapter(vipGridAdapter)
        adapter.addAdapter(VlayoutTitleAdapter(attch, SingleLayoutHelper(), "成功案例"))

        succeedAdapter = HomeSucceedCaseAdapter(attch, ArrayList())
        adapter.addAdapter(succeedAdapter)
        val layoutHelper = SingleLayoutHelper()
        layoutHelper.setMarginTop(MyScreenUtils.dp2px(10f))
        adapter.addAdapter(VlayoutTitleAdapter(attch, layoutHelper, "猜你喜欢"))
        likeAdapter = HomeGuessAdapter(attch, ArrayList())
        adapter.addAdapter(likeAdapter)
        // The composite adapter is attached only after every section has been added.
        recy.adapter = adapter
    }

    private fun initUi() {
        // If no location entity is stored, the safe call yields null and the city label gets null
        // text.
        tv_home_city.text = SpUtils.getLocationEntity()?.full_name
        tv_home_city.setOnClickListener {
            launchBottomActivity(Intent(attch, LocationActivity::class.java))
        }
        tv_top_seach.setOnClickListener { launchActivity(SearchActivity::class.java) }
        refreshLayout.setOnRefreshListener(this)
    }

    // Hiding or showing a fragment does not change its lifecycle state, so the hidden flag is
    // passed on to the banner and marquee directly.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        marqueeAdapter?.setOnHiddenChange(hidden)
        bannerAdapter?.setOnChange(hidden)
    }

    override fun getLayoutId(): Int = R.layout.fragment_tab_home

    private var mainViewModel: MainViewModel? = null

    override fun business() {
        // The view model is scoped to this fragment, so it is shared by every observer registered
        // here.
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        mainViewModel?.getHomeBanner()?.observe(this, Observer {
            val code = it?.code
            // Any other code, or a null response, leaves the section unchanged; the true argument
            // is passed through to the adapter's addList.
            if (code != null && code == 1) {
                it.data?.let { it1 -> bannerAdapter?.addList(it1, true) }
            }
        })

        mainViewModel?.getHomeMarquee()?.observe(this, Observer {
            val code = it?.code
            if (code != null && code == 1) {
                it.data?.let { it1 -> marqueeAdapter?.addLists(it1, true) }
            }
        })
        getNewsDatas()
        mainViewModel?.getHomeVip()?.observe(this, Observer {
            val code = it?.code
            if (code != null && code == 1) {
                it.data?.let { it1 -> vipGridAdapter?.addlLists(it1, true) }
            }
        })

        mainViewModel?.getHomeSuccess()?.observe(this, Observer {
            val code = it.code
            if (code == 1) {
                it.data?.let { it1 -> succeedAdapter?.addLists(it1, true) }
            }
        })
        getLike()
    }


    // Each call registers another observer with this fragment as owner, and that happens on every
    // refresh and every location change.
    private fun getNewsDatas() {
        mainViewModel?.getHomeNewsDatas()?.observe(this, Observer {
            val code = it?.code
            if (code != null && code == 1) {
                it.data?.let { it1 -> newDataAdapter?.setDatas(it1, true) }
            }
        })
    }


    private fun getLike() {
        // The stored location is force-unwrapped, so this throws a NullPointerException when no
        // location entity is saved.
        mainViewModel?.getHomeLike(SpUtils.getLocationEntity()!!.id)?.observe(this, Observer {
            val code = it?.code
            if (code != null && code == 1) {
                it.data?.let { it1 -> likeAdapter?.addLists(it1, true) }
            }
        })

    }


    private fun registerLiveBus() {
        // Only a true value on this channel updates the city label and reloads the news and guess
        // sections; false is ignored.
        LiveDataBus.get().with(Constant.NOTIFY_LOCATION, Boolean::class.java)?.observe(this, Observer {
            if (it) {
                tv_home_city.text = SpUtils.getLocationEntity()?.full_name
                getNewsDatas()
                getLike()
            }
        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        getNewsDatas()
        getLike()
        // The refresh indicator is closed after a fixed 2000 ms delay, whether or not the two
        // requests have finished.
        refreshLayout.finishRefresh(2000)
    }
}
