/*
 * Holds app-wide values in a companion object: a base URL read from a system property with a
 * fallback, notification keys, a mutable shared area list, and the banner delay.
 */
package com.lp.application.base

import com.lp.application.bean.ChildAreaBean

class Constant {
    companion object {

        val BASE_URL: String = System.getProperty("lp.base_url", "https://api.example")

        val APP_ID = "YOUR_WECHAT_APP_ID"

        val NOTIFY_LOCATION = "notify_location"

        val NOTIFY_DETAILS_ADDRESS = "notify_details_address"

        val NOTIFY_MY_RELEASE_LIST = "notify_my_release_list"

        val NOTIFY_PAY_SUCCEED = "notify_pay_succeed"

        /**
         * A mutable global list, so any code holding this reference sees changes made elsewhere.
         */
        var AREA_LIST = ArrayList<ChildAreaBean>()

        val BANNER_DELAY_TIME = 3500

    }
}
