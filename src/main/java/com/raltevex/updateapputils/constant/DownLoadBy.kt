/*
 * Integer codes that choose between downloading inside the app or through the browser.
 */
package com.raltevex.updateapputils.constant

object DownLoadBy {
    /**
     * 应用内部下载
     */
    const val APP = 257

    /**
     * 浏览器下载
     */
    const val BROWSER = 258
}
