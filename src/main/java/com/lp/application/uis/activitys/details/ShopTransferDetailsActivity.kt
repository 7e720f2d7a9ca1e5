/*
 * Shows one shop-transfer listing, chosen by the "sid" and "state" intent extras, as a photo
 * banner, a Tencent map marker, labelled price and location text, four five-star rating rows, a
 * facility grid and action buttons. business() reads the extras and sets up the views and
 * ShopViewModel. onResume() then fetches the details through getDetails(), whose observer hands
 * the data to setViewDatas(). That method fills every view, rebinds the click listeners and calls
 * initMap(). Because the fetch repeats on every resume, star rows are cleared and the marker is
 * replaced before being rebuilt, and the map and banner follow the activity lifecycle callbacks.
 */
package com.lp.application.uis.activitys.details

import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.lp.application.R
import com.lp.application.adapters.shopTransferAdapters.FacilityAdapter
import com.lp.application.base.Constant
import com.lp.application.base.MyBannerLoader
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.TransferShopDetailsBean
import com.lp.application.utils.FastClickUtils
import com.lp.application.utils.LogUtils
import com.lp.application.utils.MyStringUtils
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.views.OpenVipDialog
import com.lp.application.vm.ShopViewModel
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import kotlinx.android.synthetic.main.activity_shop_transfer_details.*

class ShopTransferDetailsActivity : MyBaseActivity() {
    // Set in initView(); every later use goes through ?., so no request is made while it is still
    // null.
    private var shopViewModel: ShopViewModel? = null
    // Listing id from the intent, sent with every details, collect and stats request and, alone,
    // with lockShop.
    private var sid = ""
    // Passed alongside sid to the details, collect and stats requests.
    private var state = "0"
    private var facilityAdapter: FacilityAdapter? = null
    // the shop's marker: each fetch of the details replaces it
    private var marker: Marker? = null

    override fun getLayoutId(): Int = R.layout.activity_shop_transfer_details

    // A missing extra fails the assignment to the non-null String fields, so the catch closes the
    // screen and shows a toast instead of crashing.
    override fun business() {
        try {
            sid = intent.getStringExtra("sid")
            state = intent.getStringExtra("state")
            initView()
        } catch (e: Exception) {
            finish()
            ToastUtils.showShort("程序异常")
        }
    }

    // Only configures views; the facility adapter starts empty and is filled once details arrive.
    private fun initView() {
        shopViewModel = ViewModelProvider(this).get(ShopViewModel::class.java)
        iv_back.setColorFilter(ContextCompat.getColor(this, R.color.colorFFF))
        backView.setOnClickListener { onBackPressed() }
        mBanner.setBannerStyle(2)
        mBanner.setImageLoader(MyBannerLoader())
        mBanner.setDelayTime(Constant.BANNER_DELAY_TIME)
        mBanner.setIndicatorGravity(6)
        facilityAdapter = FacilityAdapter(this, ArrayList())
        recy_facility.layoutManager = GridLayoutManager(this, 6)
        recy_facility.adapter = facilityAdapter
    }

    // Runs from onResume(), so the details reload each time the screen comes back to the
    // foreground. Code 1 is success, and a successful reply with null data changes nothing.
    private fun getDetails() {
        shopViewModel?.getTransferDetails(sid, state)?.observe(this, Observer {
            if (it.code == 1) {
                it.data?.let { data ->
                    LogUtils.log("详情数据--->$data")
                    setViewDatas(data)
                }
            } else ToastUtils.showShort(it.msg)
        })
    }

    // Every load reassigns the click listeners below, replacing those bound by the previous load.
    private fun setViewDatas(bean: TransferShopDetailsBean) {
        val images = ArrayList<String>()
        for (image in bean.img_all) {
            images.add(image.url)
        }
        mBanner.setImages(images)
        mBanner.start()

        // "0" means not collected; any other value, including an unexpected one, shows the
        // collected icon.
        iv_collect.setImageResource(if (bean.is_collect == "0") R.mipmap.icon_collect else R.mipmap.icon_collected)
        // Fast repeat taps are ignored and logged-out users go to login. On success the reply's
        // data carries the new collect state, read with the same "0" convention.
        iv_collect.setOnClickListener {
            if (!FastClickUtils.isFastClick()) {
                if (SpUtils.isLogin()) {
                    shopViewModel?.setCollect(sid, state)?.observe(this, Observer {
                        if (it.code == 1) {
                            ToastUtils.showShort(it.msg)
                            val collect = it.data
                            iv_collect.setImageResource(if (collect == "0") R.mipmap.icon_collect else R.mipmap.icon_collected)
                        } else ToastUtils.showShort(it.msg)
                    })

                } else launchLoginActivity()
            }
        }

        initMap(bean)

        tv_details_title.text = bean.title
        // &#160; non-breaking spaces line up the values. Two-character labels get six, and the
        // three-character transfer-fee label gets two.
        tv_details_rent.text =
            Html.fromHtml("租金:&#160;&#160;&#160;&#160;&#160;&#160;<font color='#FF2727'>${bean.rent_text}</font>")
        tv_details_transfer_money.text =
            Html.fromHtml("转让费:&#160;&#160;<font color='#000000'>${bean.transfer_money_text}</font>")
        tv_details_sq.text =
            Html.fromHtml("面积:&#160;&#160;&#160;&#160;&#160;&#160;<font color='#FF2727'>${bean.square_text}</font>")
        tv_details_area.text =
            Html.fromHtml("区域:&#160;&#160;&#160;&#160;&#160;&#160;<font color='#000000'>${bean.area_path_name}</font>")
        tv_details_address.text =
            Html.fromHtml("地址:&#160;&#160;&#160;&#160;&#160;&#160;<font color='#000000'>${bean.address}</font>")

        // One LayoutParams instance is shared by every star image; margins set on LayoutParams are
        // in pixels.
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.rightMargin = 6

        // Five stars per row: filled up to the count for 0..4, all filled otherwise
        ll_attention.removeAllViews()
        // With collect_count 3, indices 0, 1 and 2 get the filled star and 3 and 4 the empty one.
        // Counts of 5 or more, and negative counts, fall to the else branch and show five filled
        // stars.
        when (bean.collect_count) {
            0, 1, 2, 3, 4 -> {
                for (i in 0 until 5) {
                    val image = ImageView(this)
                    image.layoutParams = layoutParams
                    image.setImageResource(if (i < bean.collect_count) R.mipmap.icon_star1 else R.mipmap.icon_star2)
                    ll_attention.addView(image)
                }
            }
            else -> {
                for (i in 0 until 5) {
                    val image = ImageView(this)
                    image.layoutParams = layoutParams
                    image.setImageResource(R.mipmap.icon_star1)
                    ll_attention.addView(image)
                }
            }

        }
        // Same five-star scheme for view_count; the row is cleared first so reloads on resume
        // don't append more stars.
        ll_browse.removeAllViews()
        when (bean.view_count) {
            0, 1, 2, 3, 4 -> {
                for (i in 0 until 5) {
                    val image = ImageView(this)
                    image.layoutParams = layoutParams
                    image.setImageResource(if (i < bean.view_count) R.mipmap.icon_star1 else R.mipmap.icon_star2)
                    ll_browse.addView(image)
                }
            }
            else -> {
                for (i in 0 until 5) {
                    val image = ImageView(this)
                    image.layoutParams = layoutParams
                    image.setImageResource(R.mipmap.icon_star1)
                    ll_browse.addView(image)
                }
            }
        }
        // Same five-star scheme, driven by msg_count.
        ll_msg.removeAllViews()
        when (bean.msg_count) {
            0, 1, 2, 3, 4 -> {
                for (i in 0 until 5) {
                    val image = ImageView(this)
                    image.layoutParams = layoutParams
                    image.setImageResource(if (i < bean.msg_count) R.mipmap.icon_star1 else R.mipmap.icon_star2)
                    ll_msg.addView(image)
                }
            }
            else -> {
                for (i in 0 until 5) {
                    val image = ImageView(this)
                    image.layoutParams = layoutParams
                    image.setImageResource(R.mipmap.icon_star1)
                    ll_msg.addView(image)
                }
            }
        }
        // Same five-star scheme, driven by phone_count.
        ll_consulting.removeAllViews()
        when (bean.phone_count) {
            0, 1, 2, 3, 4 -> {
                for (i in 0 until 5) {
                    val image = ImageView(this)
                    image.layoutParams = layoutParams
                    image.setImageResource(if (i < bean.phone_count) R.mipmap.icon_star1 else R.mipmap.icon_star2)
                    ll_consulting.addView(image)
                }
            }
            else -> {
                for (i in 0 until 5) {
                    val image = ImageView(this)
                    image.layoutParams = layoutParams
                    image.setImageResource(R.mipmap.icon_star1)
                    ll_consulting.addView(image)
                }
            }
        }
        facilityAdapter?.addList(bean.assort_url, true)
        tv_details_note.text = bean.note
        // A successful "phone" stats request returns either a numeric phone number, which opens
        // the dialer prefilled through ACTION_DIAL without placing the call, or non-numeric text,
        // which is shown in the VIP dialog. Null data does nothing.
        tv_details_call.setOnClickListener {
            if (!FastClickUtils.isFastClick()) {
                if (SpUtils.isLogin()) {
                    shopViewModel?.setStatsCount(sid, state, "phone")?.observe(this, Observer {
                        LogUtils.log("电话统计次数-->${it.code}-->${it.msg}-->${it.data}")
                        if (it.code == 1) {
                            if (it.data != null) {
                                if (MyStringUtils.isNumeric(it.data!!)) {
                                    val intent = Intent(Intent.ACTION_DIAL)
                                    intent.data = Uri.parse("tel:${it.data}")
                                    startActivity(intent)
                                } else OpenVipDialog.showVipDialog(this, it.data!!)
                            }
                        } else ToastUtils.showShort(it.msg)
                    })
                } else launchLoginActivity()
            }
        }
        // The "msg" stat is recorded only for logging, and the web page opens at once without
        // waiting for the result. This button needs neither a login nor a fast-click check.
        tv_service.setOnClickListener {
            shopViewModel?.setStatsCount(sid, state, "msg")?.observe(this, Observer {
                println("客服统计次数结果-->${it.code}-->${it.msg}-->${it.data}")
            })
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("from", "service")
            intent.putExtra("id", bean.url_service)
            launchActivity(intent)
        }
        // Only code 0 with data "0" opens the VIP dialog with the reply message; every other
        // reply, success or failure, just toasts the message.
        iv_details_lock.setOnClickListener {
            if (!FastClickUtils.isFastClick()) {
                if (SpUtils.isLogin()) {
                    shopViewModel?.lockShop(sid)?.observe(this, Observer {
                        if (it.code == 0) {
                            if (it.data == "0") OpenVipDialog.showVipDialog(this, it.msg)
                            else ToastUtils.showShort(it.msg)
                        } else ToastUtils.showShort(it.msg)
                    })
                } else launchLoginActivity()
            }
        }
    }

    // Throws if the map view has no map. The camera centres on the listing at zoom 15, with tilt
    // and bearing both 45 degrees.
    private fun initMap(bean: TransferShopDetailsBean) {
        val map = mapView.map
        map!!.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(bean.lat, bean.lng), 15f, 45f, 45f)))
        val uiSetting = map.uiSettings
        uiSetting.setLogoPosition(3)
        val markerOpt = MarkerOptions().position(LatLng(bean.lat, bean.lng))
                .title(bean.address.toString())
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.defaultMarker())
                .draggable(true)
        // Without removing the old marker, each resume-triggered load would add another marker at
        // the same spot.
        marker?.remove()
        marker =map.addMarker(markerOpt)
        // Opens the info window right away so the address set as the title is visible without a
        // tap.
        marker!!.showInfoWindow()
    }

    // The map view needs each activity lifecycle event forwarded to it; these overrides do so in
    // start, resume, pause, stop and destroy order.
    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    // Details are requested before the map resumes, and banner autoplay restarts here after being
    // stopped in onPause().
    override fun onResume() {
        super.onResume()
        getDetails()
        mapView.onResume()
        mBanner.startAutoPlay()
    }

    // Stopping autoplay here keeps the banner from cycling while the screen is not in the
    // foreground.
    override fun onPause() {
        super.onPause()
        mapView.onPause()
        mBanner.stopAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    // Releases the map view's resources once the activity is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }
}
