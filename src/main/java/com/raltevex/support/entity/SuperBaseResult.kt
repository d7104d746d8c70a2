package com.raltevex.support.entity

import com.raltevex.network.entity.BaseResult

/**
 * 可本地缓存的网络请求结果
 *
 * @property lastRefresh 获取数据的时间(毫秒)
 * @property refreshInterval 缓存有效时长(毫秒)，默认10分钟
 * @property isNeedRequest 缓存有效时是否仍需请求最新数据
 */
open class SuperBaseResult<T> : BaseResult<T>() {
    var lastRefresh: Long = 0
    var refreshInterval: Long = 10 * 60 * 1000L
    var isNeedRequest: Boolean = false
}
