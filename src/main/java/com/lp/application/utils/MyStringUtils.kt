/*
 * Phone-number validation that shows a toast explaining each rejection, a seconds-to-date
 * formatter and a digits-only check.
 */
package com.lp.application.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

class MyStringUtils {

    companion object{

        fun isMobile(phone: String): Boolean{
            // Only the trimmed length is checked and only against a minimum, so twelve digits
            // pass. The index checks below read the untrimmed string.
            if (phone.trim().length < 11){
                ToastUtils.showShort("请输入11位手机号码")
                return false
            }else if (phone[0].toString() != "1"){
                ToastUtils.showShort("请输入正确的手机号码")
                return false
            }else if (phone[1].toString() == "0" || phone[1].toString() == "1" || phone[1].toString() == "2"){
                ToastUtils.showShort("请输入正确的手机号码")
                return false
            }
            return true
        }

        @SuppressLint("SimpleDateFormat")
        fun timeStamp2Date(time: Long) : String{
            // The input is in seconds, so it is multiplied by 1000 for Date, then formatted in the
            // device's default time zone.
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(time * 1000))
        }

        fun isNumeric(str: String): Boolean{
            // The star also matches the empty string, so "" returns true.
            val pattern: Pattern = Pattern.compile("[0-9]*")
            return pattern.matcher(str).matches()
        }

    }

}
