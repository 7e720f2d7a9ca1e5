/*
 * When the submit button is tapped, reads the number typed into the mobile field and checks it
 * with MyStringUtils.isMobile. If it passes, it is sent under the key "mobile" through
 * ShopViewModel.transferOnlineShop, and the returned LiveData is observed. Every reply's msg is
 * toasted, and a reply with code 1 closes the screen.
 */
package com.lp.application.uis.activitys.shop

import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lp.application.R
import com.lp.application.base.MyBaseActivity
import com.lp.application.utils.MyStringUtils
import com.lp.application.utils.ToastUtils
import com.lp.application.vm.ShopViewModel

class OnlineShopTransferActivity:MyBaseActivity() {
    private var transferViewModel:ShopViewModel? =null
    override fun business() {
        transferViewModel =
            ViewModelProvider(this).get(ShopViewModel::class.java)
        findViewById<TextView>(R.id.btn_submit_transfer_shop).setOnClickListener {
            tranferOnlineShop()
        }
    }

    private fun tranferOnlineShop() {
        val mobile = findViewById<EditText>(R.id.et_transfer_mobile)
        val num = mobile.text.toString()
        // A number that fails the check does nothing at all, with no message to the user.
        if(MyStringUtils.isMobile(num)) {
            val param = HashMap<String, String>()
            param["mobile"] = num
            transferViewModel?.transferOnlineShop(param)?.observe(this, Observer {
                // A null reply or null msg toasts the text "null", since toString on a null
                // receiver returns that string.
                ToastUtils.showShort(it?.msg.toString())
                if (it?.code==1){
                    finish()
                }
            })
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_online_shop_transfer
}
