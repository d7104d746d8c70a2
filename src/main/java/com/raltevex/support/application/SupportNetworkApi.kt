/*
 * Network API singleton whose base URL comes from the support.baseUrl system property, with a
 * fallback, and which logs request text under the OkHttp tag in pieces of at most 2000 characters.
 */
package com.raltevex.support.application

import com.raltevex.network.NetworkApi
import com.raltevex.support.ext.log

object SupportNetworkApi : NetworkApi(System.getProperty("support.baseUrl", "https://www.app.example/")) {
    override fun logHttpRequestContent(string: String) {
        if (string.length <= 2000) {
            log("OkHttp", string)
        } else {
            var count = 0
            var str = string
            // Example: 4500 characters gives pieces 1 and 2 of 2000 each, then the 500-character
            // remainder is logged as piece 3.
            while (str.length > 2000) {
                log("OkHttp", "-----------------request content line:${++count}-------")
                val subString = str.substring(0, 2000)
                log("OkHttp", subString)
                str = str.substring(2000)
                if (str.length <= 2000) {
                    log("OkHttp", "------------------request content line:${++count} -----")
                    log("OkHttp", str)
                }
            }
        }
    }
}
