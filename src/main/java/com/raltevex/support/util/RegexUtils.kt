/*
 * Checks phone numbers, login passwords and pay passwords against fixed patterns; a null input is
 * always rejected.
 */
package com.raltevex.support.util

/**
 * 输入校验
 */
object RegexUtils {
    /**
     * Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
     */
    private val TEL = Regex("^1[3-9]\\d{9}$")
    /**
     * Any 6 to 16 characters, none of them whitespace.
     */
    private val LOGIN_PASSWORD = Regex("^\\S{6,16}$")
    private val PWD_OF_PAYMENT = Regex("^\\d{6}$")

    /**
     * 是否为11位手机号
     */
    @JvmStatic
    fun isTel(input: CharSequence?): Boolean = input != null && TEL.matches(input)

    /**
     * 是否为6-16位(不含空白)的登录密码
     */
    @JvmStatic
    fun isLoginPassword(input: CharSequence?): Boolean = input != null && LOGIN_PASSWORD.matches(input)

    /**
     * 是否为6位数字支付密码
     */
    @JvmStatic
    fun isPwdOfPayment(input: CharSequence?): Boolean = input != null && PWD_OF_PAYMENT.matches(input)
}
