/*
 * Loads the bundled area.json asset on the IntentService worker thread and puts its entries into
 * the shared Constant.AREA_LIST. onHandleIntent clears the list first, then ConvertToJson reads
 * the asset, parses it with Gson into AreaBean and logs how long this took. If the read fails,
 * ConvertToJson returns null and the list stays empty.
 */
package com.lp.application.services

import android.app.IntentService
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.lp.application.base.Constant
import com.lp.application.bean.AreaBean
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class MyIntentService : IntentService("lp") {
    override fun onCreate() {
        super.onCreate()
        println("intent service oncreate")
    }

    override fun onHandleIntent(intent: Intent?) {
        println("intent service onHandleIntent")
        // The list is cleared before parsing, so a failed read leaves it empty and drops any
        // earlier entries.
        Constant.AREA_LIST.clear()
        val areaBean = ConvertToJson()
        if (areaBean != null) {
            Constant.AREA_LIST.addAll(areaBean.data)
        }
    }

    fun ConvertToJson(): AreaBean? {
        val startTime: Long = System.currentTimeMillis() //获取开始时间
        val jsonStr = StringBuilder()
        try {
            BufferedReader(InputStreamReader(assets.open("area.json"))).use { bf ->
                var str: String?
                while (true) {
                    str = bf.readLine()
                    if (str == null) {
                        break
                    }
                    // Lines are joined without separators, which keeps the JSON valid because JSON
                    // treats line breaks only as whitespace between tokens.
                    jsonStr.append(str)
                }
            }
            // Only IOException is caught below, so a Gson parse exception is not caught here.
            val bean = Gson().fromJson<AreaBean>(jsonStr.toString(), AreaBean::class.java)
            val endTime: Long = System.currentTimeMillis() //获取结束时间
            Log.e("解析用时-->", "" + (endTime - startTime).toString()) // 输出程序运行时间
            return bean
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        println("intent service onDestroy")
    }
}
