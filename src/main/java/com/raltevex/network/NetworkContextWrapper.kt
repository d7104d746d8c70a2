/*
 * Holds the application Context in a static slot. attachContext must run before getContext, or the
 * lateinit read throws.
 */
package com.raltevex.network

import android.content.Context

/**
 * Context包装类
 */
class NetworkContextWrapper {
    companion object {
        lateinit var context: Context

        @JvmName("getContextFn")
        fun getContext(): Context = context

        /**
         * 使用applicationContext初始化context
         */
        fun attachContext(context: Context) {
            // Keeping the application context means the stored value never points at the Activity
            // that was passed in.
            this.context = context.applicationContext
        }
    }
}
