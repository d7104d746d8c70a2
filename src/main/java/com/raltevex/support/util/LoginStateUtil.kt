/*
 * Gates an action on login: block runs at once when SavedData reports a session, otherwise the
 * login screen opens and block is dropped.
 */
package com.raltevex.support.util

import com.raltevex.support.application.MyApp

object LoginStateUtil {
    fun checkLogin(block: () -> Unit) {
        val data = SavedData.instance
        if (data.hasLoginIn()) {
            block()
        }else {
            MyApp.startLoginActivity()
        }
    }
}
