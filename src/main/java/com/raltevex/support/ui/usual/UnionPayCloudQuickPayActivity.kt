/*
 * Bridge activity that starts a cloud quick pay with the caller's data extra. It then turns the
 * returned pay_result into an errorCode extra and finishes.
 */
package com.raltevex.support.ui.usual

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.raltevex.support.util.PaymentUtil

class UnionPayCloudQuickPayActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing data extra is passed on as an empty string.
        PaymentUtil.paymentByCloudQuickPay(this, intent.getStringExtra("data") ?: "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is always RESULT_OK, so callers learn the outcome only from errorCode.
        // Missing data, extras or pay_result all give failure.
        setResult(Activity.RESULT_OK, Intent().apply {
            if (null == data || null == data.extras || !data.extras!!.containsKey("pay_result")) {
                putExtra("errorCode", "failure")
            } else {
                // The value is lowercased, so SUCCESS maps to success. A null value or any other
                // text, such as fail, maps to failure.
                when (data.extras?.getString("pay_result")?.toLowerCase() ?: "fail") {
                    "success" -> {
                        putExtra("errorCode", "success")
                    }
                    "cancel" -> {
                        putExtra("errorCode", "cancel")
                    }
                    else -> {
                        putExtra("errorCode", "failure")
                    }
                }
            }
        })
        finish()
    }
}
