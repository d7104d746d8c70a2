/*
 * Finds the height of a top screen notch. From API 28 it reads the display cutout's top safe inset
 * from the activity's root window insets; earlier releases are handled by vendor checks that use
 * reflection or a system feature. Every reflective probe catches any exception and reports false
 * or 0.
 */
package com.raltevex.support.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import com.blankj.utilcode.util.RomUtils
import com.raltevex.support.application.MyApp

object NotchScreenUtils {

    @JvmStatic
    fun getNotchHeight(activity: Context)=
        when {
            // rootWindowInsets is null until the decor view is attached to a window, so calling
            // this before then, such as from onCreate, returns 0.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                // A non-Activity context has no window to read from, so it gets 0.
                if (activity is Activity) {
                    val decorView = activity.window.decorView
                    val insets = decorView.rootWindowInsets
                    insets?.displayCutout?.safeInsetTop?: 0
                } else {
                    0
                }
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                when {
                    // Runs the reflective probe and size lookup only on the ROM matched by
                    // RomUtils.isHuawei.
                    RomUtils.isHuawei() -> {
                        if (isHuaWeiNotch()) {
                            getHuaWeiNotchHeight()
                        }
                    }
                    RomUtils.isOppo() || RomUtils.isVivo() -> Unit
                    else -> RomUtils.isXiaomi()
                }
                // 检测结果不参与返回值，此分支始终返回0
                0
            }
            else -> 0
        }

    /**
     * 是否有华为刘海屏
     *
     * @return true 有 false 没有
     */
    fun isHuaWeiNotch(): Boolean {
        return try {
            // Loads a class that exists only on that ROM. A ClassNotFoundException elsewhere is
            // caught and returns false. The target is static, so the object passed to invoke is
            // ignored.
            val clazz = javaClass.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            clazz.getMethod("hasNotchInScreen").invoke(clazz) as Boolean
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 是否有OPPO刘海屏
     *
     * @return true 有 false 没有
     */
    fun isOppoNotch(): Boolean {
        return MyApp.instance
            .packageManager
            .hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    /**
     * 是否有Vivo刘海屏
     *
     * @return true 有 false 没有
     */
    fun isVivoNotch(): Boolean {
        return try {
            // Calls a static method on a ROM-specific class with a fixed int argument. Any missing
            // class or method gives false.
            val clazz = javaClass.classLoader.loadClass("com.util.FeFeature")
            clazz.getMethod(
                "isFeature",
                Int::class.javaPrimitiveType
            ).invoke(clazz, 0x00000020) as Boolean
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 是否有小米刘海屏
     *
     * @return true 有 false 没有
     */
    fun isMiUINotch(): Boolean {
        // Returns false unconditionally.
        return false
    }

    /**
     * 获取华为刘海屏高度
     *
     * @return 刘海高度，获取失败时为0
     */
    fun getHuaWeiNotchHeight(): Int {
        return try {
            // Takes element 1 of the returned array as the height. Any failure, including an array
            // that is too short, is logged and yields 0.
            val clazz = javaClass.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            (clazz.getMethod("getNotchSize").invoke(clazz) as IntArray)[1]
        } catch (e: Exception) {
            Log.e("test", "getNotchSize Exception")
            0
        }
    }
}
