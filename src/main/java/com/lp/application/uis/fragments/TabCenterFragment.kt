/*
 * Shows the user profile tab (name, avatar, three counters and a VIP badge) and sends taps on its
 * entries to other screens. Whenever the fragment becomes visible, through onResume or
 * onHiddenChanged with hidden false, getInfor checks the stored login flag. If the flag is set, it
 * observes MainViewModel.getMyInfor. A response with code 1 and data fills the views through
 * onIsLogin, and any other outcome resets them through onNotLogin. Both paths write the login flag
 * back through SpUtils, and onClick reads that flag to choose between the login screen and the
 * target activity.
 */
package com.lp.application.uis.fragments

import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.lp.application.R
import com.lp.application.base.MyBaseFragment
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.MyInfor
import com.lp.application.uis.activitys.center.BrowseActivity
import com.lp.application.uis.activitys.center.CollectActivity
import com.lp.application.uis.activitys.center.LinkGzhActivity
import com.lp.application.uis.activitys.center.ServiceActivity
import com.lp.application.uis.activitys.center.SettingActivity
import com.lp.application.uis.activitys.order.OrderActivity
import com.lp.application.uis.activitys.release.MyReleaseActivity
import com.lp.application.uis.activitys.vip.VipActivity
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.LogUtils
import com.lp.application.utils.SpUtils
import com.lp.application.vm.MainViewModel

class TabCenterFragment : MyBaseFragment(), View.OnClickListener {

    /**
     * Stays null until business assigns it. getInfor reaches it only through safe calls, so while
     * it is null no request is made and the views keep their current state.
     */
    private var mainViewModel: MainViewModel? = null

    /**
     * The layout that holds every view id looked up by findViewById in this class.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_center
    }

    /**
     * setClick calls requireView, so it must run only after the view has been created, or it
     * throws IllegalStateException.
     */
    override fun initView() {
        setClick()
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment's ViewModelStore, not the
     * activity's, so later lookups from this fragment return the same instance.
     */
    override fun business() {
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
    }

    /**
     * Chooses between a network refresh and a logged-out reset. If the stored flag says logged
     * out, the request is skipped and onNotLogin runs at once.
     */
    private fun getInfor() {
        if (SpUtils.isLogin()) {
            // The fragment itself is passed as the lifecycle owner for this observer.
            mainViewModel?.getMyInfor()?.observe(this, object : Observer<ApiBaseResponse<MyInfor>> {
                override fun onChanged(response: ApiBaseResponse<MyInfor>?) {
                    LogUtils.log("个人信息--->" + response?.code + "---->" + response?.data + "--->" + response?.msg)
                    // response!! throws if a null value is delivered. Only code 1 counts as
                    // success, and a success that carries null data is handled the same as a
                    // failure.
                    if (response!!.code == 1) {
                        if (response.data != null) {
                            onIsLogin(response.data!!)
                        } else {
                            onNotLogin()
                        }
                    } else {
                        onNotLogin()
                    }
                }

            })
        } else {
            onNotLogin()
        }

    }

    /**
     * Marks the user as logged in and fills every profile view from infor. The value of vip.vid
     * decides how the badge, expiry text, renew link and open-VIP button look.
     */
    private fun onIsLogin(infor: MyInfor) {
        SpUtils.saveLogin(true)
        requireView().findViewById<TextView>(R.id.tv_login).text = infor.user?.nick_name
        // The avatar is circle-cropped. If loading fails, the same default image that onNotLogin
        // sets is shown instead.
        Glide.with(this).load(infor.user?.avatar_url).apply(RequestOptions.bitmapTransform(CircleCrop())).error(R.mipmap.me_default_via).into(requireView().findViewById(R.id.iv_via))
        // count!! needs both vip and vip.count to be non-null, otherwise it throws. Each counter
        // is drawn as a big bold number with its label on the next line, so collects = 5 shows a
        // large "5" above the label.
        requireView().findViewById<TextView>(R.id.tv_my_collect).text = Html.fromHtml("<font><big><b>${infor.vip?.count!!.collects}</b></big></font><br/>我的收藏")
        requireView().findViewById<TextView>(R.id.tv_my_history).text = Html.fromHtml("<font><big><b>${infor.vip?.count!!.views}</b></big></font><br/>浏览记录")
        requireView().findViewById<TextView>(R.id.tv_my_service).text = Html.fromHtml("<font><big><b>${infor.vip?.count!!.total}</b></big></font><br/>我的服务")
        // "0" means no VIP: it hides the badge, expiry and renew views and shows the open-VIP
        // button. "1", "2" and "3" differ only in the badge image. Any other value, null included,
        // matches no branch and leaves those four views as they were.
        when (infor.vip?.vid) {
            "0" -> {
                requireView().findViewById<ImageView>(R.id.iv_vip_type).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_vip_end).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_my_vip_renew).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.iv_open_vip).visibility = View.VISIBLE
            }
            "1" -> {
                requireView().findViewById<ImageView>(R.id.iv_vip_type).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_vip_type).setImageResource(R.mipmap.me_icon_vip1)
                requireView().findViewById<TextView>(R.id.tv_vip_end).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_vip_end).text = "有效期:  " + infor.vip?.vip_end_day

                // The renew link appears only when seven_day is 7 or less. For example, seven_day
                // = 3 shows it and seven_day = 10 removes it with GONE.
                if (infor.vip!!.seven_day <= 7) {
                    requireView().findViewById<TextView>(R.id.tv_my_vip_renew).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_my_vip_renew).visibility = View.GONE
                }
                // The open-VIP entry is hidden for any VIP tier. Renewal goes only through
                // tv_my_vip_renew.
                requireView().findViewById<ImageView>(R.id.iv_open_vip).visibility = View.GONE
            }
            "2" -> {
                requireView().findViewById<ImageView>(R.id.iv_vip_type).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_vip_type).setImageResource(R.mipmap.me_icon_vip2)
                requireView().findViewById<TextView>(R.id.tv_vip_end).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_vip_end).text = "有效期:  " + infor.vip?.vip_end_day
                // Here the non-null assertion is applied to seven_day instead of to vip, but a
                // null vip still throws before the comparison runs.
                if (infor.vip?.seven_day!! <= 7) {
                    requireView().findViewById<TextView>(R.id.tv_my_vip_renew).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_my_vip_renew).visibility = View.GONE
                }
                requireView().findViewById<ImageView>(R.id.iv_open_vip).visibility = View.GONE
            }
            "3" -> {
                requireView().findViewById<ImageView>(R.id.iv_vip_type).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_vip_type).setImageResource(R.mipmap.me_icon_vip3)
                requireView().findViewById<TextView>(R.id.tv_vip_end).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_vip_end).text = "有效期:  " + infor.vip?.vip_end_day
                if (infor.vip!!.seven_day <= 7) {
                    requireView().findViewById<TextView>(R.id.tv_my_vip_renew).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_my_vip_renew).visibility = View.GONE
                }
                requireView().findViewById<ImageView>(R.id.iv_open_vip).visibility = View.GONE
            }
        }
    }

    /**
     * Clears the login flag and resets the tab to its logged-out look: placeholder text, default
     * avatar and zero counters without bold. The badge uses INVISIBLE, so it keeps its layout
     * space, while the expiry text and renew link use GONE and collapse.
     */
    private fun onNotLogin() {
        SpUtils.saveLogin(false)
        requireView().findViewById<TextView>(R.id.tv_login).text = "登录/注册"
        requireView().findViewById<ImageView>(R.id.iv_via).setImageResource(R.mipmap.me_default_via)
        requireView().findViewById<TextView>(R.id.tv_my_collect).text = Html.fromHtml("<font><big>0</big></font><br/>我的收藏")
        requireView().findViewById<TextView>(R.id.tv_my_history).text = Html.fromHtml("<font><big>0</big></font><br/>浏览记录")
        requireView().findViewById<TextView>(R.id.tv_my_service).text = Html.fromHtml("<font><big>0</big></font><br/>我的服务")

        requireView().findViewById<ImageView>(R.id.iv_vip_type).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_vip_end).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_my_vip_renew).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_open_vip).visibility = View.VISIBLE
    }

    /**
     * Shown and hidden transactions do not call onResume, so this is the hook that refreshes the
     * tab each time it is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getInfor()
        }
    }

    /**
     * Refreshes after the user returns from any activity launched from this tab, such as login, so
     * the views follow the new login state.
     */
    override fun onResume() {
        super.onResume()
        getInfor()
    }


    /**
     * The fragment is the single listener for every entry, and onClick tells them apart by view
     * id. tv_my_call is looked up as a LinearLayout, not a TextView.
     */
    private fun setClick() {
        requireView().findViewById<TextView>(R.id.tv_my_collect).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_my_history).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_my_service).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_open_vip).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_my_release).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.tv_my_call).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_my_gzh).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_my_setting).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_my_history).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_my_order).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_my_vip_renew).setOnClickListener(this)

    }


    /**
     * Each branch first drops taps that FastClickUtils reports as fast repeats. Most branches then
     * send a logged-out user to the login screen and return before the target activity is
     * launched.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_my_collect -> {
                if (!FastClickUtils.isFastClick()) {
                    if (!SpUtils.isLogin()) {
                        launchLoginActivity()
                        return
                    }
                    launchActivity(CollectActivity::class.java)
                }
            }
            R.id.tv_my_service -> {
                if (!FastClickUtils.isFastClick()) {
                    if (!SpUtils.isLogin()) {
                        launchLoginActivity()
                        return
                    }
                    launchActivity(ServiceActivity::class.java)
                }
            }
            R.id.tv_my_history -> {
                if (!FastClickUtils.isFastClick()) {
                    if (!SpUtils.isLogin()) {
                        launchLoginActivity()
                        return
                    }
                    launchActivity(BrowseActivity::class.java)
                }
            }
            R.id.tv_my_gzh -> {
                if (!FastClickUtils.isFastClick()) {
                    if (!SpUtils.isLogin()) {
                        launchLoginActivity()
                        return
                    }
                    launchActivity(LinkGzhActivity::class.java)
                }
            }
            R.id.tv_my_setting -> {
                if (!FastClickUtils.isFastClick()) {
                    if (!SpUtils.isLogin()) {
                        launchLoginActivity()
                        return
                    }
                    launchActivity(SettingActivity::class.java)
                }
            }
            R.id.tv_my_release -> {
                if (!FastClickUtils.isFastClick()) {
                    if (!SpUtils.isLogin()) {
                        launchLoginActivity()
                        return
                    }
                    launchActivity(MyReleaseActivity::class.java)
                }
            }
            R.id.iv_open_vip -> {
                if (!FastClickUtils.isFastClick()) {
                    if (!SpUtils.isLogin()) {
                        launchLoginActivity()
                        return
                    }
                    launchActivity(VipActivity::class.java)
                }
            }
            R.id.tv_my_order -> {
                if (!FastClickUtils.isFastClick()) {
                    if (!SpUtils.isLogin()) {
                        launchLoginActivity()
                        return
                    }
                    launchActivity(OrderActivity::class.java)
                }
            }
            // Opens login only while the flag says logged out. When already logged in, tapping the
            // name does nothing.
            R.id.tv_login -> {
                if (!FastClickUtils.isFastClick()) {
                    if (!SpUtils.isLogin()) {
                        launchLoginActivity()
                    }
                }
            }
            // This entry is the only one not gated on login. ACTION_DIAL opens the dialer with the
            // number filled in and does not place the call itself.
            R.id.tv_my_call -> {
                if (!FastClickUtils.isFastClick()) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse("tel:4000000000")
                    intent.data = data
                    startActivity(intent)
                }
            }
            // Renewing opens the same VipActivity as the open-VIP button, so both entries lead to
            // the same VIP purchase flow.
            R.id.tv_my_vip_renew -> {
                if (!FastClickUtils.isFastClick()) {
                    if (!SpUtils.isLogin()) {
                        launchLoginActivity()
                        return
                    }
                    launchActivity(VipActivity::class.java)
                }
            }
        }
    }
}
