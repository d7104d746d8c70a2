/*
 * Popup window showing a RecyclerView list with thin, inset dividers, closed by its close button.
 * The init block styles the list, attaches the adapter and fills it with ten entries through the
 * contentView it reads. Show and dismiss slide the content vertically by the popup's own height
 * over 300 ms.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.view.View
import com.raltevex.support.R
import com.raltevex.support.adapter.LivingSuggestionGoodsAdapter
import com.raltevex.support.ext.singleClick
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.DrawableDividerItemDecoration
import kotlinx.android.synthetic.main.dialog_living_suggestion_goods.view.*
import razerdp.basepopup.BasePopupWindow

class LivingSuggestionGoodsDialog(context: Context) : BasePopupWindow(context,-1,-2){
    private val goodsAdapterAdapter = LivingSuggestionGoodsAdapter()
    init {
        // The divider draws only by its intrinsic height, 0.5 dp converted to pixels, in a light
        // grey fill.
        val divider = ShapeDrawable()
        divider.intrinsicHeight = DimenUtils.dip2px(context,0.5f)
        divider.paint.color = Color.parseColor("#EEEEEE")
        val dividerItemDecoration = DrawableDividerItemDecoration()
        val padding = DimenUtils.dip2px(context,13f)
        // The divider is inset 13 dp from the left and right edges and not at all vertically.
        dividerItemDecoration.setPadding(padding,0,padding,0)
        dividerItemDecoration.setDrawable(divider)
        contentView.goodsRecyclerView.addItemDecoration(dividerItemDecoration)
        contentView.goodsRecyclerView.adapter = goodsAdapterAdapter

        // The loop index is unused, so the list gets ten entries of the same string.
        for (index in 1..10){
            goodsAdapterAdapter.addData("aa")
        }
    }
    override fun onCreateShowAnimator(): Animator? {
        // The popup slides up from one popup height below its resting place.
        return ObjectAnimator.ofFloat(displayAnimateView,View.TRANSLATION_Y,height * 1.0f,0.0f).setDuration(300)
    }

    override fun onCreateDismissAnimator(): Animator? {
        return ObjectAnimator.ofFloat(displayAnimateView,View.TRANSLATION_Y,0.0f, height * 1.0f).setDuration(300)
    }

    override fun onCreateContentView(): View {
        val contentView = createPopupById(R.layout.dialog_living_suggestion_goods)
        contentView.closeBtn.singleClick {
            dismiss()
        }
        return contentView
    }
}
