/*
 * Sends calls through RetrofitClient's API service and checks the stored token: a stale one is
 * swapped and the call still succeeds, and a token from loginAs reaches a member endpoint.
 */
package com.lp.application

import com.lp.application.http.RetrofitClient
import com.lp.application.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** TokenInterceptor adds token and did; code 2 saves the new token and retries once. */
@RunWith(RobolectricTestRunner::class)
class TokenTest {

    @Before
    fun setUp() = TestSupport.freshState()

    @Test
    fun unknownTokenIsReplacedAndTheRequestRetried() {
        // A login flag plus a token the server never issued leads to the replace-and-retry path.
        SpUtils.saveLogin(true).saveToken("stale-token")
        val answer = TestSupport.await(RetrofitClient.getApiService().getHotSearch())
        assertEquals(1, answer.code)
        assertTrue(answer.data!!.isNotEmpty())
        assertNotEquals("stale-token", SpUtils.getToken())
        assertTrue(SpUtils.getToken().isNotEmpty())
        // The new token is stored, yet the login flag ends cleared.
        assertFalse(SpUtils.isLogin())
    }

    @Test
    fun loggedInTokenReachesMemberEndpoints() {
        TestSupport.loginAs("13800138000")
        val info = TestSupport.await(RetrofitClient.getApiService().getMyInfor())
        assertEquals(info.msg, 1, info.code)
    }
}
