/*
 * Holds one instance of each registered Callback class and hands them to a LoadingLayout for
 * display. The constructor creates an instance of every class in the builder's set. It also gives
 * the SuccessCallback instance the layout's success view, and shows the builder's default callback
 * if that class was registered. Afterwards, get returns a typed instance for configuration and
 * showCallback switches the layout to it. Both require the class to be in the map.
 */
package com.raltevex.support.loading

import android.util.ArrayMap

class LoadingService(loadingLayout: LoadingLayout, builder: Loading.Builder?) {

    var loadingLayout: LoadingLayout? = null
    /**
     * 当前的CallbackClass对象
     */
    var currentCallbackClazz: Class<out Callback>? = SuccessCallback::class.java

    /**
     * Callback的集合
     */
    var callbackClazzMap = ArrayMap<Class<out Callback>, Callback>()

    init {
        this@LoadingService.loadingLayout = loadingLayout
        //Callback的集合不为空就进行Callback初始化操作
        if (!builder?.callbackClazzSet.isNullOrEmpty() && builder != null) {
            builder.callbackClazzSet?.forEach {
                // Each class is created through its no-argument constructor, so a class without
                // one fails here.
                callbackClazzMap[it] = it.newInstance()
            }
        }
        //为SuccessCallback设置成功页面的内容视图
        callbackClazzMap[SuccessCallback::class.java]?.contentView = this@LoadingService.loadingLayout?.successView
        //初始化传进来的Callback
        if (callbackClazzMap.containsKey(builder?.defaultCallbackClazz)) {
            currentCallbackClazz = builder?.defaultCallbackClazz!!
            callbackClazzMap[currentCallbackClazz]?.let { loadingLayout.showCallbackView(it) }
        }
    }

    /**
     * 显示成功页面
     */
    fun showSuccess() {
        loadingLayout?.showSuccess()
    }

    /**
     * 获取指定CallBack的类
     *
     * @param callbackClazz Callback的类
     * @param <C>           Callback
     * @return 指定callbackClazz的对象
     */
    operator fun <C : Callback> get(callbackClazz: Class<C>): C {
        val o = callbackClazzMap[callbackClazz]
        //如果callbackClazzMap集合中不包含该class对象,则抛出异常
        return when (o) {
            is Callback -> {
                o as C
            }
            else -> {
                throw IllegalArgumentException(String.format("The Callback (%s) is nonexistent.", callbackClazz.simpleName))
            }
        }
    }

    fun showCallback(callbackClazz: Class<out Callback>) {
        val callback = callbackClazzMap[callbackClazz]
        if (callback == null || loadingLayout == null) {
            // Unregistered classes, or a null layout, raise an error instead of being ignored.
            throw IllegalArgumentException(String.format("The Callback (%s) is nonexistent.", callbackClazz.simpleName))
        }
        loadingLayout?.showCallbackView(callback)
    }

}
