/*
 * Shows the VIP plan groups as tabs and sends the chosen price entry to the payment screen.
 * business() gets the view model, initUi sets up three empty lists and the buy button, then
 * getDatas loads the plan groups and initTablayout makes one tab per group. Selecting a tab
 * refills the gains grid, the description list and the price grid from that group. Picking a price
 * stores its id and price in mealId and mealPrice through the price adapter's listener. The buy
 * button sends those two fields, so a tab change clears them and a fresh pick is needed.
 */
package com.lp.application.uis.activitys.vip

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.lp.application.R
import com.lp.application.adapters.vipAdapters.VipSetMealAdapter
import com.lp.application.adapters.vipAdapters.VipSetMealDescAdapter
import com.lp.application.adapters.vipAdapters.VipSetMealPriceAdapter
import com.lp.application.base.MyBaseActivity
import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.VipSetMealBean
import com.lp.application.utils.LogUtils
import com.lp.application.utils.SpUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.vm.VipViewModel
import com.lp.application.wxapi.WXPayEntryActivity

class VipActivity : MyBaseActivity() {
    private var vipViewModel:VipViewModel?=null
    private var vipAdapter:VipSetMealAdapter?=null
    private var vipSetMealPriceAdapter:VipSetMealPriceAdapter?=null
    private var vipSetMealDescAdapter:VipSetMealDescAdapter?=null
    /**
     * Id and price of the picked price entry. Empty means nothing is picked, and the buy button
     * refuses to go on.
     */
    private var mealId:String=""
    private var mealPrice:String=""
    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    override fun business() {
        // ViewModelProvider scoped to this activity returns the same view model across
        // configuration changes.
        vipViewModel= ViewModelProvider(this).get(VipViewModel::class.java)
        initUi()
        getDatas()
    }

    private fun initUi() {
        findViewById<FrameLayout>(R.id.iv_toolbar_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }

        })

        findViewById<TextView>(R.id.tv_toolbar_title).text="选择套餐"

        // All three lists start with empty adapters and are filled only by onTabSelected once plan
        // data has arrived.
        findViewById<RecyclerView>(R.id.recy_vip).layoutManager=GridLayoutManager(this,4)
        vipAdapter=VipSetMealAdapter(this, arrayListOf())
        findViewById<RecyclerView>(R.id.recy_vip).adapter=vipAdapter

        findViewById<RecyclerView>(R.id.recy_set_meal_price).layoutManager=GridLayoutManager(this,3)
        vipSetMealPriceAdapter=VipSetMealPriceAdapter(this,arrayListOf())
        findViewById<RecyclerView>(R.id.recy_set_meal_price).adapter=vipSetMealPriceAdapter
        // This listener is the only place mealId and mealPrice get a real choice, and they go into
        // the payment intent unchanged.
        vipSetMealPriceAdapter?.listener = (object :VipSetMealPriceAdapter.OnSelectMealListener{
            override fun onSelect(meal_id: String, meal_price: String) {
                mealId=meal_id
                mealPrice=meal_price
            }

        })

        findViewById<RecyclerView>(R.id.recy_set_meal_desc).layoutManager=LinearLayoutManager(this)
        vipSetMealDescAdapter=VipSetMealDescAdapter(this,arrayListOf())
        findViewById<RecyclerView>(R.id.recy_set_meal_desc).adapter=vipSetMealDescAdapter

        findViewById<Button>(R.id.tv_open_vip).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Login is checked before the plan, so a logged-out user is sent to login even
                // when a plan is picked.
                if(!SpUtils.isLogin()){
                    launchLoginActivity()
                    return
                }
                // trim() makes a blank id count as no choice, so a toast is shown instead.
                if(mealId.trim().isEmpty()){
                    ToastUtils.showShort("请选择套餐")
                    return
                }
                // The payment screen receives the id and price as strings under meal_id and
                // meal_price.
                var intent=Intent(this@VipActivity, WXPayEntryActivity::class.java)
                intent.putExtra("meal_id",mealId)
                intent.putExtra("meal_price",mealPrice)
                intent.putExtra("oid","")
                launchActivity(intent)
            }

        })

    }

    private fun getDatas(){
        vipViewModel?.getVipSetMeal()?.observe(this, object : Observer<ApiBaseResponse<ArrayList<VipSetMealBean>>>{
            override fun onChanged(response: ApiBaseResponse<ArrayList<VipSetMealBean>>) {
             // Only code 1 counts as success. Any other code shows the server message and builds
             // no tabs, and a success with null data also builds none.
             if(response.code!=1){
                 ToastUtils.showShort(response.msg)
             }else{
                 if(response.data!=null){
                     LogUtils.log("vip套餐-->"+response.data)
                     initTablayout(response.data as ArrayList<VipSetMealBean>)
                 }
             }
            }

        })
    }

    private fun initTablayout(lists:ArrayList<VipSetMealBean>){
        // The listener is added before any tab because TabLayout selects the first tab added to an
        // empty layout. That fires onTabSelected for position 0 and fills the lists without a tap.
        findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            // A new tab clears the chosen meal and shows that tab's gains and prices
            override fun onTabSelected(p0: TabLayout.Tab?) {
                if(p0!=null){
                    mealId=""
                    mealPrice=""
                    // The tab position indexes lists directly; this holds because tabs are added
                    // in list order, so the third tab shows lists[2].
                    vipAdapter?.addList(lists[p0.position].gains,true)
                    vipSetMealDescAdapter?.addList(lists[p0.position].gains,true)
                    vipSetMealPriceAdapter?.addList(lists[p0.position].meals,true)
                }

            }

        })

        // Each bean becomes one tab labelled with its name. An empty list adds no tabs, so the
        // three lists stay empty and no plan can be picked.
        for(bean in lists){
            findViewById<TabLayout>(R.id.tablayout).addTab(findViewById<TabLayout>(R.id.tablayout).newTab().setText(bean.name.toString()))
        }
    }
}
