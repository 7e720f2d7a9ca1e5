/*
 * Shows the user's own listings of one kind in a pull-to-refresh, paged list, and lets each row be
 * pinned, taken down, put back up, edited, opened, deleted or given feedback. The "state" argument
 * picks which server list is fetched, which id field (sid or fid) is sent and which screen opens.
 * Each action calls ReleaseViewModel and observes the returned LiveData with the fragment as
 * owner. Results reach MyReleaseAdapter by adding a page, replacing one row or removing one. The
 * down, up and edit actions record the clicked row first, because notifySingleItem writes the
 * refetched item back at that index.
 */
package com.lp.application.uis.fragments

import android.content.Intent

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.adapters.releaseAdapters.MyReleaseAdapter
import com.lp.application.base.Constant
import com.lp.application.base.MyBaseFragment
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.ShopInforBean
import com.lp.application.bean.TransferShopBean
import com.lp.application.interfaces.OnClickReleaseListener
import com.lp.application.uis.activitys.details.ShopTransferDetailsActivity
import com.lp.application.uis.activitys.details.ShopWantedDetailsActivity
import com.lp.application.uis.activitys.release.ReleaseFeedbackActivity
import com.lp.application.uis.activitys.release.ReleaseShopFindActivity
import com.lp.application.uis.activitys.release.ReleaseShopTransferActivity
import com.lp.application.utils.LiveDataBus
import com.lp.application.utils.ToastUtils
import com.lp.application.views.OpenVipDialog
import com.lp.application.vm.ReleaseViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Serves as the refresh layout's listener for both pull-down and load-more; initRecy registers it.
 */
class ReleaseFragment() : MyBaseFragment(), OnRefreshLoadMoreListener {
    // Kept in the arguments, which the system hands back to the fragment it re-creates after a restart.
    constructor(state: String) : this() { arguments = Bundle().apply { putString("state", state) } }
    /**
     * Read from the arguments on every access, so it throws if the no-arg constructor was used
     * without arguments. "0" and "1" select the sid branches and "2" the fid branches; other
     * values fall to sid in down, up and del, to fid in details and feedback, and are ignored by
     * edit.
     */
    val state: String get() = requireArguments().getString("state")!!
    /**
     * Total reported by the server with the last successful page; onLoadMore compares the
     * adapter's size with it to decide whether another page exists.
     */
    private var total_count = 0
    /**
     * Page number sent with the next list request, starting at 1; reset on refresh, raised before
     * each load-more.
     */
    private var currentPage: Int = 1
    private var releaseViewModel: ReleaseViewModel? = null
    private var releaseAdappter: MyReleaseAdapter? = null
    private var clickEditBean: ShopInforBean? = null
    /**
     * Set only by down, up and edit, never by top; notifySingleItem writes back only when the bean
     * is non-null and this is not -1, so refreshes before any such click change nothing.
     */
    private var clickEditPosition = -1


    override fun getLayoutId() = R.layout.fragment_refresh_layout

    override fun initView() {
        releaseViewModel = ViewModelProvider(this).get(ReleaseViewModel::class.java)
        // initRecy looks up views through requireView, so the fragment's view must already exist
        // when this runs.
        initRecy()
    }

    override fun business() {
        // Loads page 1 with the flag true, the same value onRefresh passes, while load-more pages
        // pass false.
        getReleaseList(true)
        registerLiveDataBus()
    }

    private fun registerLiveDataBus() {
        // Each message carries an item id; empty ids are skipped, and any other id is refetched
        // and placed at the last recorded row.
        LiveDataBus.get().with(Constant.NOTIFY_MY_RELEASE_LIST, String::class.java)
            ?.observe(this,
                Observer {
                    if (it.isNotEmpty()) {
                        notifySingleItem(it)
                    }
                })
    }

    /**
     * statu is true for a first page or refresh and false for a load-more page; it goes unchanged
     * to addList and decides whether a failure rolls the page back. Example: load-more raises
     * currentPage from 2 to 3; if page 3 fails it drops back to 2, so the next load-more asks for
     * 3 again.
     */
    private fun getReleaseList(statu: Boolean) {
        releaseViewModel?.getReleaseShopList(currentPage, state)
            ?.observe(this, Observer<ApiBaseResponse<TransferShopBean>> { response ->
                when (response.code) {
                    // Code 1 counts as success here; a success with null data leaves both the
                    // count and the list unchanged.
                    1 -> {
                        response.data?.let { TransferShopBean ->
                            total_count = TransferShopBean.count
                            releaseAdappter?.addList(
                                TransferShopBean.list,
                                statu
                            )
                        }
                    }
                    else -> {
                        ToastUtils.showShort(response.msg)
                        // a failed page is asked for again on the next load-more
                        if (!statu) currentPage--
                    }
                }
            })
    }

    /**
     * A null sid sends no request; success only shows a toast, and the list is not refetched after
     * pinning.
     */
    private fun setTop(sid: String?) {
        sid?.let {
            releaseViewModel?.setTop(sid)
                ?.observe(this, Observer<ApiBaseResponse<String>> { response ->
                    when (response.code) {
                        0 -> {
                            // Code 0 is inspected here, unlike the other actions; a message
                            // containing this marker opens the VIP dialog instead of a toast, and
                            // only while the fragment is attached to an activity.
                            if (response.msg.contains("开通VIP")) {
                                activity?.let { OpenVipDialog.showVipDialog(it, response.msg) }
                            } else {
                                ToastUtils.showShort(response.msg)

                            }
                        }
                        else -> {
                            ToastUtils.showShort(response.msg)
                        }
                    }
                })
        }
    }

    /**
     * On code 1 the row is refetched by the same sid and lands at the index down() recorded.
     */
    private fun setTransferDown(sid: String?) {
        sid?.let {
            releaseViewModel?.setDown(sid)
                ?.observe(this, Observer<ApiBaseResponse<String>> { response ->
                    when (response.code) {
                        1 -> {
                            ToastUtils.showShort(response.msg)
                            notifySingleItem(sid)
                        }
                        else -> {
                            ToastUtils.showShort(response.msg)
                        }
                    }
                })
        }
    }

    /**
     * Same flow as setTransferDown, calling setUp; the refetched row replaces the index up()
     * recorded.
     */
    private fun setTransferUp(sid: String?) {
        sid?.let {
            releaseViewModel?.setUp(sid)
                ?.observe(this, Observer<ApiBaseResponse<String>> { response ->
                    when (response.code) {
                        1 -> {
                            ToastUtils.showShort(response.msg)
                            notifySingleItem(sid)
                        }
                        else -> {
                            ToastUtils.showShort(response.msg)
                        }
                    }
                })
        }
    }

    /**
     * Find variant keyed by fid, used when state is "2"; otherwise the same flow as setTransferUp.
     */
    private fun setFindUp(fid: String?) {
        fid?.let {
            releaseViewModel?.setFindUp(fid)
                ?.observe(this, Observer<ApiBaseResponse<String>> { response ->
                    when (response.code) {
                        1 -> {
                            ToastUtils.showShort(response.msg)
                            notifySingleItem(fid)
                        }
                        else -> {
                            ToastUtils.showShort(response.msg)
                        }
                    }
                })
        }
    }

    /**
     * Find variant of taking a listing down, keyed by fid.
     */
    private fun setFindDown(fid: String?) {
        fid?.let {
            releaseViewModel?.setFindDown(fid)
                ?.observe(this, Observer<ApiBaseResponse<String>> { response ->
                    when (response.code) {
                        1 -> {
                            ToastUtils.showShort(response.msg)
                            notifySingleItem(fid)
                        }
                        else -> {
                            ToastUtils.showShort(response.msg)
                        }
                    }
                })
        }
    }

    // Reloads one item and replaces the entry at the last clicked position
    private fun notifySingleItem(cid: String) {
        releaseViewModel?.getSingleDatas(cid, state)
            ?.observe(this, Observer<ApiBaseResponse<TransferShopBean>> { response ->
                if (response.code == 1 && response.data != null) {
                    // Only the first element of the returned list is used. Example: down on row 4
                    // sets clickEditPosition to 4, then the list's first item replaces index 4 and
                    // only that row is redrawn.
                    if (response.data!!.list!!.size > 0 && clickEditBean != null
                        && clickEditPosition != -1
                    ) {
                        val bean = response.data?.list?.get(0)
                        releaseAdappter?.getDatasSouce()?.set(
                            clickEditPosition,
                            bean!!
                        )
                        releaseAdappter?.notifyItemChanged(clickEditPosition)
                    }
                }
            })
    }

    private fun del(sid: String?, position: Int) {
        // A null id is sent as an empty string; on success the row at position is removed locally
        // without refetching the page.
        releaseViewModel?.delRelease(sid ?: "", state)
            ?.observe(this, Observer<ApiBaseResponse<String>> { it1 ->
                when (it1.code) {
                    1 -> {
                        releaseAdappter?.del(position)
                    }
                    else -> {
                        ToastUtils.showShort(it1.msg)
                    }
                }
            })
    }

    private fun initRecy() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(this)
        // Starts with an empty list; rows arrive through addList in getReleaseList.
        releaseAdappter = MyReleaseAdapter(attch, state, arrayListOf())
        val recy = requireView().findViewById<RecyclerView>(R.id.recy_refresh)
        recy.adapter = releaseAdappter
        releaseAdappter?.listener = (object : OnClickReleaseListener {
            override fun top(bean: ShopInforBean?, index: Int) {
                bean?.let {
                    setTop(bean.sid)
                }
            }

            override fun down(bean: ShopInforBean?, index: Int) {
                clickEditPosition = index
                clickEditBean = bean
                // The find endpoints take fid; every other state uses the transfer endpoints with
                // sid.
                if (state == "2") {
                    setFindDown(bean?.fid)
                } else {
                    setTransferDown(bean?.sid)
                }
            }

            override fun up(bean: ShopInforBean?, index: Int) {
                clickEditPosition = index
                clickEditBean = bean
                if (state == "2") {
                    setFindUp(bean?.fid)
                } else {
                    setTransferUp(bean?.sid)
                }
            }

            override fun edit(bean: ShopInforBean?, index: Int) {
                // Recording the row before leaving means a later NOTIFY_MY_RELEASE_LIST message
                // for this item updates this same index.
                clickEditPosition = index
                clickEditBean = bean
                bean?.let {
                    when (state) {
                        "0", "1" -> {
                            //编辑转让
                            val intent = Intent(attch, ReleaseShopTransferActivity::class.java)
                            intent.putExtra("state", state)
                            intent.putExtra("sid", bean.sid)
                            intent.putExtra("from", "Edit")
                            launchActivity(intent)
                        }
                        "2" -> {
                            val intent = Intent(attch, ReleaseShopFindActivity::class.java)
                            intent.putExtra("state", state)
                            // Passing the whole bean compiles only because ShopInforBean is
                            // Parcelable or Serializable; the find editor receives the item
                            // itself, not an id.
                            intent.putExtra("bean", bean)
                            intent.putExtra("from", "Edit")
                            launchActivity(intent)
                        }
                    }
                }

            }

            override fun details(bean: ShopInforBean?, index: Int) {
                bean?.let {
                    when (state) {
                        "0", "1" -> {
                            val intent =
                                Intent(attch, ShopTransferDetailsActivity::class.java)
                            intent.putExtra("sid", bean.sid)
                            intent.putExtra("state", state)
                            launchActivity(intent)
                        }
                        else -> {
                            // Any state other than "0" or "1" opens the wanted-details screen with
                            // the fid.
                            val intent = Intent(attch, ShopWantedDetailsActivity::class.java)
                            intent.putExtra("fid", bean.fid)
                            launchActivity(intent)
                        }
                    }
                }
            }

            override fun del(bean: ShopInforBean?, index: Int) {
                bean?.let {
                    // Picks the id field by the same rule as down and up; index is the row that
                    // del removes on success.
                    var sid = if (state == "2") {
                        bean.fid
                    } else {
                        bean.sid
                    }
                    del(sid, index)
                }
            }

            override fun feedback(bean: ShopInforBean?, index: Int) {
                bean?.let {
                    val intent = Intent(attch, ReleaseFeedbackActivity::class.java)
                    intent.putExtra("bean", bean)
                    intent.putExtra("state", state)
                    // The id extra is the sid for "0" and "1" and the fid for any other state,
                    // alongside the bean itself.
                    when (state) {
                        "0", "1" -> {
                            intent.putExtra("id", bean.sid)
                        }
                        else -> {
                            intent.putExtra("id", bean.fid)
                        }
                    }
                    launchActivity(intent)
                }
            }

        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        releaseAdappter?.let {
            if (it.getDatasSouce() != null) {
                // Example: 20 rows shown and total_count 45, so currentPage goes from 1 to 2 and
                // page 2 is requested; once 45 rows are shown, the layout reports no more data.
                if (it.getDatasSouce()!!.size < total_count) {
                    currentPage++
                    getReleaseList(false)
                    // Ends the load-more animation after a fixed 2000 ms delay, without waiting
                    // for the response.
                    refreshLayout.finishLoadMore(2000)
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Going back to page 1 keeps later load-more pages in sequence; total_count is updated
        // when the response arrives.
        currentPage = 1
        getReleaseList(true)
        refreshLayout.finishRefresh(2000)
    }

}
