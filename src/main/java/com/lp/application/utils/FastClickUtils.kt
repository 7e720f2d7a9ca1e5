/*
 * Reports whether a click comes less than 1000 ms after the previous call, using one timestamp
 * shared by every caller in the process.
 */
package com.lp.application.utils

class FastClickUtils {

    companion object {
        private var lastTimeMillis: Long = 0


        /**
         *  判断是否是重复或者快速点击
         *
         * @return
         */
        fun isFastClick(): Boolean {
            var currentTimeMillis: Long = System.currentTimeMillis()
            // The timestamp is updated on every call, so clicks at 0, 800 and 1600 ms return
            // false, true, true, and a steady burst stays blocked.
            if (currentTimeMillis - lastTimeMillis < 1000) {
                lastTimeMillis = System.currentTimeMillis()
                return true
            }
            lastTimeMillis = System.currentTimeMillis()
            return false
        }
    }
}
