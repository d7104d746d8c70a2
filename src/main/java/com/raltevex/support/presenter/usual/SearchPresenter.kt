/*
 * Drives the search screen's requests: each public method takes an RxJava stream from a model,
 * runs it on the io scheduler, switches to the main thread and hands the outcome to the
 * ISearchView. Failures do not reach the observer's onError, because each chain has onErrorReturn
 * swap the throwable for a BaseResult, so the view callbacks receive data and errors alike through
 * onNext. Articles come from a NewsModel, goods and cities from two separate MallModel instances,
 * and search records from the UsualModel set in createModel. The city request adds delay hooks
 * that share one start time.
 */
package com.raltevex.support.presenter.usual

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.HandleDelayErrorConsumer
import com.raltevex.support.base.HandleDelayNextConsumer
import com.raltevex.support.base.HandleDelaySubscribeConsumer
import com.raltevex.support.base.HandleSubscribeConsumer
import com.raltevex.support.contract.UsualContract
import com.raltevex.support.entity.ArticleEntity
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.CityItem
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.SearchWordsEntity
import com.raltevex.support.model.MallModel
import com.raltevex.support.model.NewsModel
import com.raltevex.support.model.UsualModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class SearchPresenter(v: UsualContract.ISearchView) : BasePresenter<UsualContract.ISearchView, UsualModel>(v), UsualContract.ISearchPresenter {

    /**
     * This instance backs only getCityListData; goodsModel below is a second, separate MallModel
     * used for goods.
     */
    private val mallModel = MallModel()
    private val articleModel: NewsModel = NewsModel()
    private val goodsModel: MallModel = MallModel()

    /**
     * Gives BasePresenter the UsualModel that model later returns, and insertSearchRecord depends
     * on it being set.
     */
    override fun createModel() {
        setModel(UsualModel())
    }

    override fun getArticleListData(httpRequest: HttpRequest) {
        // subscribeOn puts the request on the io scheduler and observeOn moves emissions to the
        // main thread; onErrorReturn sits after observeOn, so the mapped error result is also
        // delivered on the main thread, as one final onNext followed by completion.
        articleModel.getArticleListData(httpRequest = httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleSubscribeConsumer<BaseResult<PageWrapperEntity<List<ArticleEntity>>>>(presenter = this))
                .onErrorReturn(ArticleListErrorMapper<BaseResult<PageWrapperEntity<List<ArticleEntity>>>, BaseResult<PageWrapperEntity<List<ArticleEntity>>>>())
                .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<List<ArticleEntity>>>, PageWrapperEntity<List<ArticleEntity>>>() {
                    override fun onNext(t: BaseResult<PageWrapperEntity<List<ArticleEntity>>>) {
                        // BaseObserver's own onNext handling runs ahead of the view callback.
                        super.onNext(t)
                        // The ?. call skips delivery when view is null, so a result arriving with
                        // no view attached is dropped.
                        view?.onGetArticleListData(t)
                    }
                })
    }

    override fun getGoodsListData(httpRequest: HttpRequest) {
        // The chain has the same shape as the article request, with GoodsListErrorMapper building
        // the fallback.
        goodsModel.getCategoryGoodsListData(httpRequest = httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleSubscribeConsumer<BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>>(presenter = this))
                .onErrorReturn(GoodsListErrorMapper<BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>, BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>>())
                .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>, PageWrapperEntity<List<BaseGoodsEntity>>>() {
                    override fun onNext(t: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>) {
                        super.onNext(t)
                        view?.onGetGoodsListData(t)
                    }
                })
    }

    override fun insertSearchRecord(searchWordsEntity: SearchWordsEntity) {
        // model!! throws NullPointerException if no model has been set, so createModel must have
        // run first; InsertSearchRecordErrorMapper is referenced as an object and cast to the
        // Function type that onErrorReturn expects, and that cast leaves the generic arguments
        // unchecked.
        model!!.insertSearchRecord(searchWordsEntity)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleSubscribeConsumer<BaseResult<List<SearchWordsEntity>>>(presenter = this))
                .onErrorReturn(InsertSearchRecordErrorMapper as Function<Throwable, BaseResult<List<SearchWordsEntity>>>)
                .subscribe(object : BaseObserver<BaseResult<List<SearchWordsEntity>>, List<SearchWordsEntity>>() {
                    override fun onNext(t: BaseResult<List<SearchWordsEntity>>) {
                        super.onNext(t)
                        view?.onInsertSearchRecord(t)
                    }
                })
    }

    override fun getCityListData() {
        val flowable = mallModel.getCityListData()
        // Taken once per call, before subscription, and handed to both delay consumers, so success
        // and failure work from the same start instant.
        val startTime = System.currentTimeMillis()
        // 400 is the minTime given to both delay consumers.
        val icon_duration = 400
        // The delay consumers sit before observeOn, so they run on the io scheduler, not the main
        // thread, and doOnError sees the raw throwable before CityListErrorMapper replaces it.
        flowable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(HandleDelayNextConsumer(startTime = startTime, minTime = icon_duration))
                .doOnError(HandleDelayErrorConsumer<BaseResult<List<CityItem>>>(startTime = startTime, minTime = icon_duration))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleDelaySubscribeConsumer<BaseResult<List<CityItem>>>(presenter = this))
                .onErrorReturn(CityListErrorMapper<BaseResult<List<CityItem>>, BaseResult<List<CityItem>>>())
                .subscribe(object : BaseObserver<BaseResult<List<CityItem>>, List<CityItem>>() {
                    override fun onNext(t: BaseResult<List<CityItem>>) {
                        super.onNext(t)
                        // This callback receives either the fetched city list or the result built
                        // by CityListErrorMapper, so the view must check the code to tell them
                        // apart.
                        view?.onGetCityListData(t)
                    }
                })
    }
}
