/*
 * Shows one question and its answer. initData passes questionId, read from the launching intent
 * with a fixed fallback, to the presenter, and pull-to-refresh repeats that request. When the
 * presenter calls back, the refresh ends and the two text views are filled from the QuestionEntity
 * carried in the intent's entity extra.
 */
package com.raltevex.support.ui.mine

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import cn.tseeey.justtext.JustTextView
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.QuestionEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.mine.QuestionDetailPresenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * @Description 问题详情页面。
 *
 */
@ContentView(R.layout.activity_question_detail)
class QuestionDetailActivity : MvpActivity<MineContract.IQuestionDetailPresenter>(), MineContract.IQuestionDetailView {

    private val questionId: String by lazy { intent.getStringExtra("questionId") ?: "100" }
    /**
     * Read lazily on first use in onGetQuestionDetailData, so the extra is cast only once the
     * first detail result arrives.
     */
    private val entity: QuestionEntity by lazy { intent.getSerializableExtra("entity") as QuestionEntity }

    override fun createPresenter(): MineContract.IQuestionDetailPresenter {
        return QuestionDetailPresenter(this)
    }

    override fun initView() {
        //用于配置当前Activity
        config {
            //深色状态栏
            it.darkFont = true
        }

        TitleBar.getTitleBar(this, "问题详情")
                .setStatusColor(Color.TRANSPARENT)
        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        //设置下拉刷新的监听器。
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            initData()
        }
    }

    override fun initData() {
        super.initData()

        // Called on the first load and on every pull, each time with the same questionId.
        mPresenter?.getQuestionDetailData(questionId)
    }

    /**
     * 获取问题详情数据结果。
     *
     * @param result 问题详情数据结果。
     */
    override fun onGetQuestionDetailData(result: BaseResult<QuestionEntity>) {
        // The refresh is always reported as successful here, whatever the result contains.
        findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(true)

        findViewById<TextView>(R.id.question).text = entity.question
        findViewById<JustTextView>(R.id.answer).text = entity.answer
    }

}
