/*
 * Declares the view and presenter interface pairs for login, password login, search history,
 * search results and a no-network screen. Each view is typed by its presenter and each presenter
 * by its view, so an implementation binds the two together through IBaseView and IBasePresenter.
 * Presenters expose request methods, and the matching view receives each outcome through an
 * on-prefixed callback carrying a BaseResult.
 */
package com.raltevex.support.contract

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.IBasePresenter
import com.raltevex.support.base.IBaseView
import com.raltevex.support.entity.ArticleEntity
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.CityItem
import com.raltevex.support.entity.LoginEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.SearchWordsEntity
import com.raltevex.support.ui.usual.SearchRecordActivity

interface UsualContract {
    interface ILoginView : IBaseView<ILoginPresenter> {
        /**
         * The payload is typed as Any, so no specific body is expected from the SMS code request.
         */
        fun onGetSmsVerificationCode(result: BaseResult<Any>)
        fun onLogin(result: BaseResult<LoginEntity>)
    }
    interface ILoginPresenter : IBasePresenter<ILoginView> {
        fun getSmsVerificationCode(tel : String)
        fun login(tel : String,verificationCode : String)
    }

    interface ILoginByPwdView : IBaseView<ILoginByPwdPresenter> {
        fun onLogin(result: BaseResult<LoginEntity>)
    }

    interface ILoginByPwdPresenter : IBasePresenter<ILoginByPwdView> {
        fun login(tel : String,password : String)
    }

    interface ISearchRecordView : IBaseView<ISearchRecordPresenter> {
        fun onGetSearchHotWords(result : BaseResult<List<String>>)
        fun onGetSearchRecordByType(result : BaseResult<List<SearchWordsEntity>>)
        /**
         * Has an empty default body, so a search-history view may ignore insert results, while its
         * other callbacks must be implemented.
         */
        fun onInsertSearchRecord(result : BaseResult<List<SearchWordsEntity>>){}
        fun onClearSearchRecord(result : BaseResult<List<SearchWordsEntity>>)
        fun onGetCityListData(result : BaseResult<List<CityItem>>)
    }

    interface ISearchRecordPresenter : IBasePresenter<ISearchRecordView> {
        /**
         * Hot words are requested by SearchRecordActivity's SearchType, while stored history below
         * is keyed by a plain type string.
         */
        fun getSearchHotWords(type : SearchRecordActivity.SearchType)
        fun getCityListData()
        fun getSearchRecordByType(type : String)
        fun insertSearchRecord(searchWordsEntity: SearchWordsEntity)
        fun clearSearchRecord(type : String)
    }

    interface ISearchView : IBaseView<ISearchPresenter> {
        fun onGetGoodsListData(result : BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>)
        fun onGetArticleListData(result : BaseResult<PageWrapperEntity<List<ArticleEntity>>>)
        fun onGetCityListData(result : BaseResult<List<CityItem>>)
        fun onInsertSearchRecord(result : BaseResult<List<SearchWordsEntity>>)
    }

    interface ISearchPresenter : IBasePresenter<ISearchView> {
        /**
         * Goods and article searches both take an HttpRequest and answer with a paged wrapper
         * around their list.
         */
        fun getGoodsListData(httpRequest: HttpRequest)
        fun getArticleListData(httpRequest: HttpRequest)
        fun getCityListData()
        fun insertSearchRecord(searchWordsEntity: SearchWordsEntity)
    }

    /**
     * This pair has no members and only binds the view and presenter types together.
     */
    interface INonNetWorkView : IBaseView<INonNetWorkPresenter> {

    }

    interface INonNetWorkPresenter : IBasePresenter<INonNetWorkView> {

    }
}
