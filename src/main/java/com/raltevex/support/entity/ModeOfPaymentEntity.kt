package com.raltevex.support.entity

import com.raltevex.support.R
import com.raltevex.support.dialog.WayOfPayDialog

/**
 *
 * 支付方式实体类
 *
 */
data class ModeOfPaymentEntity(
    var iconRes: Int = R.mipmap.ic_way_of_pay_wechat,
    var modeOfPaymentName: String = "微信",
    var type: WayOfPayDialog.WayOfType = WayOfPayDialog.WayOfType.WeChat,
    var checked: Boolean = false
)
