/*
 * Generic response envelope: code, message and optional data. Success means only that code equals
 * SUCCESS_CODE.
 */
package com.raltevex.network.entity

/**
 * 网络请求结果基础类
 * 服务器返回数据实体类基类
 */
open class BaseResult<T> {
    /**
     * These codes are mutable, so changing one changes isSuccess and isNeedLogin for every result.
     */
    companion object {
        //失败
        var FAILURE_CODE = 0

        //网络请求成功
        var SUCCESS_CODE = 1

        //网络请求失败
        var NETWORK_ERROR_CODE = -1

        //服务器返回出错
        var SERVER_ERROR_CODE = -2

        //本地出错
        var LOCAL_ERROR_CODE = -3

        //需要登录
        var NEED_LOGIN_CODE = 10001
    }

    var msg = "网络请求失败"
    /**
     * Defaults to 0, which equals FAILURE_CODE, so an unfilled result reports failure.
     */
    var code = 0
    var data: T? = null

    val isSuccess: Boolean get() = code == SUCCESS_CODE

    /**
     * The JvmName avoids a JVM clash with the property getter isSuccess().
     */
    @JvmName("isSuccessFn")
    fun isSuccess(): Boolean = isSuccess

    /**
     * The JvmName avoids a clash with the code property's generated setCode setter.
     */
    @JvmName("setCodeFn")
    fun setCode(code: Int) { this.code = code }

    fun isNeedLogin(): Boolean = code == NEED_LOGIN_CODE
}
