/*
 * Declares the Retrofit endpoints for the mall: home and category data, paged goods and store
 * listings, collection and cart changes, ordering and payment, refund cancellation, addresses and
 * bank details. Reads use GET, with some query strings built from an HttpRequest map. Most writes
 * use form-encoded POSTs, and the order call sends a raw body. Every call yields an RxJava
 * Observable that sends its request on subscription.
 */
package com.raltevex.support.model

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.entity.AddressEntity
import com.raltevex.support.entity.BankAccountEntity
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.CartEntity
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.entity.CityItem
import com.raltevex.support.entity.GoodsDetailEntity
import com.raltevex.support.entity.MakeOrderCallbackEntity
import com.raltevex.support.entity.MallIndexEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.PayCallbackEntity
import com.raltevex.support.entity.StoreEntity
import com.raltevex.support.entity.SuperBaseResult
import com.google.gson.JsonArray

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MallApi {

    @GET("api/mall/index/shop")
    fun getMallIndexData(): Observable<BaseResult<MallIndexEntity>>

    /**
     * The reply is wrapped in SuperBaseResult instead of BaseResult, so callers unwrap this
     * response through a different type.
     */
    @GET("api/mall/goods/typeList")
    fun getCategoryListData(): Observable<SuperBaseResult<List<CategoryEntity>>>

    @GET("api/mall/goods/list")
    fun getCategoryGoodsListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>>

    @GET("api/mall/goods/list")
    fun getGoodsDetailData(@Query("id") goodsId: String): Observable<BaseResult<GoodsDetailEntity>>

    /**
     * The reply nests pages two deep: an outer page of StoreEntity, each parameterised with its
     * own page type holding lists of GoodsDetailEntity.
     */
    @GET("api/mall/goods/merchantList")
    fun getStoreData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<StoreEntity<PageWrapperEntity<List<GoodsDetailEntity>>>>>>

    @FormUrlEncoded
    @POST("api/mall/collection/collection")
    fun addGoodsToCollectionList(@Field("gid") goodsId: String): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("api/mall/collection/del")
    fun removeGoodsFromCollectionList(@Field("gid") goodsId: String): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("api/mall/Shopping/add")
    fun addGoodsToCart(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<Any>>

    @GET("api/mall/shopping/reduce")
    fun reduceQuantityOfGoodsInCart(@Query("id") cartId: String): Observable<BaseResult<Any>>

    @GET("api/mall/Shopping/del")
    fun removeGoodsFromCart(@Query("id") goodsId: String): Observable<BaseResult<Any>>

    @GET("api/mall/Shopping/list")
    fun getCartListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<CartEntity>>

    /**
     * The RequestBody is sent as given, with its own content type, and no form encoding applies.
     */
    @POST("api/mall/order/add")
    fun makeOrder(@Body body: RequestBody): Observable<BaseResult<MakeOrderCallbackEntity>>

    /**
     * unionPay and pay post to the same path and differ only in how the reply's data is parsed: a
     * raw Gson JsonArray here, a PayCallbackEntity below.
     */
    @FormUrlEncoded
    @POST("api/mall/unionpay")
    fun unionPay(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<JsonArray>>

    @FormUrlEncoded
    @POST("api/mall/unionpay")
    fun pay(@FieldMap httpRequest: HttpRequest?): Observable<BaseResult<PayCallbackEntity>>

    @GET("api/mall/order/cancellationRefund")
    fun cancelDrawback(@Query("oid") orderIdArray: String): Observable<BaseResult<Any>>

    @GET("api/publics/index/areaInfo")
    fun getCityListData(): Observable<BaseResult<List<CityItem>>>

    @GET("api/publics/user/userEndArea")
    fun getAddressListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<List<AddressEntity>>>>

    @FormUrlEncoded
    @POST("api/publics/user/endArea")
    fun addOrModifyAddress(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<String>>

    @GET("api/publics/user/delEndArea")
    fun deleteAddress(@Query("id") addressId: String): Observable<BaseResult<String>>

    @GET("api/publics/index/bankInfo")
    fun getBankAccountInfo(): Observable<BaseResult<BankAccountEntity>>

}
