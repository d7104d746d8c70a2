/*
 * Gives presenters one model for remote calls and for locally stored search records. The remote
 * methods forward to a UsualApi proxy that is fetched once from SupportNetworkApi on first use.
 * The search-record methods wrap Room DAO calls in Observable.create and emit a BaseResult with
 * code 1 and the record list read afterwards for that type. The Room database is also built
 * lazily, on the first record access.
 */
package com.raltevex.support.model

import androidx.room.Room

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.MyApp
import com.raltevex.support.application.SupportNetworkApi
import com.raltevex.support.base.IBaseModel
import com.raltevex.support.database.CommonDatabase
import com.raltevex.support.database.dao.SearchRecordDao
import com.raltevex.support.entity.BannerEntity
import com.raltevex.support.entity.LoginEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.SearchWordsEntity

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.File

/**
 * 常用模型
 */
class UsualModel : IBaseModel {
    /**
     * Database file name passed to Room; changing it opens a new, empty database, so records
     * already saved under the old name would no longer be read.
     */
    private val mdbName = "common.db"
    private val commonDatabase: CommonDatabase by lazy {
        Room.databaseBuilder(MyApp.getInstance(), CommonDatabase::class.java, mdbName).build()
    }
    /**
     * Built once under a lock, so concurrent first calls from different threads share one proxy.
     */
    private val usualApi: UsualApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SupportNetworkApi.get(UsualApi::class.java)
    }
    /**
     * 获取Banner列表数据
     */
    fun getBannerListData(): Observable<BaseResult<PageWrapperEntity<List<BannerEntity>>>> {
        return usualApi.getBannerListData()
    }

    /**
     * 获取短信验证码
     */
    fun getSmsVerificationCode(tel: String): Observable<BaseResult<Any>> {
        return usualApi.getSmsVerificationCode(tel);
    }

    /***
     * 上传图片
     */
    fun uploadImage(imagePath: String): Observable<BaseResult<String>> {
        // The part is sent under the form field fileName, with the full imagePath as its file name
        // and the body typed image/jpeg whatever the real format; OkHttp reads the file only when
        // the request is written, so a missing file fails at upload time, not here.
        var part: MultipartBody.Part = MultipartBody.Part.createFormData(
            "fileName",
            imagePath,
            RequestBody.create(MediaType.parse("image/jpeg"), File(imagePath))
        )
        return usualApi.uploadImage(part);
    }

    /**
     * 登录
     * @param tel  手机号
     * @param verificationCode  验证码
     */
    fun login(tel: String, verificationCode: String): Observable<BaseResult<LoginEntity>> {
        return usualApi.login(tel, verificationCode)
    }

    /**
     * 密码登录
     * @param tel  手机号
     * @param password 密码
     */
    fun loginByPwd(tel: String, password: String): Observable<BaseResult<LoginEntity>> {
        return usualApi.loginByPwd(tel, password)
    }


    /**
     * 验证短信验证码
     */
    fun verifyVerificationCode(tel: String, verificationCode: String): Observable<BaseResult<Any>> {
        return usualApi.verifyVerificationCode(tel,verificationCode)
    }

    /**
     * 商品热搜词
     */
    fun getGoodsHotSearchWords(): Observable<BaseResult<List<String>>> {
        return usualApi.getGoodsHotSearchWords();
    }

    /**
     * 文章热搜词
     */
    fun getArticleHotSearchWords(): Observable<BaseResult<List<String>>> {
        return usualApi.getArticleHotSearchWords();
    }

    /**
     * 获取指定类型的搜索记录
     */
    fun getSearchRecordByType(type: String): Observable<BaseResult<List<SearchWordsEntity>>> {
        // The builder above keeps Room's default of rejecting queries on the main thread, so
        // subscribers must move this work to a background scheduler with subscribeOn; an exception
        // from the DAO reaches onError, not onNext.
        return Observable.create() {
            var result = BaseResult<List<SearchWordsEntity>>();
            result.code = 1;
            result.msg = "获取成功";
            result.data = commonDatabase.getSearchHistoryDao().getSearchHistory(type);
            it.onNext(result);
        };
    }

    /**
     * 清空指定类型的搜索记录
     */
    fun clearSearchRecordByType(type: String): Observable<BaseResult<List<SearchWordsEntity>>> {
        return Observable.create() {
            var result = BaseResult<List<SearchWordsEntity>>();
            result.code = 1;
            result.msg = "获取成功";
            // Clearing first and reading afterwards makes data the list as stored after the clear,
            // so the caller can refresh its display from this single emission.
            commonDatabase.getSearchHistoryDao().clear(type);
            result.data = commonDatabase.getSearchHistoryDao().getSearchHistory(type);
            it.onNext(result);
        };
    }

    /**
     * 插入搜索记录
     */
    fun insertSearchRecord(searchWordsEntity: SearchWordsEntity): Observable<BaseResult<List<SearchWordsEntity>>> {
        return Observable.create() {
            var result = BaseResult<List<SearchWordsEntity>>();
            result.code = 1;
            result.msg = "获取成功";
            var searchRecordDao: SearchRecordDao = commonDatabase.getSearchHistoryDao();
            // The list is read for the inserted entity's own type after the insert, so the caller
            // gets that type's updated records in one emission.
            searchRecordDao.insert(searchWordsEntity);
            result.data = searchRecordDao.getSearchHistory(searchWordsEntity.type);
            it.onNext(result);
        };
    }
}
