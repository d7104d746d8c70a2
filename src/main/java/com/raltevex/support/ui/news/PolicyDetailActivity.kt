/*
 * Shows one policy article fetched by id, with the id taken from the launching intent. initView
 * sets up the back button, the loading layer and pull-to-refresh, initData sends the request
 * through the presenter, and onGetArticleData renders the reply. A success fills the title,
 * author, time and HTML body, with no cover image. Each field is set through safe calls even when
 * data is null, and then the empty state replaces the content. Other codes map to error views or
 * the login screen.
 */
package com.raltevex.support.ui.news

import android.graphics.Color
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.NewsContract
import com.raltevex.support.entity.ArticleEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.news.NewsDetailPresenter
import com.raltevex.support.util.CommonUtil
import kotlinx.android.synthetic.main.activity_policy_detail.*

@ContentView(R.layout.activity_policy_detail)
class PolicyDetailActivity : MvpActivity<NewsContract.INewsDetailPresenter>(), NewsContract.INewsDetailView {

    // Taken from the "articleId" extra once, on first use, and sent again with each refresh.
    private val articleId: String by lazy {
        intent.getStringExtra("articleId")
    }

    override fun createPresenter(): NewsContract.INewsDetailPresenter {
        return NewsDetailPresenter(this)
    }

    override fun initView() {
        config {
            it.darkFont = true
        }

        TitleBar.getTitleBar(this, "").setStatusColor(Color.TRANSPARENT)


        leftImage.singleClick {
            finishWithAnimation()
        }



        // Sets the empty state's image once so that the EmptyCallback shown later uses it.
        configLoading(contentView) {
            get(EmptyCallback::class.java)
                .setEmptyViewData(R.mipmap.ic_non_data, "")//清除提示语，只是一张图片
        }

        // Refreshing repeats initData with the same id, and onGetArticleData ends the indicator.
        srl.setOnRefreshListener {
            initData()
        }

    }

    override fun initData() {
        super.initData()

        val request = HttpRequest()
        // The article is requested under the "id" key.
        request.put("id", articleId)
        mPresenter?.getArticleData(request)
    }

    override fun onGetArticleData(result: BaseResult<ArticleEntity>) {
        // Without a loadingService the whole reply is ignored, including finishing the refresh.
        loadingService?.let {
            // The refresh result follows result.isSuccess, and pulling is enabled again for the
            // next refresh.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            when {
                result.code == BaseResult.SUCCESS_CODE -> {
                    it.showSuccess()
                    // Fields are assigned even when data is null, so the title and time get null
                    // and the body is built from an empty string.
                    tvTitle.text = result.data?.title
                    val authorName = result.data?.author
                    // A missing or blank author falls back to "admin", so "" or " " both show
                    // "admin".
                    author.text = if (!authorName.isNullOrBlank()) authorName else "admin"
                    time.text = result.data?.createTime
                    content.text = CommonUtil.getHtmlText(result.data?.content ?: "")

                    // A success without data replaces the showSuccess state above with the empty
                    // state.
                    if (result.data.isNull()) {
                        it.showCallback(EmptyCallback::class.java)
                    }
                }
                result.code == BaseResult.FAILURE_CODE -> {
                    it.get(FailureCallback::class.java).setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
                result.code == BaseResult.NETWORK_ERROR_CODE -> {
                    it.get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                    it.showCallback(NetworkErrorCallback::class.java)
                }

                result.code == BaseResult.SERVER_ERROR_CODE -> {
                    it.get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                    it.showCallback(ServerErrorCallback::class.java)
                }

                result.code == BaseResult.LOCAL_ERROR_CODE -> {
                    it.get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                    it.showCallback(LocalErrorCallback::class.java)
                }
                // Login is required, so the login screen opens and the loading state is left
                // unchanged.
                result.code == BaseResult.NEED_LOGIN_CODE -> {
                    MyApp.startLoginActivity()
                }

                else -> {
                    // Codes not listed above reuse the failure view with the server message.
                    it.get(FailureCallback::class.java).setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }

            }
        }
    }

}
