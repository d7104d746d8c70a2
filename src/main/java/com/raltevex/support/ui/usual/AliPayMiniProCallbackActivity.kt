/*
 * Turns a payment result delivered as a URI on the launching intent into an in-process broadcast,
 * then closes itself without showing any UI. onCreate calls showCallbackMsg, which reads the
 * errCode and errStr query parameters and maps errCode to a boolean "success" extra and a "msg"
 * text. These are put on a new Intent with action "com.raltevex.support.pay" and sent through
 * LocalBroadcastManager, so only receivers registered in this process hear it.
 */
package com.raltevex.support.ui.usual

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.raltevex.support.ext.log
import com.raltevex.support.ext.toast

class AliPayMiniProCallbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showCallbackMsg()
    }

    private fun showCallbackMsg() {
        when {
            intent != null -> {
                try {
                    val uri = intent.data
                    // getQueryParameter returns null for an absent parameter, and a null errCode
                    // falls through to the else branch below.
                    val errCode = uri!!.getQueryParameter("errCode")
                    val errStr = uri.getQueryParameter("errStr")
                    log("errCor=$errCode errStr=$errStr")
                    // This local val shadows the activity's intent property, so every putExtra in
                    // this branch writes to the new broadcast intent, not the launching one.
                    val intent = Intent("com.raltevex.support.pay")
                    // Only "0000" and "2002" set success to true. Any other code, including an
                    // unknown or null one, reports false; for example errCode=1000 gives
                    // success=false with its cancel message.
                    when (errCode) {
                        "0000" -> {
                            intent.putExtra("success", true)
                            intent.putExtra("msg", "付款成功")
                        }
                        "1000" -> {
                            intent.putExtra("success", false)
                            intent.putExtra("msg", "取消付款")
                        }
                        "1001" -> {
                            intent.putExtra("success", false)
                            intent.putExtra("msg", "参数错误")
                        }
                        "1002" -> {
                            intent.putExtra("success", false)
                            intent.putExtra("msg", "网络链接错误")
                        }
                        "1003" -> {
                            intent.putExtra("success", false)
                            intent.putExtra("msg", "支付客户端未安装")
                        }
                        "2001" -> {
                            intent.putExtra("success", false)
                            intent.putExtra("msg", "订单处理中，支付结果未知")
                        }
                        "2002" -> {
                            intent.putExtra("success", true)
                            intent.putExtra("msg", "订单号重复")
                        }
                        "2003" -> {
                            intent.putExtra("success", false)
                            intent.putExtra("msg", "订单支付失败")
                        }
                        else -> {
                            intent.putExtra("success", false)
                            intent.putExtra("msg", "支付错误")
                        }
                    }
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    finish()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            else -> {
                toast("未获取到支付信息")
                intent.putExtra("success", false)
                intent.putExtra("msg", "支付错误")
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                finish()
            }
        }
    }
}
