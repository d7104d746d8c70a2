/*
 * Receives WeChat Pay results and reports them on the same "com.raltevex.support.pay" local
 * broadcast as the mini-program path, so one receiver can serve both. The API is created with the
 * companion app id. Intents from onCreate and onNewIntent are passed to handleIntent, which calls
 * back onResp. onResp maps errCode to a toast plus a broadcast with success and msg extras, then
 * finishes.
 */
package com.raltevex.support.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.raltevex.support.ext.log
import com.raltevex.support.ext.toast
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : AppCompatActivity(),IWXAPIEventHandler {
    companion object{
        const val wxPayAppId = "YOUR_WECHAT_APP_ID"
    }

    private var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, wxPayAppId);
        wxApi?.handleIntent(intent, this);
    }

    /**
     * Unlike WXEntryActivity, this method does not call setIntent, so getIntent still returns the
     * launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        wxApi?.handleIntent(intent, this);
    }

    override fun onReq(p0: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        log("wechat response:${Gson().toJson(resp)}   errormsg:${resp?.errStr}")
        // A null response gives a null errCode, which falls through to the else branch.
        val errCode = resp?.errCode
        when (errCode) {
            // Each branch toasts, broadcasts on "com.raltevex.support.pay" with success and msg
            // extras, then finishes.
            0 -> {
                toast(this,"付款成功")
                val intent =  Intent("com.raltevex.support.pay")
                intent.putExtra("success", true);
                intent.putExtra("msg", "付款成功");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                finish()
            }
            -2 -> {
                toast(this,"您已取消付款")
                val intent =  Intent("com.raltevex.support.pay")
                intent.putExtra("success", false);
                intent.putExtra("msg", "取消付款");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                finish()
            }
            else -> {
                // Any code other than 0 or -2, such as -1, is reported as a parameter error.
                toast(this,"参数错误")
                val intent =  Intent("com.raltevex.support.pay")
                intent.putExtra("success", false);
                intent.putExtra("msg", "参数错误");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                finish()
            }
        }
    }
}
