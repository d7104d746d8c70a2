/*
 * Shows a Toast after replacing the handler inside its internal TN object with a wrapper that
 * drops exceptions thrown during dispatch. The fields are looked up once by reflection. If that
 * lookup fails they stay null, and hook's catch lets the toast show unwrapped.
 */
package com.raltevex.support.widget

import android.os.Handler
import android.os.Message
import android.widget.Toast
import java.lang.reflect.Field

/**
 * 通过反射替换Toast内部的Handler，吞掉分发消息时抛出的异常
 * */
class ToastCompat {

    /**
     * The no-argument Handler constructor binds the wrapper to the looper of the thread that calls
     * toast.
     */
    private class SafelyHandlerWrapper(private val impl: Handler) : Handler() {

        override fun dispatchMessage(msg: Message) {

            try {
                super.dispatchMessage(msg)
            } catch (e: Exception) {
            }
        }

        override fun handleMessage(msg: Message) {
            //需要委托给原Handler执行
            impl.handleMessage(msg)
        }
    }

    companion object {

        private var sField_TN: Field? = null
        private var sField_TN_Handler: Field? = null

        init {

            try {
                sField_TN = Toast::class.java.getDeclaredField("mTN")
                sField_TN!!.isAccessible = true
                sField_TN_Handler = sField_TN!!.type.getDeclaredField("mHandler")
                sField_TN_Handler!!.isAccessible = true
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        private fun hook(toast: Toast) {
            try {
                val tn = sField_TN!![toast]
                val preHandler = sField_TN_Handler!![tn] as Handler
                // Any reflection or cast failure leaves the original handler in place.
                sField_TN_Handler!![tn] = SafelyHandlerWrapper(preHandler)
            } catch (e: Exception) {
            }

        }

        fun toast(toast: Toast) {
            hook(toast)
            toast.show()
        }
    }
}
