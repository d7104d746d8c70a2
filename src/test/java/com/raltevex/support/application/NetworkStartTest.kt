package com.raltevex.support.application

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.AppDriver
import com.raltevex.support.model.MineModel
import com.raltevex.support.model.NewsModel
import com.raltevex.support.model.UsualModel
import com.raltevex.support.util.SavedData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start (MyApp's init tasks) puts SupportNetworkRequestInfo in force: its headers carry the
 * login token and its Gson adapters read the responses. Against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkStartTest {

    @Test
    fun tokenHeaderAndTypeAdaptersAreInForce() {
        AppDriver.port
        SavedData.instance.token = ""
        assertEquals(BaseResult.NEED_LOGIN_CODE, MineModel().getMineInfo().blockingFirst().code)

        SavedData.instance.token = UsualModel().loginByPwd("13800138000", "abc123456").blockingFirst().data!!.token
        assertEquals(BaseResult.SUCCESS_CODE, MineModel().getMineInfo().blockingFirst().code)

        val articles = NewsModel().getArticleListData(HttpRequest()).blockingFirst().data!!.data
        assertTrue(articles.isNotEmpty())
        assertTrue(articles.all { it.coverImageUrl.url.startsWith("http://127.0.0.1:${AppDriver.port}/img/") })
    }
}
