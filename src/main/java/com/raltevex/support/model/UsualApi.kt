/*
 * Declares as a Retrofit service the SMS verification, login, image upload, banner and hot-search
 * endpoints. Every method returns an RxJava Observable of BaseResult, and the request is sent only
 * when it is subscribed.
 */
package com.raltevex.support.model

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.entity.BannerEntity
import com.raltevex.support.entity.LoginEntity
import com.raltevex.support.entity.PageWrapperEntity

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface UsualApi {

    @GET("api/publics/index/send")
    fun getSmsVerificationCode(@Query("mobile") tel: String): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("api/publics/user/mobileLogin")
    fun login(@Field("mobile") tel: String, @Field("captcha") verificationCode: String): Observable<BaseResult<LoginEntity>>

    @GET("api/publics/user/verificationSMS")
    fun verifyVerificationCode(@Query("mobile") tel: String, @Query("code") verificationCode: String): Observable<BaseResult<Any>>

    /**
     * The phone number goes out under the form name username, not mobile as in the code-based
     * login.
     */
    @FormUrlEncoded
    @POST("api/publics/user/passLogin")
    fun loginByPwd(@Field("username") tel: String, @Field("password") password: String): Observable<BaseResult<LoginEntity>>

    @Multipart
    @POST("api/publics/index/images")
    fun uploadImage(@Part avatar: MultipartBody.Part): Observable<BaseResult<String>>

    @GET("api/admin/goods/bannerlist")
    fun getBannerListData(): Observable<BaseResult<PageWrapperEntity<List<BannerEntity>>>>

    @GET("api/publics/index/hotSearch")
    fun getGoodsHotSearchWords(): Observable<BaseResult<List<String>>>

    @GET("api/publics/index/articleSearch")
    fun getArticleHotSearchWords(): Observable<BaseResult<List<String>>>
}
