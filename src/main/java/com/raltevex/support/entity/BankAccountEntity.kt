package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * 收款方账户信息
 */
data class BankAccountEntity(
    @SerializedName("bank_name")
    var bankName: String = "",
    /**
     * 银行账号
     */
    @SerializedName("bank_code")
    var bankCode: String = "",
    /**
     * 公司名称
     */
    @SerializedName("company_name")
    var companyName: String = "",
    /**
     * 公司地址
     */
    @SerializedName("company_address")
    var companyAddress: String = "",
    /**
     * 客服电话
     */
    @SerializedName("mobile")
    var mobile: String = ""
)
