/*
 * Shows a paged, filterable list of wanted-shop listings for the saved city. Filter, search and
 * pull-to-refresh callbacks each set one query field, reset currentPage to 1 and call
 * RefreshAndLoadMore(true); load-more increments currentPage and calls it with false.
 * RefreshAndLoadMore builds the query from the shared fields and feeds each successful page to the
 * adapter, keeping totalCount for the next load-more decision. Square, rent and area options are
 * fetched separately into the filter view, and a LiveDataBus location event resets every filter
 * and reloads.
 */
package com.lp.application.uis.activitys.shop

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lp.application.R
import com.lp.application.adapters.shopTransferAdapters.ShopWantedAdapter
import com.lp.application.base.Constant
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.AssetsBean
import com.lp.application.bean.TransferShopBean
import com.lp.application.uis.activitys.LocationActivity
import com.lp.application.utils.DeviceUtils
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.MyScreenUtils
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.FilterViewManage
import com.lp.application.views.MyOffsetVerticalSpace
import com.lp.application.vm.ShopViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 求租求购列表
 */
class ShopWantedActivity : MyBaseActivity() {
    private var filterManage: FilterViewManage? = null
    private var shopViewModel: ShopViewModel? = null
    private var adapter: ShopWantedAdapter? = null

    /**
     * Item count reported by the server; onLoadMore compares the adapter's size against it to
     * decide whether another page exists.
     */
    private var totalCount = 0
    private var currentPage = 1
    /**
     * Replaced in business() by the "state" intent extra and sent unchanged in every query.
     */
    private var state = "0"
    /**
     * The filter and search fields are sent as-is in every request; registerLiveBus clears all
     * four when the city changes.
     */
    private var square = ""
    private var rent = ""
    private var areaId = ""
    private var search = ""
    override fun getLayoutId(): Int = R.layout.activity_shop_transfer

    override fun business() {
        // Any exception during setup, including a null extra or a missing saved location, closes
        // the screen and shows a toast instead of crashing.
        try {
            state = intent.getStringExtra("state")
            initView()
            // The first page loads before the filter options arrive, so it is requested with all
            // filters empty.
            RefreshAndLoadMore(true)
            getSquareDatas()
            getAreaDatas()
            registerLiveBus()
        } catch (e: Exception) {
            finish()
            ToastUtils.showShort("程序异常")
        }
    }

    private fun initView() {
        shopViewModel = ViewModelProvider(this).get(ShopViewModel::class.java)
        findViewById<FrameLayout>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
        filterManage = FilterViewManage(this, findViewById(R.id.filter))
        lifecycle.addObserver(filterManage!!)
        filterManage?.setListener(object : FilterViewManage.FilterManageListener {
            override fun OnFilterArea(cityId: String, areaId: String) {
                // Only areaId is stored; the city in the query still comes from the saved
                // location.
                this@ShopWantedActivity.areaId = areaId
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

        findViewById<EditText>(R.id.et_seach).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean {
                // Only the keyboard's search action reloads, so typing alone does not change the
                // query.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search = findViewById<EditText>(R.id.et_seach).text.toString().trim()
                    currentPage = 1
                    RefreshAndLoadMore(true)
                    DeviceUtils.hideKeyBoard(this@ShopWantedActivity, findViewById<EditText>(R.id.et_seach))
                }
                // Returning true consumes every editor action, not just search.
                return true
            }
        })
        adapter = ShopWantedAdapter(this@ShopWantedActivity, ArrayList())
        findViewById<RecyclerView>(R.id.recy_filter).adapter = adapter
        val space = MyOffsetVerticalSpace(
            MyScreenUtils.dp2px(0.5F), MyScreenUtils.dp2px(12F),
            ContextCompat.getColor(this, R.color.colorF7F)
        )
        findViewById<RecyclerView>(R.id.recy_filter).addItemDecoration(space)

        findViewById<TextView>(R.id.tv_filter_city).text = SpUtils.getLocationEntity()?.full_name

        // The chosen city does not come back as an activity result; LocationActivity's change is
        // picked up by the NOTIFY_LOCATION observer in registerLiveBus.
        findViewById<TextView>(R.id.tv_filter_city).setOnClickListener {
            val intent = Intent(this@ShopWantedActivity, LocationActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.enter_bottom, R.anim.alpha)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // With 10 items per page and totalCount 25, sizes 10 and 20 each trigger another
                // page (2, then 3), and at 25 the footer switches to no-more-data.
                if (adapter?.datasSource!!.size < totalCount) {
                    currentPage++
                    RefreshAndLoadMore(false)
                    // The footer closes after a fixed 2000 ms delay, whether or not the response
                    // has arrived.
                    refreshLayout.finishLoadMore(2000)
                } else {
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

    private fun RefreshAndLoadMore(isRefresh: Boolean) {
        val params = HashMap<String, String>();
        // A saved location is required; without one the !! throws, and outside business() nothing
        // catches it.
        params["city"] = SpUtils.getLocationEntity()!!.id
        params["area"] = areaId
        params["limit"] = "10"
        // Page size is fixed at 10 here, which is what the totalCount comparison in onLoadMore
        // assumes.
        params["page"] = currentPage.toString() + ""
        params["state"] = state
        params["square"] = square
        params["rent"] = rent
        params["search"] = search
        // Clears any earlier no-more-data state, so load-more works again after a filter or city
        // change.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        // isRefresh is captured here and passed to addLists; it is also what decides whether a
        // failure rolls currentPage back.
        shopViewModel?.wantedShop(params)?.observe(this, object : Observer<ApiBaseResponse<TransferShopBean>> {
            override fun onChanged(response: ApiBaseResponse<TransferShopBean>?) {
                // Only code 1 is treated as success. Any other code just shows the server message
                // and leaves the list unchanged; a failed page is asked for again on the next load-more.
                if (response!!.code != 1) {
                    ToastUtils.showShort(response.msg)
                    if (!isRefresh) currentPage--
                } else {
                    if (response.data != null) {
                        // totalCount is updated from every successful page, so the load-more limit
                        // follows the current filters.
                        totalCount = response.data!!.count
                        adapter?.let {
                            it.addLists(response.data!!.list, isRefresh)
                        }
                    }
                }
            }
        })
    }

    private fun getSquareDatas() {
        // Square and rent options feed the filter view; a non-1 code or null data is ignored
        // silently, leaving those filters without options.
        shopViewModel?.getSqAsset()?.observe(this, object : Observer<ApiBaseResponse<ArrayList<AssetsBean>>> {
            override fun onChanged(response: ApiBaseResponse<ArrayList<AssetsBean>>?) {
                if (response!!.code == 1) {
                    if (response.data != null) {
                        filterManage?.notifySquareDatasChange(response.data!!)
                    }
                }
            }
        })
        shopViewModel?.getRentAsset()?.observe(this, object : Observer<ApiBaseResponse<ArrayList<AssetsBean>>> {
            override fun onChanged(response: ApiBaseResponse<ArrayList<AssetsBean>>?) {
                if (response!!.code == 1) {
                    if (response.data != null) {
                        filterManage?.notifyRentDatasChange(response.data!!)
                    }
                }
            }
        })
    }

    private fun getAreaDatas() {
        // Called at startup and again after each city change, so the area choices match the
        // current city.
        shopViewModel?.getAreaAsset()?.observe(this, object : Observer<ApiBaseResponse<ArrayList<AssetsBean>>> {
            override fun onChanged(response: ApiBaseResponse<ArrayList<AssetsBean>>?) {
                if (response!!.code == 1) {
                    if (response.data != null) {
                        filterManage?.notifyAreaDatasChange(response.data!!)
                    }
                }
            }
        })
    }

    private fun registerLiveBus() {
        LiveDataBus.get().with(Constant.NOTIFY_LOCATION, Boolean::class.java)
            ?.observe(this, object : Observer<Boolean?> {
                override fun onChanged(b: Boolean?) {
                    // A null event value makes the !! throw; false is ignored.
                    if (b!!) {
                        findViewById<TextView>(R.id.tv_filter_city).text = SpUtils.getLocationEntity()?.full_name
                        currentPage = 1
                        areaId = ""
                        // Square and rent options are not fetched again; only area options depend
                        // on the city here.
                        square = ""
                        rent = ""
                        search = ""
                        // Clearing the box keeps the visible text in line with the cleared search
                        // field.
                        findViewById<EditText>(R.id.et_seach).setText("")
                        RefreshAndLoadMore(true)
                        getAreaDatas()
                    }
                }
            })
    }
}
