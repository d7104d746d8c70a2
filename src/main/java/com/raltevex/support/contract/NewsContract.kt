/*
 * Declares the news view–presenter pairs: a news index chosen by type, a paged article list, and
 * the detail of one article. Each request returns Unit, and its BaseResult reaches the paired view
 * callback.
 */
package com.raltevex.support.contract

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.IBasePresenter
import com.raltevex.support.base.IBaseView
import com.raltevex.support.entity.ArticleEntity
import com.raltevex.support.entity.NewsIndexEntity
import com.raltevex.support.entity.PageWrapperEntity

interface NewsContract {

    interface INewsChildView : IBaseView<INewsChildPresenter> {

        fun onGetNewsData(result: BaseResult<NewsIndexEntity>)

    }

    interface INewsChildPresenter : IBasePresenter<INewsChildView> {

        /**
         * The news index is selected by a type string alone and arrives as one NewsIndexEntity.
         */
        fun getNewsData(type: String)

    }

    interface INewsListView : IBaseView<INewsListPresenter> {

        fun onGetNewsListData(result: BaseResult<PageWrapperEntity<List<ArticleEntity>>>)

    }

    interface INewsListPresenter : IBasePresenter<INewsListView> {

        fun getNewsListData(httpRequest: HttpRequest)

    }

    interface INewsDetailView : IBaseView<INewsDetailPresenter> {

        fun onGetArticleData(result: BaseResult<ArticleEntity>)

    }

    interface INewsDetailPresenter : IBasePresenter<INewsDetailView> {

        /**
         * The article is identified through the HttpRequest built by the caller rather than by a
         * plain id.
         */
        fun getArticleData(httpRequest: HttpRequest)

    }

}
