/*
 * A single SharedPreferences store named "lp" holds launch, login, token, location and
 * search-history values. Objects are stored as Gson JSON strings. Setters either apply
 * asynchronously and return the object for chaining, or commit synchronously and return the write
 * result.
 */
package com.lp.application.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lp.application.MyApp
import com.lp.application.bean.LocationBean

object SpUtils {

    private var sp: SharedPreferences? = null

    /**
     * This runs once, on first access to the object, so MyApp.myContext must be set by then.
     */
    init {
        if (sp == null){
            sp = MyApp.myContext.getSharedPreferences("lp", Context.MODE_PRIVATE)
        }

    }

    fun setFirst(isShow: Boolean): SpUtils {

        sp?.edit()?.putBoolean("showLaunch", isShow)?.apply()

        return this
    }

    /**
     * The default of true means a fresh install reads as first launch until setFirst(false) is
     * saved.
     */
    fun isFirst(): Boolean{
        return sp?.getBoolean("showLaunch",true)!!
    }

    fun saveLogin(b: Boolean): SpUtils{
        sp?.edit()?.putBoolean("isLogin", b)?.apply()
        return this
    }

    fun isLogin(): Boolean{
        return sp?.getBoolean("isLogin", false)!!
    }

    /**
     * Unlike the chained setters, commit writes synchronously and reports success. The result is
     * false if there is no store.
     */
    fun saveToken(token: String): Boolean{
        return sp?.edit()?.putString("token", token)?.commit() ?: false
    }

    fun getToken() : String{
        return sp?.getString("token", "")!!
    }

    //保存用户选择地址信息（json）
    fun saveLocationEntity(bean: LocationBean?): Boolean{
        val json: String = Gson().toJson(bean)
        return sp?.edit()?.putString("location", json)?.commit()!!
    }

    //获取用户选择地址信息
    fun getLocationEntity(): LocationBean?{
        // This default location is used when none has been saved. It is serialized so the same
        // fromJson path parses both cases.
        val bean: LocationBean = LocationBean("北京市", "北京市", "40.456780", "115.975030", "110000", "110100")
        val json: String = Gson().toJson(bean)
        val location: String? = sp?.getString("location", json)
        println("获取默认地址--->$location")
        return Gson().fromJson(location, LocationBean::class.java)
    }

    //保存搜索历史
    fun saveSearchHistory(lists: ArrayList<String>): Boolean {
        val json: String = Gson().toJson(lists)
        return sp?.edit()?.putString("search", json)?.commit()!!
    }

    //获取搜索记录
    fun getSearchHistory(): ArrayList<String>{
        val lists = ArrayList<String>()
        val search: String? = sp?.getString("search", null)
        // When no history has ever been saved, an empty list is returned instead of parsing.
        if (search == null){
            return lists
        }
        return Gson().fromJson(search, object : TypeToken<ArrayList<String>>(){}.type)
    }

    //清空搜索记录
    fun cleanSearchHistory(): Boolean {
        // Clearing writes "[]" rather than removing the key, so a later read parses an empty list.
        val json: String = Gson().toJson(ArrayList<String>())
        return sp?.edit()?.putString("search", json)?.commit()!!
    }




}
