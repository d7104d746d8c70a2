/*
 * Starts payments through several SDKs: Alipay directly, WeChat directly and as a mini program,
 * UnifyPayPlugin for the channel codes given, and UPPayAssistEx. The direct Alipay path reports a
 * result here. payV2 blocks, so it runs on a new thread and passes its result to a main-looper
 * handler, which shows a toast and sends a local broadcast. The other methods only send the
 * request and log or drop what the SDK call returns.
 */
package com.raltevex.support.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ActivityUtils
import com.raltevex.support.application.MyApp
import com.raltevex.support.ext.log
import com.raltevex.support.ext.toast
import com.chinaums.pppay.unify.UnifyPayPlugin
import com.chinaums.pppay.unify.UnifyPayRequest
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unionpay.UPPayAssistEx
import org.json.JSONObject

object PaymentUtil {

    /**
     * Bound to the main looper, so the toast and broadcast run on the UI thread even though the
     * Alipay result comes from a worker thread. This singleton creates the handler once, so every
     * Alipay payment reports through it.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("CheckResult")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The payV2 result is serialized with Gson and parsed back to read resultStatus. Only
            // the exact string "9000" takes the success branch; any other value is reported as
            // failure.
            val payResult = JSONObject(Gson().toJson(msg?.obj)).getString("resultStatus")
            when (payResult) {
                "9000" -> {
                    toast("付款成功")
                    // Receivers listen for action "com.raltevex.support.pay" and read the extras
                    // "success" and "msg". LocalBroadcastManager delivers only to receivers inside
                    // this process.
                    val intent = Intent("com.raltevex.support.pay").apply {
                        putExtra("success", true)
                        putExtra("msg", "付款成功")
                    }
                    LocalBroadcastManager.getInstance(MyApp.instance).sendBroadcast(intent)

                }
                else -> {
                    toast("付款失败")

                    // Failure sends the same action with success set to false, so receivers must
                    // tell the outcomes apart by that extra, not by the action.
                    val intent = Intent("com.raltevex.support.pay").apply {
                        putExtra("success", false)
                        putExtra("msg", "付款失败")
                    }
                    LocalBroadcastManager.getInstance(MyApp.instance).sendBroadcast(intent)

                }
            }
        }
    }


    /**
     * 支付宝支付
     * @param activity 当前活动对象
     * @param orderInfo 包含支付信息的订单字符串
     * */
    fun paymentByAliPay(activity: Activity, orderInfo: String) {
        // payV2 blocks until the SDK returns, which is why it runs off the calling thread. A new
        // thread is started for each call.
        val runnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(activity)
            // 支付
            val result = alipay.payV2(orderInfo, true)
            val msg = Message().apply {
                what = 1
                obj = result
            }
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(runnable)
        payThread.start()
    }

    /**
     * 微信支付
     * @param context 上下文对象
     * @param paramsMap 包含支付信息的键值对 partnerId、prepayId、packageValue、nonceStr、timestamp、sign
     * */
    fun paymentByWeChat(context: Context, paramsMap: MutableMap<String, String>) {
        val wxApi = WXAPIFactory.createWXAPI(context, null, false)
        // This overwrites any appId the caller put in the map, and it changes the caller's map
        // itself.
        paramsMap["appId"] = "YOUR_WECHAT_APP_ID"

        val appId = paramsMap["appId"]
        wxApi.registerApp(appId)

        // The app is registered before this check. If WeChat is missing, the method only shows a
        // toast and returns without sending anything.
        if (!wxApi.isWXAppInstalled) {
            this.toast("未安装微信,无法调起微信支付")
            return
        }
        val req = PayReq()
        req.appId = appId
        // A key missing from the map leaves the matching PayReq field null. Nothing here checks
        // the fields before sendReq.
        req.partnerId = paramsMap["partnerId"]
        req.prepayId = paramsMap["prepayId"]
        req.packageValue = paramsMap["packageValue"]
        req.nonceStr = paramsMap["nonceStr"]
        req.timeStamp = paramsMap["timestamp"]
        req.sign = paramsMap["sign"]

        // The returned Boolean is only logged. The payment outcome is not delivered through this
        // class.
        val bool = wxApi.sendReq(req)
        log("result = $bool")
    }


    /**
     * 银联微信App支付
     */
    fun paymentByWeChatInUniPay(appPayRequest: String) {
        log("paymentByWeChatInUniPay appPayRequest $appPayRequest")
        val payRequest = UnifyPayRequest().apply {
            payChannel = "01" // 微信支付
            payData = appPayRequest
        }
        // The plugin is obtained for whichever activity is on top when this runs. payData is
        // passed through unchanged.
        UnifyPayPlugin.getInstance(ActivityUtils.getTopActivity()).sendPayRequest(payRequest)
    }

    /**
     * 微信小程序支付
     */
    fun paymentByWeChatMiniPro(path: String) {
        // Unlike paymentByWeChat, this neither registers the app nor checks that WeChat is
        // installed before sending.
        val api = WXAPIFactory.createWXAPI(ActivityUtils.getTopActivity(), "YOUR_WECHAT_APP_ID")
        val req = WXLaunchMiniProgram.Req()
        //小程序原始id
        req.userName = "YOUR_MINI_PROGRAM_ID"

        //拉起的小程序页面的路径
        req.path = path

        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        val res = api.sendReq(req)
        log("launcher $res")
    }

    /**
     * 支付宝小程序支付
     */
    fun paymentByAliPayMiniPro(appPayRequest: String) {
        val payRequest = UnifyPayRequest().apply {
            payChannel = "04"  // 支付宝小程序支付
            payData = appPayRequest
        }
        UnifyPayPlugin.getInstance(ActivityUtils.getTopActivity()).sendPayRequest(payRequest)
    }

    /**
     * 银联支付宝App支付
     */
    fun paymentByAliPayInUniPay(appPayRequest: String) {
        val payRequest = UnifyPayRequest().apply {
            payChannel = "02"  // 支付宝支付
            payData = appPayRequest
        }
        UnifyPayPlugin.getInstance(ActivityUtils.getTopActivity()).sendPayRequest(payRequest)
    }

    /**
     * 银联云闪付
     * @param appPayRequest 请求参数
     */
    fun paymentByCloudQuickPay(context: Context, appPayRequest: String) {
        try {
            // appPayRequest must be a JSON object holding a "tn" string. Malformed JSON, a missing
            // key or any throwable from startPay is caught and only printed, so the caller is not
            // told.
            UPPayAssistEx.startPay(context, null, null, JSONObject(appPayRequest).getString("tn"), "00")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }


}
