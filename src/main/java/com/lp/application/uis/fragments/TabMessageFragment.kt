/*
 * Shows the message tab: three rows (system, activity and a third category) each with an unread
 * count, the newest message summary and its send time. The view model is created in business(),
 * and getMesg() must come after it, because getMesg() does nothing while the view model is still
 * null. onResume and onHiddenChanged either fetch the three categories or clear the rows with
 * reset(), depending on SpUtils.isLogin(). Each row opens MessageActivity with a "type" extra that
 * matches the category string used to query that row.
 */
package com.lp.application.uis.fragments

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lp.application.R
import com.lp.application.base.MyBaseFragment
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.MessageBean
import com.lp.application.uis.activitys.message.MessageActivity
import com.lp.application.utils.MyStringUtils
import com.lp.application.utils.SpUtils
import com.lp.application.vm.MainViewModel
import kotlinx.android.synthetic.main.fragment_tab_message.*

class TabMessageFragment : MyBaseFragment() {

    // Stays null until business() runs, so any getMesg() call before that skips all three requests
    // through the ?.apply calls.
    private var mainViewModel: MainViewModel? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_message
    }

    // The back arrow is made INVISIBLE rather than GONE, so it still takes up its space in the
    // toolbar.
    override fun initView() {
        tv_toolbar_title.text = "消息"
        iv_toolbar_back.visibility = View.INVISIBLE

    }

    override fun business() {
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        setClick()
    }

    // Refreshes the rows every time the fragment resumes, so counts changed in MessageActivity are
    // shown on return.
    override fun onResume() {
        super.onResume()
        if (SpUtils.isLogin()) {
            getMesg()
        } else {
            reset()
        }
    }

    // Switching tabs with hide/show does not call onResume, so the same login check and refresh is
    // repeated here, but only when the tab becomes visible.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (SpUtils.isLogin()) {
                getMesg()
            } else {
                reset()
            }
        }
    }

    // Puts all three rows back to a zero count, the placeholder text and a blank time, so a
    // logged-out user sees nothing left over from an earlier session.
    private fun reset() {
        tv_system_count.setNumber(0)
        tv_system_message_desc.text = "暂无新的消息"
        tv_system_time.text = ""

        tv_activity_count.setNumber(0)
        tv_activity_message_desc.text = "暂无新的消息"
        tv_activity_time.text = ""

        tv_yh_count.setNumber(0)
        tv_yh_message_desc.text = "暂无新的消息"
        tv_yh_time.text = ""
    }

    /**
     * 在这里点击
     */
    private fun setClick() {

        //系统消息
        layout_system.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Type "0" is the same category string getMesg() uses for the system row, so the
                // list opened matches the row tapped.
                var intent = Intent(attch, MessageActivity::class.java)
                intent.putExtra("type", "0")
                launchActivity(intent)
            }
        })

        //活动消息
        layout_activity.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var intent = Intent(attch, MessageActivity::class.java)
                intent.putExtra("type", "1")
                launchActivity(intent)
            }
        })

        layout_yh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var intent = Intent(attch, MessageActivity::class.java)
                intent.putExtra("type", "2")
                launchActivity(intent)
            }
        })
    }

    /**
     * 获取最新的一条消息记录
     */
    private fun getMesg() {
        mainViewModel?.apply {
            // Queries category "0" for the system row; observing with the fragment as lifecycle
            // owner delivers results only while it is started, and ?.observe skips the row if
            // getMessage returns null.
            getMessage(1, "0", "1")?.observe(this@TabMessageFragment, object : Observer<ApiBaseResponse<MessageBean>> {
                override fun onChanged(response: ApiBaseResponse<MessageBean>) {

                    println("消息bean--->${response}")
                    // Only code 1 with non-null data updates the row; any other response leaves
                    // the count, text and time as they were.
                    if (response.code == 1) {
                        if (response.data != null) {
                            var messageList = response.data!!.list
                            tv_system_count.setNumber(response.data!!.not_read)
                            // With an empty or null list only the unread count changes, and the
                            // summary and time keep their earlier values; otherwise element 0 is
                            // taken as the newest message.
                            if (messageList != null && messageList.size > 0) {
                                tv_system_message_desc.text = messageList[0].summary
                                tv_system_time.text = MyStringUtils.timeStamp2Date(messageList[0].send_time)
                            }
                        }
                    }
                }
            })
        }

        mainViewModel?.apply {
            // Same handling as the system row, for category "1", which is the type the activity
            // row passes to MessageActivity.
            getMessage(1, "1", "1")?.observe(this@TabMessageFragment, object : Observer<ApiBaseResponse<MessageBean>> {
                override fun onChanged(response: ApiBaseResponse<MessageBean>) {
                    if (response.code == 1) {
                        if (response.data != null) {
                            var messageList = response.data!!.list
                            tv_activity_count.setNumber(response.data!!.not_read)
                            if (messageList != null && messageList.size > 0) {
                                tv_activity_message_desc.text = messageList[0].summary
                                tv_activity_time.text = MyStringUtils.timeStamp2Date(messageList[0].send_time)
                            }
                        }
                    }
                }
            })
        }

        mainViewModel?.apply {
            // Same handling again, for category "2", which is the type passed by the layout_yh
            // click.
            getMessage(1, "2", "1")?.observe(this@TabMessageFragment, object : Observer<ApiBaseResponse<MessageBean>> {
                override fun onChanged(response: ApiBaseResponse<MessageBean>) {
                    if (response.code == 1) {
                        if (response.data != null) {
                            var messageList = response.data!!.list
                            tv_yh_count.setNumber(response.data!!.not_read)
                            if (messageList != null && messageList.size > 0) {
                                tv_yh_message_desc.text = messageList[0].summary
                                tv_yh_time.text = MyStringUtils.timeStamp2Date(messageList[0].send_time)
                            }
                        }
                    }
                }
            })
        }
    }

}
