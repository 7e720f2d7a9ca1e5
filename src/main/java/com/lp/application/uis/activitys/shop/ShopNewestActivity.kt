/*
 * Shows a paged list of newest shop listings that can be filtered by area, square, rent and search
 * text. Setup builds the views, loads page 1 and fetches the square, rent and area option lists
 * that feed FilterViewManage. The filter fields and currentPage are shared state: every filter
 * pick, search, pull-to-refresh or location change resets currentPage to 1 and reloads with
 * isRefresh true, while load-more advances the page and calls with isRefresh false. A true value
 * on the location bus clears every filter, then reloads the list and the area options.
 */
package com.lp.application.uis.activitys.shop

import android.content.Intent
import android.widget.EditText
import android.widget.FrameLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.adapters.shopTransferAdapters.ShopFilterAdapter
import com.lp.application.base.Constant
import com.lp.application.base.MyBaseActivity
import com.lp.application.uis.activitys.LocationActivity
import com.lp.application.utils.DeviceUtils
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.FilterViewManage
import com.lp.application.vm.ShopViewModel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_shop_transfer.*

class ShopNewestActivity: MyBaseActivity() {
    private var adapter:ShopFilterAdapter? =null
    private var filterManage:FilterViewManage? =null
    private var shopViewModel: ShopViewModel? =null
    // Count from the latest successful reply; load-more compares the adapter's size against it to
    // decide whether another page exists.
    private var totalCount:Int =0
    // One-based page number sent as "page"; each request asks for 10 items.
    private var currentPage = 1
    // These filter values are sent with every request and are empty strings when unset.
    private var square:String = ""
    private var rent:String = ""
    private var areaId:String = ""
    private var search:String = ""

    // initView runs first because it creates shopViewModel, adapter and filterManage, which the
    // later steps use.
    override fun business() {
        try {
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
        shopViewModel =
            ViewModelProvider(this).get(ShopViewModel::class.java)
        findViewById<FrameLayout>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        adapter = ShopFilterAdapter(this, ArrayList())
        findViewById<RecyclerView>(R.id.recy_filter).adapter = adapter
        findViewById<EditText>(R.id.et_seach).setOnEditorActionListener { v, actionId, event ->
            // 3 is the IME search action
            if (actionId == 3){
                // A new search starts again from page 1 so the reloaded list begins at the top.
                search = findViewById<EditText>(R.id.et_seach).text.toString().trim()
                currentPage = 1
                RefreshAndLoadMore(true)
                DeviceUtils.hideKeyBoard(this, et_seach)
            }
            // Returning true consumes every editor action, not only the search action.
            true
        }
        filterManage = FilterViewManage(this, filter)
        // Registered as a lifecycle observer so FilterViewManage follows this activity's
        // lifecycle.
        lifecycle.addObserver(filterManage!!)
        filterManage!!.setListener(object :FilterViewManage.FilterManageListener{
            override fun OnFilterArea(cityId: String, areaId: String) {
                this@ShopNewestActivity.areaId =areaId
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

        // A null saved location sets null text, which leaves the label blank.
        tv_filter_city.text = SpUtils.getLocationEntity()?.full_name
        tv_filter_city.setOnClickListener {
            startActivity(Intent(this, LocationActivity::class.java))
            overridePendingTransition(R.anim.enter_bottom, R.anim.alpha)
        }

        refreshLayout.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                println("加载更多数据--->${adapter!!.datasSource.size}--->${totalCount}")
                // With totalCount 25, two loaded pages hold 20 items, and 20 < 25 requests page 3.
                // Once the adapter holds 25 items, the next pull ends with no more data.
                if (adapter!!.datasSource.size<totalCount){
                    currentPage++
                    RefreshAndLoadMore(false)
                    // Closes the footer after a 2000 ms delay, whether or not the request has
                    // returned by then.
                    refreshLayout.finishLoadMore(2000)
                }else{
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                currentPage = 1
                RefreshAndLoadMore(true)
                refreshLayout.finishRefresh(2000)
            }

        })
    }

    private fun RefreshAndLoadMore(isRefresh:Boolean){
        val params = HashMap<String,String>()
        // Requires a saved location: if getLocationEntity returns null, the !! throws here.
        params["city"] = SpUtils.getLocationEntity()!!.id
        params["limit"] = "10"
        params["page"] = currentPage.toString()
        params["area_path"] = areaId
        params["square"] = square
        params["rent"] = rent
        params["search"] = search
        // Clears any no-more-data state left by an earlier load-more so the footer can load again.
        refreshLayout.setNoMoreData(false)
        shopViewModel?.let {
            it.getNewestDatas(params)?.observe(this, Observer {response->
                when(response.code){
                    1 ->{
                        response.data?.let {
                            println("最新数据--->${response.msg}--->${response.data}")
                            // totalCount is refreshed on every successful page, so the load-more
                            // check always uses the latest server count.
                            totalCount = it.count
                            adapter?.addLists(it.list, isRefresh)
                        }
                    }
                    else ->{
                        // Any other code only toasts, leaving the list and totalCount unchanged;
                        // a failed page is asked for again on the next load-more.
                        ToastUtils.showShort(response.msg)
                        if (!isRefresh) currentPage--
                    }
                }
            })
        }
    }
    // Square and rent options are fetched independently; each list reaches filterManage only when
    // its reply has code 1 and non-null data.
    private fun getSquareDatas(){
        shopViewModel?.let {
            it.getSqAsset()?.observe(this, Observer { response->
                if (response.code==1){
                    response.data?.let { it ->
                        filterManage?.notifySquareDatasChange(it)
                    }
                }
            })
            it.getRentAsset()?.observe(this, Observer { response->
                if (response.code==1){
                    response.data?.let { it ->
                        filterManage?.notifyRentDatasChange(it)
                    }
                }
            })
        }
    }
    // Called at startup and again from registerLiveBus after a location change.
    private fun getAreaDatas(){
        shopViewModel?.getAreaAsset()?.observe(this, Observer { response->
            if (response.code==1){
                response.data?.let { it ->
                    filterManage?.notifyAreaDatasChange(it)
                }
            }
        })
    }

    private fun registerLiveBus(){
        // Only a true value triggers the reset; false is ignored.
        LiveDataBus.get().with(Constant.NOTIFY_LOCATION, Boolean::class.java)?.observe(this, Observer {
            if(it){
                tv_filter_city.text = SpUtils.getLocationEntity()?.full_name
                currentPage = 1
                // All filters and the search box are cleared so the request for the new location
                // carries nothing chosen under the old one.
                areaId = ""
                square = ""
                rent = ""
                search = ""
                et_seach.setText("")
                RefreshAndLoadMore(true)
                // The list and the area options are reloaded here, but square and rent options are
                // not fetched again.
                getAreaDatas()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_shop_transfer
}
