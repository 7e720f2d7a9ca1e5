/*
 * Shows a paged list of messages of one category, taken from the "type" intent extra, and loads
 * pages of 10 from MainViewModel. business reads the extra, builds the UI and loads page 1 as a
 * refresh. Any exception on that path closes the activity with a toast. Pull-to-refresh resets
 * currentPage to 1 and replaces the list. Load-more advances currentPage and appends, but only
 * while the adapter holds fewer items than totalCount from the last successful response. Tapping
 * an item marks it read through the view model and may open a detail screen chosen by the item's
 * content.
 */
package com.lp.application.uis.activitys.message

import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.lp.application.R
import com.lp.application.adapters.tabMessageAdapters.MessageListAdapter
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.MessageChildBean
import com.lp.application.uis.activitys.details.ShopTransferDetailsActivity
import com.lp.application.uis.activitys.details.ShopWantedDetailsActivity
import com.lp.application.utils.ToastUtils
import com.lp.application.vm.MainViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class MessageActivity : MyBaseActivity(),OnRefreshLoadMoreListener {

    /**
     * Category code from the intent. Values "0" to "2" pick the toolbar title, and the code is
     * also passed to getMessage for every page request.
     */
    private var type: String = ""
    private var mainViewModel: MainViewModel? = null
    /**
     * Count reported by the server on each successful page. onLoadMore compares the adapter's size
     * with it to decide whether more pages exist.
     */
    private var totalCount = 0
    /**
     * One-based page index. It is reset to 1 on refresh and incremented before each load-more
     * request.
     */
    private var currentPage = 1
    private var msgAdapter: MessageListAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_message

    override fun business() {
        try {
            // The cast throws when the extra is missing, and the catch below then finishes the
            // activity.
            type = intent.getStringExtra("type") as String
            initUi()
            getMessageList( true)
        }catch (e:Exception){
            finish()
            ToastUtils.showShort("程序异常")
        }
    }

    /**
     * The position must still index the same item in the adapter's dataSource when the response
     * arrives. On code 1 only that row's read_time is set locally, to the current milliseconds as
     * a string.
     */
    private fun notifyReadMsg(msgId: String,position: Int) {
        mainViewModel?.setMsgRead(msgId)?.observe(this, Observer {
            if (it.code == 1){
                msgAdapter?.dataSource!![position].read_time = System.currentTimeMillis().toString()
                msgAdapter?.notifyItemChanged(position)
            }
        })
    }

    private fun initUi() {
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // Any other type value leaves the title as the layout sets it.
        when(type){
            "0" -> {
                findViewById<TextView>(R.id.tv_toolbar_title).text = "系统消息"
            }
            "1" -> {
                findViewById<TextView>(R.id.tv_toolbar_title).text = "活动消息"
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_toolbar_title).text = "优惠消息"
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshLoadMoreListener(this)
        findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener {
            onBackPressed()
        }
        msgAdapter = MessageListAdapter(this,ArrayList())
        findViewById<RecyclerView>(R.id.recy_message).adapter = msgAdapter
        msgAdapter?.listener = (object : MessageListAdapter.OnClickMsgListener{
            // The item is marked read before routing. A non-null content.state opens the transfer
            // details only for "0" or "1", and any other state opens nothing. Only when state is
            // null and fid is present are the wanted details opened. Null content opens nothing.
            override fun onClick(bean: MessageChildBean, position: Int) {
                notifyReadMsg(bean.msg_id,position)
                val content = bean.content
                content?.let {
                    it.state?.let {
                        if (it == "0" || it == "1"){
                            val intent = Intent(this@MessageActivity, ShopTransferDetailsActivity::class.java)
                            intent.putExtra("sid",content.sid)
                            intent.putExtra("state",content.state)
                            launchActivity(intent)
                        }
                    } ?: let {
                        content.fid?.let {
                            val intent = Intent(this@MessageActivity, ShopWantedDetailsActivity::class.java)
                            intent.putExtra("fid",content.fid)
                            launchActivity(intent)
                        }
                    }
                }
            }
        })
    }

    private fun getMessageList(isRefresh:Boolean) {

        // isRefresh tells addList whether to replace the list or append to it.
        mainViewModel?.getMessage(currentPage,type,"10")?.observe(this, Observer {
            if (it.code == 1) {
                it.data?.let {
                    totalCount = it.count
                    msgAdapter?.addList(it.list,isRefresh)
                }
            }else{
                ToastUtils.showShort(it.msg)
                // a failed page is asked for again on the next load-more
                if (!isRefresh) currentPage--
            }
        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (msgAdapter != null) {
            val size = msgAdapter!!.dataSource?.size
            if (size != null) {
                // For example, with totalCount 25 and 20 items loaded, page 3 is requested. With
                // 25 of 25 loaded, no-more-data is shown instead.
                if (size < totalCount) {
                    currentPage++
                    getMessageList(false)
                    refreshLayout.finishLoadMore(2000)
                }else{
                    refreshLayout.finishLoadMoreWithNoMoreData()

                }
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        getMessageList(true)
        refreshLayout.finishRefresh(2000)
    }

}
