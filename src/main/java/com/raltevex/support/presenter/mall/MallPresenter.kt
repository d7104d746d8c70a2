/*
 * Supplies the mall category list and prefers a cached copy in SavedData over a network request.
 * The cached JSON is parsed with the generic type from CategoryListCacheTypeToken. It is used only
 * if it is successful, unexpired and not flagged as needing a request. Otherwise MallModel fetches
 * fresh data, successful responses are stamped and written back under the same key, and the view
 * receives either the fresh result or the mapped error.
 */
package com.raltevex.support.presenter.mall

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.BasePresenterHandleDelay1
import com.raltevex.support.base.BasePresenterHandleDelay2
import com.raltevex.support.base.BasePresenterHandleDelay3
import com.raltevex.support.contract.MallContract
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.entity.SuperBaseResult
import com.raltevex.support.model.MallModel
import com.raltevex.support.util.SavedData
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MallPresenter : BasePresenter<MallContract.IMallView, MallModel>,MallContract.IMallPresenter{

    constructor(v: MallContract.IMallView) : super(v)

    override fun createModel() {
        model = MallModel()
    }

    override fun getCategoryListData() {
        // Reads the cached category JSON; the empty default means no cache has been saved yet.
        val savedData = SavedData.getInstance().getString("mallCategoryData", "")
        var needRequestNewestData = true
        // A null, empty or whitespace-only value skips parsing and goes straight to the network.
        if (!savedData.isNullOrBlank()) {
            needRequestNewestData = false
        }

        var categoryListData: SuperBaseResult<List<CategoryEntity>>? = null
        if (!needRequestNewestData) {
            //有分类缓存数据时，先尝试加载分类缓存数据
            try {
                val nowTimeStamp = System.currentTimeMillis()
                val type = CategoryListCacheTypeToken().type
                val cacheData: SuperBaseResult<List<CategoryEntity>> = Gson().fromJson(savedData, type)
                // Expiry example: with lastRefresh 1,000,000 and refreshInterval 60,000, a current
                // time of 1,050,000 gives 50,000, which is at most 60,000, so the cache is used.
                // At 1,070,000 the gap is 70,000 and the cache is ignored.
                if (nowTimeStamp - cacheData.lastRefresh <= cacheData.refreshInterval
                        && cacheData.isSuccess) {  //只有未过期且成功的分类缓存数据才会被使用
                    categoryListData = cacheData
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // A valid cache can still force a refresh through isNeedRequest. When it does not, the
        // view is served on the caller's thread and no request is made.
        if (categoryListData != null && !categoryListData.isNeedRequest) {
            //从缓存中加载成功，终止网络请求
            view?.onGetCategoryListData(categoryListData)
        } else {
            val obs = model!!.getCategoryListData()

            // The timestamp is taken just before subscribing and passed to both the success and
            // the error handler.
            val itemRequestTimeStamp = System.currentTimeMillis()
            obs.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .doOnNext(BasePresenterHandleDelay1(itemRequestTimeStamp))
                    .doOnError(BasePresenterHandleDelay2(itemRequestTimeStamp))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(BasePresenterHandleDelay3(this))
                    .onErrorReturn(CategoryListErrorMapper)
                    .subscribe(object : BaseObserver<SuperBaseResult<List<CategoryEntity>>, List<CategoryEntity>>(){
                        override fun onNext(result: SuperBaseResult<List<CategoryEntity>>) {
                            super.onNext(result)

                            // Only successful results overwrite the cache, so a failed fetch keeps
                            // the previous entry. CategoryListErrorMapper also returns a
                            // SuperBaseResult.
                            if (result.isSuccess) {
                                //缓存分类数据
                                result.lastRefresh = System.currentTimeMillis()
                                // The saved copy carries the lastRefresh just set, and the next
                                // call's expiry check compares against it.
                                val jsonCategoryListData = Gson().toJson(result)
                                SavedData.getInstance().saveValue("mallCategoryData", jsonCategoryListData)
                            }

                            // The view gets every fetched result, success or mapped error; when
                            // the view is null, a successful result is still cached.
                            view?.onGetCategoryListData(result)
                        }
                    })
        }

    }
}
