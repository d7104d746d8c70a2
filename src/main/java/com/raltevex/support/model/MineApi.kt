/*
 * Declares the Retrofit endpoints for the user's own area: profile and account settings, collected
 * and recently viewed goods, orders and delivery, refunds, invoices, feedback and help questions.
 * Reads use GET, and paged lists take their query string from an HttpRequest map. Edits use
 * form-encoded POSTs with named fields or a field map. Each call returns an RxJava Observable that
 * sends its request on subscription and wraps the reply in BaseResult, whose payload ranges from
 * typed entities to a bare String or Any.
 */
package com.raltevex.support.model

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.DeliveryInfoEntity
import com.raltevex.support.entity.DrawbackOrderEntity
import com.raltevex.support.entity.DrawbackProcessEntity
import com.raltevex.support.entity.InvoiceDetailEntity
import com.raltevex.support.entity.InvoiceOrderEntity
import com.raltevex.support.entity.OrderDetailEntity
import com.raltevex.support.entity.OrderEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.QuestionEntity
import com.raltevex.support.entity.QuestionGroupEntity
import com.raltevex.support.entity.UserInfoEntity
import com.raltevex.support.entity.WaitForPayOrderStoreGroupEntity

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MineApi {

    @GET("api/mall/user/user_info")
    fun getMineInfo(): Observable<BaseResult<UserInfoEntity>>

    @GET("api/publics/index/waiter")
    fun getCustomerServiceData(): Observable<BaseResult<String>>

    @GET("api/mall/user/consume_coupon")
    fun recharge(@Query("coupon") couponNo: String): Observable<BaseResult<String>>

    @GET("api/mall/Collection/list")
    fun getCollectedGoodsListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>>

    @GET("api/publics/User/getSeeHistory")
    fun getFootprintListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>>

    /**
     * Retrofit repeats oid[] once per array element, so ["7", "9"] gives oid[]=7&oid[]=9. An empty
     * array sends no oid at all.
     */
    @GET("api/publics/index/logisticsInfo")
    fun getExpressInfoListData(@Query("oid[]") orderIdArray: Array<String>): Observable<BaseResult<List<DeliveryInfoEntity>>>

    @GET("api/mall/order/list")
    fun getOrderListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<List<OrderEntity>>>>

    /**
     * Keyed by the parent order number, as cancelOrder below is, while getDrawbackProcess takes a
     * single goods order id as oid.
     */
    @GET("api/mall/order/parentEdit")
    fun getOrderDetailData(@Query("parent_order") orderId: String): Observable<BaseResult<OrderDetailEntity>>

    @GET("api/mall/order/cancellationOrder")
    fun cancelOrder(@Query("parent_order") parentOrderNo: String): Observable<BaseResult<Any>>

    /**
     * Takes several order ids at once, in the same repeated oid[] form as the delivery query.
     */
    @GET("api/mall/order/received")
    fun confirmReceive(@Query("oid[]") orderIdArray: Array<String>): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("api/mall/order/refund")
    fun drawbackCommit(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<Any>>

    @GET("api/mall/order/refundList")
    fun getDrawbackOrderListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<List<DrawbackOrderEntity>>>>

    @GET("api/mall/order/refundInfo")
    fun getDrawbackProcess(@Query("oid") goodsOrderId: String): Observable<BaseResult<DrawbackProcessEntity>>

    @FormUrlEncoded
    @POST("api/mall/order/refundLogistics")
    fun writeExpressInfo(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("api/mall/Complaint")
    fun suggest(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<Any>>

    /**
     * Both question calls hit one path. The list sends no id, while the detail call adds id and
     * parses the reply as a single QuestionEntity.
     */
    @GET("api/admin/Question/list")
    fun getQuestionListData(): Observable<BaseResult<List<QuestionGroupEntity>>>

    @GET("api/admin/Question/list")
    fun getQuestionDetailData(@Query("id") questionId: String): Observable<BaseResult<QuestionEntity>>

    @GET("api/mall/user/signOut")
    fun logout(): Observable<BaseResult<String>>

    /**
     * logout and logoutForever both take no arguments and return a String payload; they differ
     * only in path.
     */
    @GET("api/mall/user/cancellation")
    fun logoutForever(): Observable<BaseResult<String>>


    @FormUrlEncoded
    @POST("api/mall/user/editAvatar")
    fun modifyAvatar(@Field("avatar") imageUrl: String): Observable<BaseResult<String>>

    @FormUrlEncoded
    @POST("api/publics/user/setUserName")
    fun modifyName(@Field("username") name: String): Observable<BaseResult<String>>

    /**
     * The verification code is sent alongside the new number in one form body.
     */
    @FormUrlEncoded
    @POST("api/mall/user/editMobile")
    fun modifyTel(@Field("mobile") tel: String, @Field("code") verificationCode: String):
            Observable<BaseResult<String>>

    @FormUrlEncoded
    @POST("api/publics/user/setPassword")
    fun setPassword(@Field("password") password: String): Observable<BaseResult<String>>

    /**
     * password and again_password are both posted; nothing here checks that they match before
     * sending.
     */
    @FormUrlEncoded
    @POST("api/publics/user/SetPaymentPass")
    fun setPasswordOfPayment(
            @Field("password") password: String,
            @Field("again_password") confirmPassword: String
    ): Observable<BaseResult<String>>

    /**
     * Sends no parameters, so the request names no particular goods.
     */
    @GET("api/publics/User/seedel")
    fun removeGoodsFromFootprint(): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("api/mall/prove/add")
    fun uploadProofAllInfoAndImage(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<Any>>

    /**
     * getInvoiceDetailData and getInvoiceOrderListData share this path: one fetches an invoice by
     * its invoice parameter, the other a page of invoice orders from a query map.
     */
    @GET("api/mall/Invoice/list")
    fun getInvoiceDetailData(@Query("invoice") invoiceId: String): Observable<BaseResult<InvoiceDetailEntity>>

    /**发票信息*/
    @GET("api/mall/Invoice/list")
    fun getInvoiceOrderListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<List<InvoiceOrderEntity>>>>


    /**
     * Posted as a form built from the map. The reply carries no typed payload, so callers can only
     * check the result wrapper itself.
     */
    @FormUrlEncoded
    @POST("api/mall/Invoice/add")
    fun applyInvoice(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<Any>>

    /**查询发票图片*/
    @GET("api/mall/invoice/getInvoiceImg")
    fun getInvoiceImage(@Query("invoice") invoiceId: String): Observable<BaseResult<String>>

    @GET("api/mall/order/orderList")
    fun getWaitForPayOrderList(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<List<WaitForPayOrderStoreGroupEntity>>>>


}
