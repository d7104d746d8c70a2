/*
 * Each method forwards its arguments unchanged to the method of the same name on a MineApi service
 * and returns that method's result as is. Nothing is mapped, validated, scheduled or caught here,
 * so whatever MineApi returns, and however it fails, reaches the caller directly. The service is
 * fetched from SupportNetworkApi on the first call of any method. All later calls on the same
 * MineModel reuse it, so the methods need no particular call order.
 */
package com.raltevex.support.model

import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.SupportNetworkApi
import com.raltevex.support.base.BaseModel

import retrofit2.http.GET
import retrofit2.http.QueryMap

class MineModel : BaseModel() {

    /**
     * The SYNCHRONIZED lazy delegate runs SupportNetworkApi.get at most once per MineModel, even
     * when several threads read the property for the first time together. Later reads return the
     * cached instance. If get throws, the exception reaches the caller and the next access tries
     * again.
     */
    private val mineApi: MineApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SupportNetworkApi.get(MineApi::class.java) }

    fun getMineInfo() = mineApi.getMineInfo()

    fun suggest(httpRequest: HttpRequest) = mineApi.suggest(httpRequest)

    fun getCustomerServiceData() = mineApi.getCustomerServiceData()

    fun getOrderListData(httpRequest: HttpRequest) = mineApi.getOrderListData(httpRequest)

    fun getWaitForPayOrderList(httpRequest: HttpRequest) = mineApi.getWaitForPayOrderList(httpRequest)

    fun getOrderDetailData(orderId: String) = mineApi.getOrderDetailData(orderId)

    fun getCollectedGoodsListData(httpRequest: HttpRequest) = mineApi.getCollectedGoodsListData(httpRequest)

    fun getFootprintListData(httpRequest: HttpRequest) = mineApi.getFootprintListData(httpRequest)

    fun removeGoodsFromFootprint() = mineApi.removeGoodsFromFootprint()

    fun modifyName(name: String) = mineApi.modifyName(name)

    fun setPassword(password: String) = mineApi.setPassword(password)

    /**
     * Both strings are passed on unchanged, and nothing here checks that they match, so any such
     * check happens beyond this class.
     */
    fun setPasswordOfPayment(password: String, confirmPassword: String) = mineApi.setPasswordOfPayment(password, confirmPassword)

    fun modifyTel(tel: String, verificationCode: String) = mineApi.modifyTel(tel, verificationCode)

    fun recharge(couponNo: String) = mineApi.recharge(couponNo)

    fun getQuestionListData() = mineApi.getQuestionListData()

    @GET("api/admin/Question/list")
    fun getQuestionDetailData(questionId: String) = mineApi.getQuestionDetailData(questionId)

    fun getDrawbackOrderListData(httpRequest: HttpRequest) = mineApi.getDrawbackOrderListData(httpRequest)

    @GET("api/mall/Invoice/list")
    fun getInvoiceOrderListData(@QueryMap httpRequest: HttpRequest) = mineApi.getInvoiceOrderListData(httpRequest)

    fun getExpressInfoListData(orderIdArray: Array<String>) = mineApi.getExpressInfoListData(orderIdArray)

    fun modifyAvatar(imageUrl: String) = mineApi.modifyAvatar(imageUrl)

    fun logout() = mineApi.logout()

    fun logoutForever() = mineApi.logoutForever()

    fun cancelOrder(parentOrderNo: String) = mineApi.cancelOrder(parentOrderNo)

    fun confirmReceive(orderIdArray: Array<String>) = mineApi.confirmReceive(orderIdArray)

    fun drawbackCommit(httpRequest: HttpRequest) = mineApi.drawbackCommit(httpRequest)

    fun uploadProofAllInfoAndImage(httpRequest: HttpRequest) = mineApi.uploadProofAllInfoAndImage(httpRequest)

    fun applyInvoice(httpRequest: HttpRequest) = mineApi.applyInvoice(httpRequest)

    fun getInvoiceDetailData(invoiceId: String) = mineApi.getInvoiceDetailData(invoiceId)

    fun getDrawbackProcess(orderId: String) = mineApi.getDrawbackProcess(orderId)

    @GET("api/mall/invoice/getInvoiceImg")
    fun getInvoiceImage(invoiceId: String) = mineApi.getInvoiceImage(invoiceId)

    fun writeExpressInfo(httpRequest: HttpRequest) = mineApi.writeExpressInfo(httpRequest)
}
