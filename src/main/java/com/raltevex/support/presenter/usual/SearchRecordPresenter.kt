/*
 * Runs the search screen's requests and hands each result to the view. Every method follows the
 * same chain: the model call runs on the io scheduler, results are delivered on the main thread,
 * the subscription is registered through addDisposable, and an error is replaced by a BaseResult
 * from the matching error mapper, so the view's callback is also called on failure. Hot words and
 * search records come from UsualModel; the city list comes from a separate MallModel and is held
 * back to at least 400 ms. Clearing, inserting and reading records all report through
 * onGetSearchRecordByType.
 */
package com.raltevex.support.presenter.usual

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.contract.UsualContract
import com.raltevex.support.entity.CityItem
import com.raltevex.support.entity.SearchWordsEntity
import com.raltevex.support.model.MallModel
import com.raltevex.support.model.UsualModel
import com.raltevex.support.ui.usual.SearchRecordActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class SearchRecordPresenter(v: UsualContract.ISearchRecordView) :
    BasePresenter<UsualContract.ISearchRecordView, UsualModel>(v), UsualContract.ISearchRecordPresenter {

    /**
     * Only getCityListData uses this second model; it is created once with the presenter.
     */
    private val mallModel = MallModel()

    /**
     * Sets the UsualModel that the other methods reach through model!!, which throws if model is
     * still null.
     */
    override fun createModel() {
        this.model = UsualModel()
    }


    /*
    *  获取热门搜索列表
    * */
    override fun getSearchHotWords(type: SearchRecordActivity.SearchType) {
        // SearchType.Policy loads article hot words; every other SearchType falls to the goods
        // branch.
        if (type is SearchRecordActivity.SearchType.Policy) {
            // onErrorReturn sits after observeOn, so the mapper runs on the main thread; the cast
            // only changes the generic type, so a mapped error reaches the view as a BaseResult
            // without data set by the mapper.
            model!!.getArticleHotSearchWords()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addDisposable(it) }
                .onErrorReturn(GetSearchHotWordsPolicyErrorMapper as Function<Throwable, BaseResult<List<String>>>)
                .subscribe(object : BaseObserver<BaseResult<List<String>>, List<String>>() {
                    // super.onNext runs BaseObserver's handling first; the null-safe call drops
                    // the result if the view is gone.
                    override fun onNext(t: BaseResult<List<String>>) {
                        super.onNext(t)
                        view?.onGetSearchHotWords(t)
                    }
                })
        } else {
            model!!.getGoodsHotSearchWords()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addDisposable(it) }
                .onErrorReturn(GetSearchHotWordsGoodsErrorMapper as Function<Throwable, BaseResult<List<String>>>)
                .subscribe(object : BaseObserver<BaseResult<List<String>>, List<String>>() {
                    override fun onNext(t: BaseResult<List<String>>) {
                        super.onNext(t)

                        view?.onGetSearchHotWords(t)
                    }
                })
        }
    }

    /*
    * 获取搜索框记录
    * */
    override fun getSearchRecordByType(type: String) {
        // The type string is passed unchanged to the model, and success and error results both go
        // to onGetSearchRecordByType.
        model!!.getSearchRecordByType(type)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addDisposable(it) }
            .onErrorReturn(GetSearchRecordByTypeErrorMapper as Function<Throwable, BaseResult<List<SearchWordsEntity>>>)
            .subscribe(object : BaseObserver<BaseResult<List<SearchWordsEntity>>, List<SearchWordsEntity>>() {
                override fun onNext(t: BaseResult<List<SearchWordsEntity>>) {
                    super.onNext(t)
                    view?.onGetSearchRecordByType(t)
                }
            })
    }

    /*
    * 清除搜索记录
    * */
    override fun clearSearchRecord(type: String) {
        // The clear result is passed to the same callback used to load records, so the view
        // handles it like a freshly loaded list.
        model!!.clearSearchRecordByType(type)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addDisposable(it) }
            .onErrorReturn(ClearSearchRecordErrorMapper as Function<Throwable, BaseResult<List<SearchWordsEntity>>>)
            .subscribe(object : BaseObserver<BaseResult<List<SearchWordsEntity>>, List<SearchWordsEntity>>() {
                override fun onNext(t: BaseResult<List<SearchWordsEntity>>) {
                    super.onNext(t)
                    view?.onGetSearchRecordByType(t)
                }
            })
    }

    /*
   * 插入搜索记录
   * */
    override fun insertSearchRecord(searchWordsEntity: SearchWordsEntity) {
        // After an insert the view again receives its result through onGetSearchRecordByType.
        model!!.insertSearchRecord(searchWordsEntity)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addDisposable(it) }
            .onErrorReturn(InsertSearchRecordErrorMapper as Function<Throwable, BaseResult<List<SearchWordsEntity>>>)
            .subscribe(object : BaseObserver<BaseResult<List<SearchWordsEntity>>, List<SearchWordsEntity>>() {
                override fun onNext(t: BaseResult<List<SearchWordsEntity>>) {
                    super.onNext(t)
                    view?.onGetSearchRecordByType(t)
                }
            })
    }

    /*
    * 获取城市列表
    * */
    override fun getCityListData() {
        // The request is created here and only starts on subscribe below.
        val call = mallModel.getCityListData()
        // The start time is taken when this method runs, just before subscribing, and is shared by
        // both delay hooks.
        val time = System.currentTimeMillis()
        call.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            // hold the result until at least 400 ms have passed since the request started
            .doOnNext {
                // This runs before observeOn, so the sleep blocks an io thread, not the main
                // thread. For example, a reply after 150 ms sleeps 250 ms; one after 600 ms does
                // not wait.
                val cost = System.currentTimeMillis() - time
                if (cost < 400) Thread.sleep(400 - cost)
            }
            .doOnError {
                // Errors wait for the same minimum, so the view gets the mapped error no earlier
                // than a success would arrive.
                val cost = System.currentTimeMillis() - time
                if (cost < 400) Thread.sleep(400 - cost)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addDisposable(it) }
            .onErrorReturn(GetCityListDataErrorMapper as Function<Throwable, BaseResult<List<CityItem>>>)
            .subscribe(object : BaseObserver<BaseResult<List<CityItem>>, List<CityItem>>() {
                // Delivers both real and mapped city-list results to onGetCityListData.
                override fun onNext(t: BaseResult<List<CityItem>>) {
                    super.onNext(t)
                    view?.onGetCityListData(t)
                }
            })
    }
}
