/*
 * Feeds NonNetWorkPresenter's handle and handleDelay with observables that fail at once, then
 * checks the BaseResult its callback receives. Each error type maps to a code and a message, and
 * having no active network overrides the error type. The delayed variant takes at least 500 ms. IO
 * work runs on the trampoline scheduler during each test, and the plugins are reset afterwards.
 * resultOf idles the main looper so that the callback runs before the result is read.
 */
package com.raltevex.support.base

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.google.gson.JsonParseException
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.contract.UsualContract
import com.raltevex.support.presenter.NonNetWorkPresenter
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.apache.http.conn.ConnectTimeoutException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

/** BasePresenter.handle/handleDelay turn every failure into a result the view gets on the main thread. */
@RunWith(RobolectricTestRunner::class)
class BasePresenterTest {
    /**
     * A view whose callbacks all do nothing; it exists only because the presenter needs one.
     */
    private val view = object : UsualContract.INonNetWorkView {
        override fun createPresenter() = NonNetWorkPresenter(this)
        override fun initData() {}
        override fun showProgressDialog(message: String) {}
        override fun hideProgressDialog() {}
    }
    /**
     * The presenter is built directly here, not through the view's createPresenter.
     */
    private val presenter = NonNetWorkPresenter(view)

    /**
     * With trampoline, io work runs on the calling thread, so the error reaches the presenter
     * before resultOf idles the looper.
     */
    @Before
    fun ioOnTheCallingThread() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

    /**
     * Resetting the plugins puts back the default schedulers, so no later test inherits the
     * trampoline.
     */
    @After
    fun reset() = RxJavaPlugins.reset()

    /**
     * resultOf subscribes through the chosen method, then idles the main looper so the posted
     * callback runs. The result!! fails the test if no callback came.
     */
    private fun resultOf(error: Throwable, delayed: Boolean = false): BaseResult<String> {
        var result: BaseResult<String>? = null
        val observable = Observable.error<BaseResult<String>>(error)
        if (delayed) presenter.handleDelay(observable) { result = it } else presenter.handle(observable) { result = it }
        shadowOf(Looper.getMainLooper()).idle()
        return result!!
    }

    /**
     * An HttpException wrapping a response with the given status and an empty body.
     */
    private fun http(code: Int) = HttpException(Response.error<Any>(code, ResponseBody.create(null, "")))

    @Test
    fun failuresMapToCodesAndMessages() {
        // Both 404 and 503 give the server-error code, while 418 gives the plain failure code. The
        // two timeout types share one message, and an exception not listed here
        // (IllegalStateException) falls to the local-error code.
        val cases = listOf(
            http(404) to (BaseResult.SERVER_ERROR_CODE to "服务器开小差啦~"),
            http(503) to (BaseResult.SERVER_ERROR_CODE to "服务器开小差啦~"),
            http(418) to (BaseResult.FAILURE_CODE to "网络请求失败"),
            JsonParseException("bad") to (BaseResult.LOCAL_ERROR_CODE to "数据解析失败~"),
            ConnectException() to (BaseResult.SERVER_ERROR_CODE to "连接失败~"),
            SSLHandshakeException("cert") to (BaseResult.SERVER_ERROR_CODE to "证书验证失败~"),
            ConnectTimeoutException() to (BaseResult.SERVER_ERROR_CODE to "连接超时~"),
            SocketTimeoutException() to (BaseResult.SERVER_ERROR_CODE to "连接超时~"),
            IllegalStateException() to (BaseResult.LOCAL_ERROR_CODE to "未知错误~")
        )
        for ((error, expected) in cases) {
            val result = resultOf(error)
            // Using error.toString() as the assertion message names the case that failed.
            assertEquals(error.toString(), expected, result.code to result.msg)
        }
    }

    @Test
    fun offlineWinsOverTheErrorType() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline, so even a parse error reports the
        // network-error code.
        shadowOf(cm).setActiveNetworkInfo(null)
        val result = resultOf(JsonParseException("bad"))
        assertEquals(BaseResult.NETWORK_ERROR_CODE, result.code)
        assertEquals("网络异常，请检查网络设置`", result.msg)
    }

    @Test
    fun handleDelayHoldsTheResultForHalfASecond() {
        // The check is only a lower bound on wall-clock time: anything from 500 ms up passes.
        val start = System.currentTimeMillis()
        assertEquals(BaseResult.SERVER_ERROR_CODE, resultOf(ConnectException(), delayed = true).code)
        assertTrue(System.currentTimeMillis() - start >= 500)
    }
}
