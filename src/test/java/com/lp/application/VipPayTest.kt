/*
 * Drives the VIP purchase from the meal screen to the pay screen and checks how WeChat's payment
 * answer is handled. openVip waits for the meal tabs, priceCard waits for a price card's holder
 * and returns its clickable root, and orderList finds the order fragment for a state to read its
 * adapter. The pay step is split: the screen's own pay button is checked to stop at the missing
 * WeChat client. TestSupport.payMeal then creates and pays an order directly, after which onResp
 * is fed a cancel and then a success answer.
 */
package com.lp.application

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lp.application.adapters.orderAdapters.MyOrderAdapter
import com.lp.application.adapters.vipAdapters.VipSetMealDescAdapter
import com.lp.application.uis.activitys.login.LoginActivity
import com.lp.application.uis.activitys.order.OrderActivity
import com.lp.application.uis.activitys.vip.VipActivity
import com.lp.application.uis.fragments.OrderFragment
import com.lp.application.wxapi.WXPayEntryActivity
import com.lp.stub.WeChatPay
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** VIP meals, the pay screen and WeChat Pay's answer. */
@RunWith(RobolectricTestRunner::class)
class VipPayTest {

    @Before
    fun setUp() = TestSupport.freshState()

    @Test
    fun chosenMealOpensPayAndOnlyWeChatsPaidAnswerClosesVipAndReloadsOrders() {
        // The order screen is opened before buying, so the reload after payment is seen on a list
        // that is already showing.
        TestSupport.loginAs("13800138000")
        val orders = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val all = orderList(orders, "0")
        // The member already has one order before this purchase.
        TestSupport.waitFor("orders") { all.datasSouce.size == 1 }

        val vip = openVip()
        val tabs = vip.findViewById<TabLayout>(R.id.tablayout)
        // Tab titles and the four benefits are read from the screen's adapters once the meals have
        // loaded.
        assertEquals(listOf("白银会员", "黄金会员", "钻石会员"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val gains = vip.findViewById<RecyclerView>(R.id.recy_set_meal_desc).adapter as VipSetMealDescAdapter
        assertEquals(listOf("查看电话", "铺源锁定", "海量铺源", "急速审核"), gains.lists.map { it.name })
        // The first card of the first tab shows ¥69; tapping it selects that meal for the open
        // button.
        assertEquals("¥69", priceCard(vip, 0).findViewById<TextView>(R.id.tv_set_meal_price).text.toString())
        priceCard(vip, 0).performClick()
        vip.findViewById<View>(R.id.tv_open_vip).performClick()
        val toPay = shadowOf(vip).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, toPay.component!!.className)
        // The price travels as a two-decimal string, which the pay screen repeats in its amount
        // line.
        assertEquals("101", toPay.getStringExtra("meal_id"))
        assertEquals("69.00", toPay.getStringExtra("meal_price"))

        val pay = Robolectric.buildActivity(WXPayEntryActivity::class.java, toPay).setup().get()
        assertEquals("您需要支付69.00元", pay.findViewById<TextView>(R.id.tv_need_pay).text.toString())
        pay.findViewById<View>(R.id.tv_pay).performClick()
        // The real SDK finds no WeChat here: the screen says so before asking /app/pay/wx for an order.
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast())
        assertEquals("6002", WeChatPay.lastOrderId("13800138000"))
        // The order the screen asks for once WeChat is there (its own call), paid by WeChat Pay's notice.
        val oid = TestSupport.payMeal("13800138000", "101")

        // A cancelled answer leaves both screens open; the ERR_OK answer after it finishes the pay
        // screen and the VIP screen behind it.
        pay.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertFalse(vip.isFinishing || pay.isFinishing)
        pay.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        assertTrue(vip.isFinishing)
        assertTrue(pay.isFinishing)
        // The open order list reloads to two rows, and the paid order's pay_status reads "1".
        TestSupport.waitFor("orders reloaded") { all.datasSouce.size == 2 }
        assertEquals("1", all.datasSouce.first { it.oid == oid }.pay_status)
    }

    @Test
    fun aMealMustBeChosenOnTheTabShown() {
        TestSupport.loginAs("13800138000")
        val vip = openVip()
        // No card has been tapped yet, so the open button only shows the choose-a-meal toast.
        vip.findViewById<View>(R.id.tv_open_vip).performClick()
        assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast())

        // A card picked while the first tab shows stops counting once the second tab is selected:
        // the button toasts again and starts nothing.
        priceCard(vip, 1).performClick()
        vip.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        vip.findViewById<View>(R.id.tv_open_vip).performClick()
        assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(vip).nextStartedActivity)

        // A card picked on the tab now shown opens the pay screen with meal id 203.
        priceCard(vip, 2).performClick()
        vip.findViewById<View>(R.id.tv_open_vip).performClick()
        val toPay = shadowOf(vip).nextStartedActivity
        assertEquals("203", toPay.getStringExtra("meal_id"))
    }

    @Test
    fun loggedOutGoesToLoginBeforeTheMealIsChecked() {
        // While logged out, the login screen opens whether or not a meal is chosen, so the login
        // check comes before the meal check.
        val vip = openVip()
        vip.findViewById<View>(R.id.tv_open_vip).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(vip).nextStartedActivity.component!!.className)

        priceCard(vip, 0).performClick()
        vip.findViewById<View>(R.id.tv_open_vip).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(vip).nextStartedActivity.component!!.className)
    }

    /**
     * The meal tabs appear only after the backend answers, so setup alone is not enough.
     */
    private fun openVip(): VipActivity {
        val vip = Robolectric.buildActivity(VipActivity::class.java).setup().get()
        TestSupport.waitFor("meal tabs") { vip.findViewById<TabLayout>(R.id.tablayout).tabCount == 3 }
        return vip
    }

    /**
     * Waits until the holder at position exists, since cards are bound only after the meals
     * arrive, and returns its llMealRoot view, which takes the click.
     */
    private fun priceCard(vip: Activity, position: Int): View {
        val list = vip.findViewById<RecyclerView>(R.id.recy_set_meal_price)
        TestSupport.waitFor("price cards") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.llMealRoot)
    }

    /**
     * OrderActivity holds an OrderFragment per state; the one whose state matches is taken, and
     * requireView fails if its view does not exist yet.
     */
    private fun orderList(orders: FragmentActivity, state: String): MyOrderAdapter {
        val fragment = orders.supportFragmentManager.fragments.filterIsInstance<OrderFragment>().first { it.state == state }
        return fragment.requireView().findViewById<RecyclerView>(R.id.recy_refresh).adapter as MyOrderAdapter
    }
}
