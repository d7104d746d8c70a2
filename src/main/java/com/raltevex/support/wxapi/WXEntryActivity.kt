/*
 * Turns WeChat mini-program launch results into an app-wide payment broadcast. onCreate builds the
 * WeChat API with the appId reported by UnifyPayPlugin and hands it the launching intent;
 * onNewIntent does the same for later intents. The SDK then calls onResp or onReq on this
 * activity. onResp reads errMsg from the response's extMsg JSON, broadcasts success and msg extras
 * on "com.raltevex.support.pay", and always finishes the activity. Any parse or cast failure still
 * produces a failure broadcast.
 */
package com.raltevex.support.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.raltevex.support.ext.log
import com.raltevex.support.ext.toJson
import com.chinaums.pppay.unify.UnifyPayPlugin
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    companion object {
        const val wxPayAppId = "YOUR_WECHAT_APP_ID"
    }

    /**
     * Null until onCreate runs; the ?. calls make intent handling a no-op before then.
     */
    private var wxApi: IWXAPI? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, UnifyPayPlugin.getInstance(this).appId)
        wxApi?.handleIntent(intent, this)

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that a later getIntent returns the newest callback rather
        // than the launch intent.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    /**
     * Only responses of type 19 broadcast a result on "com.raltevex.support.pay"; other types close
     * the activity without a broadcast.
     */
    override fun onResp(baseResp: BaseResp?) {
        val intent = Intent("com.raltevex.support.pay")
        try {
            if (baseResp != null) {
                // type 19 为拉起小程序的回调
                if (baseResp.type == 19) {
                    val launchMiniProResp: WXLaunchMiniProgram.Resp =
                        baseResp as WXLaunchMiniProgram.Resp
                    log(launchMiniProResp.toJson())
                    val extraData: String = launchMiniProResp.extMsg
                    val type = object : TypeToken<JsonObject?>() {}.type
                    // extMsg must be a JSON object with an errMsg string; a null extMsg, bad JSON
                    // or a missing errMsg throws into the catch below.
                    val jsonObject: JsonObject =
                        Gson().fromJson<Any>(extraData, type) as JsonObject
                    val asString = jsonObject.get("errMsg").asString
                    // For example, "requestPayment:fail" reaches the last branch and gives msg
                    // "付款失败:requestPayment:fail".
                    if (asString == "requestPayment:ok") {
                        intent.putExtra("success", true);
                        intent.putExtra("msg", "付款成功");
                    } else if (asString == "requestPayment:fail cancel") {
                        intent.putExtra("success", false);
                        intent.putExtra("msg", "取消付款");
                    } else {
                        intent.putExtra("success", false);
                        intent.putExtra("msg", "付款失败:${asString}");
                    }
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
            }
        } catch (e: Throwable) {
            // Catching Throwable means a failed cast or parse still tells listeners the payment
            // failed.
            intent.putExtra("success", false);
            intent.putExtra("msg", "付款失败");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        } finally {
            // Runs for every outcome, including a null response or a type other than 19.
            finish()
        }
    }

    override fun onReq(p0: BaseReq?) {
        // Requests from WeChat are only logged, and nothing is answered.
        log("${Gson().toJson(p0)}")

    }
}
