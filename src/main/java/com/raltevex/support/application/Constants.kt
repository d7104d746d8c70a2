/*
 * Holds app-wide constants: result codes, a loading delay, the pay broadcast action, agreement
 * page URLs and tags for the screen a payment started from.
 */
package com.raltevex.support.application

object Constants {
    const val SUCCESS = 1
    const val loadingWaitTime = 500

    const val needLogin = 10001

    const val payIntentFilterAction = "com.raltevex.support.pay"

    const val registration_agreement_url: String = "http://app.example:8080/registration_agreement.html"
    const val privacy_policy_url: String = "http://app.example:8080/privacy_policy.html"

    /**
     * 支付页当前位置
     */
    const val payAtConfirmOrder = "confirm_order"
    const val payAtOrderList = "order_list"
    const val payAtOrderDetail = "order_detail"

    /**
     * The only mutable member, shared process-wide; starts at the confirm-order tag.
     */
    var locationOfPay = payAtConfirmOrder
}
