/*
 * Checks that OnlineShopTransferActivity refuses a number its mobile check rejects, showing a
 * toast and leaving the screen open. A valid number is then sent, after which the screen finishes
 * with a success toast.
 */
package com.lp.application

import android.widget.EditText
import android.widget.TextView
import com.lp.application.uis.activitys.shop.OnlineShopTransferActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** OnlineShopTransferActivity submits a mobile number for a call back. */
@RunWith(RobolectricTestRunner::class)
class OnlineTransferTest {

    @Before
    fun setUp() = TestSupport.freshState()

    @Test
    fun aValidMobileIsSubmittedAndAnInvalidOneRefused() {
        val a = Robolectric.buildActivity(OnlineShopTransferActivity::class.java).setup().get()
        val submit = { mobile: String ->
            a.findViewById<EditText>(R.id.et_transfer_mobile).setText(mobile)
            a.findViewById<TextView>(R.id.btn_submit_transfer_shop).performClick()
        }
        // The number has eleven digits yet is refused, so the check looks at more than length.
        submit("12912345678")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)

        submit("13912345678")
        // Sending is asynchronous, so the test waits for the screen to finish before reading the
        // toast.
        TestSupport.waitFor("the answer") { a.isFinishing }
        assertEquals("提交成功，客服将尽快与您联系", ShadowToast.getTextOfLatestToast())
    }
}
