/*
 * Wraps MallApi for callers, building its Retrofit proxy once on first use and forwarding each
 * call to the matching endpoint with its arguments unchanged. Most methods return the endpoint's
 * Observable as is, so nothing is sent until a caller subscribes. cancelDrawback is the one method
 * that adds logic: it turns an array of order ids into a run of single-id requests and reduces
 * them to one result.
 */
package com.raltevex.support.model

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.SupportNetworkApi
import com.raltevex.support.base.BaseModel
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

import retrofit2.http.GET

class MallModel : BaseModel() {

    /**
     * Lazy and SYNCHRONIZED: the first method called on any thread builds the proxy, and every
     * later call reuses it.
     */
    private val mallApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SupportNetworkApi[MallApi::class.java]
    }

    fun getMallIndexData(): Observable<BaseResult<MallIndexEntity>> {
        return mallApi.getMallIndexData()
    }

    fun getCategoryListData(): Observable<SuperBaseResult<List<CategoryEntity>>> {
        return mallApi.getCategoryListData()
    }

    fun getCategoryGoodsListData(httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>> {
        return mallApi.getCategoryGoodsListData(httpRequest)
    }

    fun getStoreData(httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<StoreEntity<PageWrapperEntity<List<GoodsDetailEntity>>>>>> {
        return mallApi.getStoreData(httpRequest)
    }

    /**
     * Named getGoodsDetail here, but it calls getGoodsDetailData, which passes goodsId as the id
     * query parameter.
     */
    fun getGoodsDetail(goodsId: String): Observable<BaseResult<GoodsDetailEntity>> {
        return mallApi.getGoodsDetailData(goodsId)
    }

    fun addGoodsToCollectionList(goodsId: String): Observable<BaseResult<Any>> {
        return mallApi.addGoodsToCollectionList(goodsId)
    }

    fun removeGoodsFromCollectionList(goodsId: String): Observable<BaseResult<Any>> {
        return mallApi.removeGoodsFromCollectionList(goodsId)
    }

    fun addGoodsToCart(httpRequest: HttpRequest): Observable<BaseResult<Any>> {
        return mallApi.addGoodsToCart(httpRequest)
    }

    /**
     * Takes a cart entry id rather than a goods id, sent as the id query parameter.
     */
    fun reduceQuantityOfGoodsInCart(cartId: String): Observable<BaseResult<Any>> {
        return mallApi.reduceQuantityOfGoodsInCart(cartId)
    }

    fun removeGoodsFromCart(goodsId: String): Observable<BaseResult<Any>> {
        return mallApi.removeGoodsFromCart(goodsId)
    }

    fun getCartListData(httpRequest: HttpRequest): Observable<BaseResult<CartEntity>> {
        return mallApi.getCartListData(httpRequest)
    }

    fun makeOrder(body: RequestBody): Observable<BaseResult<MakeOrderCallbackEntity>> {
        return mallApi.makeOrder(body)
    }

    /**
     * pay and unionPay post the same map to one endpoint. Pick one by the reply type the caller
     * needs to read.
     */
    fun pay(httpRequest: HttpRequest): Observable<BaseResult<PayCallbackEntity>> {
        return mallApi.pay(httpRequest)
    }

    fun unionPay(httpRequest: HttpRequest): Observable<BaseResult<JsonArray>> {
        return mallApi.unionPay(httpRequest)
    }

    /**
     * The endpoint takes one oid, so each id is sent in turn; the first failure, else the last
     * success, is the result.
     */
    fun cancelDrawback(orderIdArray: Array<String>): Observable<BaseResult<Any>> {
        // concat subscribes to each request only after the previous one completes, and takeUntil
        // passes the failing item through before stopping, so takeLast(1) sees it last. For
        // example, with ids a, b, c where b fails, a and b are sent, c is never sent, and b's
        // result is emitted. An empty array emits nothing and just completes, and a transport
        // error ends the chain with that error.
        return Observable.concat(orderIdArray.map { mallApi.cancelDrawback(it) }).takeUntil { !it.isSuccess }.takeLast(1)
    }

    fun getCityListData(): Observable<BaseResult<List<CityItem>>> {
        return mallApi.getCityListData()
    }

    fun getAddressListData(httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<List<AddressEntity>>>> {
        return mallApi.getAddressListData(httpRequest)
    }

    fun addOrModifyAddress(httpRequest: HttpRequest): Observable<BaseResult<String>> {
        return mallApi.addOrModifyAddress(httpRequest)
    }

    fun deleteAddress(addressId: String): Observable<BaseResult<String>> {
        return mallApi.deleteAddress(addressId)
    }

    @GET("api/publics/index/bankInfo")
    fun getBankAccountInfo(): Observable<BaseResult<BankAccountEntity>> {
        return mallApi.getBankAccountInfo()
    }

}
