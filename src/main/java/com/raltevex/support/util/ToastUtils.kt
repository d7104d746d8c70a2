/*
 * Shows a centered toast, either with a custom view or with plain text, and always builds it and
 * hands it to ToastCompat on the main thread.
 */
package com.raltevex.support.util

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.raltevex.support.application.MyApp
import com.raltevex.support.widget.ToastCompat
import kotlin.jvm.JvmStatic

object ToastUtils {
    /**
     * The handler is bound to the main looper. Its thread is what toast compares against, and its
     * queue takes calls made from other threads.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun toast(view: View?, message: CharSequence, duration: Int) {
        if (Thread.currentThread() == handler.looper.thread) {
            val toast = Toast.makeText(MyApp.instance, "", duration)
            // The gravity is center, shifted down by a fifth of the screen height; for example, a
            // 2000 px screen gives a 400 px offset.
            toast.setGravity(Gravity.CENTER, 0, MyApp.screenHeight / 5)
            // setText runs only when no custom view is given, so view-based toasts ignore message,
            // which their callers pass as empty.
            toast.view = view ?: toast.view.also { toast.setText(message) }
            ToastCompat.toast(toast)
        } else {
            handler.post {
                val toast = Toast.makeText(MyApp.instance, "", duration)
                toast.setGravity(Gravity.CENTER, 0, MyApp.screenHeight / 5)
                toast.view = view ?: toast.view.also { toast.setText(message) }
                ToastCompat.toast(toast)
            }
        }
    }

    /**
     * 自定义弹窗
     */
    @JvmStatic
    fun shortToast(view: View?) {
        toast(view, "", Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun longToast(view: View?) {
        toast(view, "", Toast.LENGTH_LONG)
    }

    /**
     * 短时间显示Toast
     */
    @JvmStatic
    fun shortToast(message: CharSequence) {
        toast(null, message, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun needLoginToast(message: CharSequence) {
        longToast(message)
    }

    /**
     * 长时间显示Toast
     */
    @JvmStatic
    fun longToast(message: CharSequence) {
        toast(null, message, Toast.LENGTH_LONG)
    }


}
