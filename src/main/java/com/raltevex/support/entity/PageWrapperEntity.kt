package com.raltevex.support.entity

/**
 * 为了方便解析分页请求
 *
 * @property total 总数
 * @property per_page 每页大小
 * @property current_page 当前页码
 * @property data 真实的页面内容
 */
class PageWrapperEntity<T>(
        var total: Int = 0,
        var per_page: String = "10",
        var current_page: String = "",
        var last_page: Int = 0,
        var data: T
)
