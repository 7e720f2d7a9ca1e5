/*
 * Fetches the hot-search list; the ViewModel holds no state and returns the service's LiveData for
 * the caller to observe.
 */
package com.lp.application.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lp.application.bean.ApiBaseResponse
import com.lp.application.bean.HotSearchBean
import com.lp.application.http.RetrofitClient

import java.util.ArrayList

class SearchViewModel : ViewModel() {

    fun getHot(): LiveData<ApiBaseResponse<ArrayList<HotSearchBean>>> {
        return RetrofitClient.getApiService().getHotSearch()
    }


}
