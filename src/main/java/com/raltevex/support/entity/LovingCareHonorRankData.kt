/*
 * Groups three rank lists of the same entry type, and each list starts as its own new, empty
 * mutable list.
 */
package com.raltevex.support.entity

data class LovingCareHonorRankData(
    // 人气货物
    var popularGoodsRankList: MutableList<LovingCareHonorRankEntity> = mutableListOf(),
    // 销量企业
    var salesCompanyRankList: MutableList<LovingCareHonorRankEntity> = mutableListOf(),
    // 爱心贡献
    var contributionRankList: MutableList<LovingCareHonorRankEntity> = mutableListOf()
)
