/*
 * Shows a paged, filterable list of shop transfer listings for the stored location and keeps it in
 * step with what the user picks. business() reads the "state" and "search" extras, wires the
 * views, loads the first page and the filter option lists, then listens for location changes.
 * Every filter choice, search, pull-to-refresh or location change resets currentPage to 1 and
 * calls RefreshAndLoadMore(true), which builds the query from the shared filter fields. Load-more
 * instead raises currentPage and asks for the next page.
 */
package com.lp.application.uis.activitys.shop

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lp.application.R
import com.lp.application.adapters.shopTransferAdapters.ShopFilterAdapter
import com.lp.application.base.Constant
import com.lp.application.base.MyBaseActivity
import com.lp.application.uis.activitys.LocationActivity
import com.lp.application.utils.DeviceUtils
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.LogUtils
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.FilterViewManage
import com.lp.application.vm.ShopViewModel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_shop_transfer.*

import java.util.ArrayList
import java.util.HashMap

/**
 * 转铺信息
 */
class ShopTransferActivity : MyBaseActivity() {
    /**
     * Created in initView, and later calls reach it with ?., so initView must run before any query
     * or option fetch.
     */
    private var shopViewModel: ShopViewModel? = null
    private var adapter: ShopFilterAdapter? = null
    private var filterManage: FilterViewManage? = null
    /**
     * Record count from the last successful response; load-more stops once the adapter holds this
     * many items.
     */
    private var totalCount: Int = 0
    private var currentPage: Int = 1
    /**
     * Sent unchanged as the "state" query value after being replaced by the intent extra.
     */
    private var state = "0"
    private var square = ""//面积筛选
    private var rent = ""//租金筛选
    private var areaId = ""//区域筛选
    private var search = ""//搜索
    override fun business() {
         try {
             // Both extras are required: a missing one throws at !!, and the catch turns that into
             // finish() plus a toast.
             state = intent.getStringExtra("state")!!
             search = intent.getStringExtra("search")!!
             initView()
             RefreshAndLoadMore(true)
             getSquareDatas()
             getAreaDatas()
             registerLiveBus()
         }catch (e:Exception){
             finish()
             ToastUtils.showShort("程序异常")
         }
    }


    private fun initView() {
        shopViewModel = ViewModelProvider(this).get(ShopViewModel::class.java)
        iv_back.setOnClickListener {
            onBackPressed()
        }
        if (search.isNotEmpty()) {
            et_seach.setText(search)
        }
        // Only the search action starts a query, but returning true consumes every editor action.
        et_seach.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search = et_seach.text.toString().trim()
                currentPage = 1
                RefreshAndLoadMore(true)
                DeviceUtils.hideKeyBoard(this as Activity, et_seach)
            }
            true
        })
        adapter = ShopFilterAdapter(this, ArrayList())
        recy_filter.adapter = adapter
        filterManage = FilterViewManage(this, filter)
        // Registering FilterViewManage as a lifecycle observer lets it receive this activity's
        // lifecycle events.
        lifecycle.addObserver(filterManage!!)
        filterManage?.setListener(object : FilterViewManage.FilterManageListener {
            override fun OnFilterArea(cityId: String, areaId: String) {
                this@ShopTransferActivity.areaId = areaId
                currentPage = 1
                RefreshAndLoadMore(true)
            }

            override fun OnFilterSq(value: String) {
                square = value
                currentPage = 1
                RefreshAndLoadMore(true)
            }

            override fun OnFilterRent(value: String) {
                rent = value
                currentPage = 1
                RefreshAndLoadMore(true)
            }
        })
        // The city label and the query's "city" value both come from the same stored location
        // entity.
        tv_filter_city.text = SpUtils.getLocationEntity()?.full_name
        tv_filter_city.setOnClickListener {
            val intent = Intent(this@ShopTransferActivity, LocationActivity::class.java)
            startActivity(intent)
            this@ShopTransferActivity.overridePendingTransition(R.anim.enter_bottom, R.anim.alpha)//给Activity.startActivity/finish边界切换设置动画效果
        }
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                currentPage = 1
                RefreshAndLoadMore(true)
                // The 2000 ms delay ends the refresh spinner on a timer, not when the response
                // arrives.
                refreshLayout.finishRefresh(2000)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Example: with 10 per page and totalCount 25, pages 1 to 3 bring 10, 10 and 5
                // items. Once the adapter holds 25 items, the else branch marks no more data.
                if (adapter?.datasSource!!.size < totalCount) {
                    currentPage += 1
                    RefreshAndLoadMore(false)
                    refreshLayout.finishLoadMore(2000)
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
        })
    }

    /**
     * 查询列表上下拉
     */
    private fun RefreshAndLoadMore(isRefresh: Boolean) {
        // Every parameter is sent as a string, and unset filters go out as "" rather than being
        // left out. The page size is fixed at "10".
        val map = HashMap<String, String>()
        map["city"] = SpUtils.getLocationEntity()!!.id!!
        map["area"] = areaId
        map["limit"] = "10"
        map["page"] = currentPage.toString()
        map["state"] = state
        map["square"] = square
        map["rent"] = rent
        map["search"] = search
        // Clears an earlier no-more-data mark so that load-more works again after the filters
        // change.
        refreshLayout.setNoMoreData(false)
        shopViewModel?.transferShop(map)?.observe(this as LifecycleOwner, Observer {
            // A code of 1 means success; any other code shows the returned msg.
            if (it.code != 1) {
                ToastUtils.showShort(it.msg)
                // a failed page is asked for again on the next load-more
                if (!isRefresh) currentPage--
            } else {
                if (it?.data != null) {
                    totalCount = it.data!!.count
                    // isRefresh tells the adapter whether this page starts the list or extends it.
                    adapter?.addLists(it.data!!.list, isRefresh)
                }
            }
        })
    }

    /**
     * 获取面积筛选列表
     */
    private fun getSquareDatas() {
        // The square and rent option lists are fetched side by side. Each one updates its filter
        // only when the code is 1 and data is present.
        shopViewModel?.getSqAsset()?.observe(this as LifecycleOwner, Observer {
            if (it.code == 1 && it?.data != null) {
                filterManage?.notifySquareDatasChange(it.data!!)
            }
        })
        shopViewModel?.getRentAsset()?.observe(this as LifecycleOwner, Observer {
            if (it.code == 1 && it?.data != null) {
                filterManage?.notifyRentDatasChange(it.data!!)
            }
        })
    }

    private fun getAreaDatas() {
        //地区
        shopViewModel?.getAreaAsset()?.observe(this as LifecycleOwner, Observer {
            // Logs the raw area response before the success check, so failures are logged too.
            LogUtils.log("查询地区返回--->" + it.code + "--->" + it.data + "--->" + it.msg)
            if (it.code == 1 && it?.data != null) {
                filterManage?.notifyAreaDatasChange(it.data!!)
            }
        })
    }

    private fun registerLiveBus() {
        // On a true value from Constant.NOTIFY_LOCATION, the city label is refreshed and every
        // filter plus the search text is cleared. The list then reloads from page 1, and the area
        // options are fetched again for the new location.
        val observeBus = LiveDataBus.get().with(Constant.NOTIFY_LOCATION, Boolean::class.java)
        observeBus?.observe(this as LifecycleOwner, androidx.lifecycle.Observer {
            if (it) {
                tv_filter_city.text = SpUtils.getLocationEntity()?.full_name
                currentPage = 1
                areaId = ""
                square = ""
                rent = ""
                search = ""
                et_seach.setText("")
                RefreshAndLoadMore(true)
                getAreaDatas()
            }
        })
    }

    /**
     * The base activity inflates this layout; the synthetic view references above depend on it.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_shop_transfer
    }
}
