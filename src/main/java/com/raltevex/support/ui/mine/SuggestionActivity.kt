/*
 * Complaint and suggestion form: the user picks a category from a dialog, enters text and taps the
 * title bar's right text to submit. The category dialog stores a numeric code in suggestionType
 * and shows a label. On submit, the code and the trimmed text are checked locally, put into an
 * HttpRequest and passed to the presenter. onSuggest hides the progress dialog and shows the
 * server message. The screen closes only on success, so a failed submission keeps the text for
 * another try.
 */
package com.raltevex.support.ui.mine

import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.dialog.SuggestionTypeDialog
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.mine.SuggestionPresenter
import com.raltevex.support.widget.ShadowView
import android.widget.EditText

@ContentView(R.layout.activity_suggestion)
class SuggestionActivity :
    MvpActivity<MineContract.ISuggestionPresenter>(),
    MineContract.ISuggestionView
{

    // 0 means no category chosen yet; the dialog sets 1 for 店铺, 2 for 商品 and 3 for 物流, and this
    // value is sent as "type".
    private var suggestionType:Int = 0

    override fun createPresenter(): MineContract.ISuggestionPresenter {
        return SuggestionPresenter(this)
    }

    override fun initView() {

        config { darkFont = true }
        TitleBar.getTitleBar(this, "投诉建议").setRightText("提交")
            .setStatusColor()

        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        findViewById<TextView>(R.id.rightText).singleClick {
            // The checks run in order: category, then empty text, then length, so only the first
            // failing one is shown.
            if (suggestionType == 0) {
                toast("请选择投诉建议类别")
                return@singleClick
            }
            // The text is trimmed, so leading and trailing spaces do not count toward the length
            // check.
            val suggestion = findViewById<EditText>(R.id.content).text.toString().trim()
            if (suggestion.isBlank()) {
                toast("请填写投诉建议内容")
                return@singleClick
            }
            // A 10-character entry is rejected and a 15-character one passes. Length counts UTF-16
            // chars, so each common Chinese character counts as one.
            if (suggestion.length < 15) {
                toast("请详细填写投诉建议内容")
                return@singleClick
            }
            // The keyboard is hidden before the progress dialog appears, so it does not cover the
            // dialog.
            KeyboardUtils.hideSoftInput(this)
            showProgressDialog("提交中")
            val request = HttpRequest()
            request["type"] = suggestionType
            request["content"] = suggestion
            mPresenter?.suggest(request)
        }

        findViewById<ShadowView>(R.id.typeBg).singleClick {
            SuggestionTypeDialog(this) {
                // An id other than these three leaves the current category and its label
                // unchanged.
                when(it){
                    R.id.store -> {
                        suggestionType = 1
                        findViewById<TextView>(R.id.type).text = "店铺"
                    }
                    R.id.goods -> {
                        suggestionType = 2
                        findViewById<TextView>(R.id.type).text = "商品"
                    }
                    R.id.delivery -> {
                        suggestionType = 3
                        findViewById<TextView>(R.id.type).text = "物流"
                    }
                }
            }.showPopupWindow()
        }

    }




    override fun onSuggest(result: BaseResult<Any>) {
        // The progress dialog opened on submit is hidden here for both success and failure.
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess()) {
            finishWithAnimation()
        }
    }


}
