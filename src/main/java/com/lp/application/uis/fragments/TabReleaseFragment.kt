/*
 * Shows a banner from the view model and four entry buttons for release screens. initView sets up
 * the banner and routes all four clicks to onClick. business observes the release banner and
 * starts it with the pictures' URLs. Auto-play follows onResume, onPause and the hidden state. A
 * click is dropped if FastClickUtils flags it as fast. Without a saved login the user is sent to
 * log in. Otherwise the matching screen opens with its extras.
 */
package com.lp.application.uis.fragments

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lp.application.R
import com.lp.application.base.Constant
import com.lp.application.base.MyBannerLoader
import com.lp.application.base.MyBaseFragment
import com.lp.application.uis.activitys.release.ReleaseShopFindActivity
import com.lp.application.uis.activitys.release.ReleaseShopTransferActivity
import com.lp.application.uis.activitys.shop.OnlineShopTransferActivity
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.SpUtils
import com.lp.application.vm.MainViewModel

import kotlinx.android.synthetic.main.fragment_tab_release.*

/**
 * 发布: banner and the four ways in. Every entry needs a saved login, as the centre tab's do.
 */
class TabReleaseFragment : MyBaseFragment(), View.OnClickListener {

    // Set in business, so it stays null until then.
    private var mainViewModel: MainViewModel? = null

    override fun getLayoutId(): Int = R.layout.fragment_tab_release

    override fun initView() {
        tv_release_toolbar_title.text = "发布"
        // The loader and delay are set before any images arrive, so the later start in business
        // uses them.
        banner_release.setImageLoader(MyBannerLoader())
        banner_release.setDelayTime(Constant.BANNER_DELAY_TIME)
        tv_release_transfer.setOnClickListener(this)
        tv_release_rent.setOnClickListener(this)
        tv_release_find.setOnClickListener(this)
        tv_release_online.setOnClickListener(this)
    }

    override fun business() {
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        mainViewModel?.getReleaseBanner()?.observe(this, Observer {
            // Only an answer with code 1 and non-null data fills the banner. Any other answer
            // leaves it as it was.
            if (it?.code == 1) {
                it.data?.let { pictures ->
                    val images = ArrayList<String>()
                    for (picture in pictures) {
                        images.add(picture.url)
                    }
                    banner_release.setImages(images)
                    // start follows setImages, so the banner shows the list it has just been
                    // given.
                    banner_release.start()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so auto-play runs only while the fragment is resumed.
        banner_release.startAutoPlay()
    }

    override fun onPause() {
        super.onPause()
        banner_release.stopAutoPlay()
    }

    // Hidden by a tab switch: no onPause, so auto-play follows this instead.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) banner_release.stopAutoPlay() else banner_release.startAutoPlay()
    }

    override fun onClick(v: View?) {
        // The fast-click check comes before the login check, so a tap flagged as fast does nothing
        // at all.
        if (FastClickUtils.isFastClick()) {
            return
        }
        // This check comes before the when, so no entry opens without a saved login.
        if (!SpUtils.isLogin()) {
            launchLoginActivity()
            return
        }
        when (v?.id) {
            R.id.tv_release_transfer -> {
                //我要转让
                val intent = Intent(attch, ReleaseShopTransferActivity::class.java)
                // Transfer and rent open the same screen. The "state" extra tells them apart: "0"
                // here, "1" for rent.
                intent.putExtra("state", "0")
                intent.putExtra("from", "")
                launchActivity(intent)
            }
            R.id.tv_release_rent -> {
                //我要出租
                val intent = Intent(attch, ReleaseShopTransferActivity::class.java)
                intent.putExtra("state", "1")
                intent.putExtra("from", "")
                launchActivity(intent)
            }
            R.id.tv_release_find -> {
                //我要找店
                val intent = Intent(attch, ReleaseShopFindActivity::class.java)
                // The find screen gets only the "from" extra and no "state".
                intent.putExtra("from", "")
                launchActivity(intent)
            }
            R.id.tv_release_online -> {
                //在线转店
                launchActivity(OnlineShopTransferActivity::class.java)
            }
        }
    }
}
