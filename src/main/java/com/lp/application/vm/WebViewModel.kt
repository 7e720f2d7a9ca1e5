/*
 * Loads text content: success-case details and the about text arrive as plain strings, while
 * article details and the agreement arrive as RichTextBean. Each method forwards its argument, if
 * any, and returns the service's LiveData without keeping state.
 */
package com.lp.application.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.RichTextBean
import com.lp.application.http.RetrofitClient

class WebViewModel : ViewModel() {




    /*成功案例详情*/
    fun getSuccessDetails(sid: String): LiveData<ApiBaseResponse<String>> {
        return RetrofitClient.getApiService().successDetails(sid)
    }

    /*关于我们*/
    fun getAbout(): LiveData<ApiBaseResponse<String>> {
        return RetrofitClient.getApiService().getAbout()
    }

    /*文章详情*/
    fun getArticleDetails(id: String): LiveData<ApiBaseResponse<RichTextBean>> {
        return RetrofitClient.getApiService().getArticleDetails(id)
    }


    /*获取协议*/
    fun getAgreement(): LiveData<ApiBaseResponse<RichTextBean>> {
        return RetrofitClient.getApiService().getAgreement()
    }

}
