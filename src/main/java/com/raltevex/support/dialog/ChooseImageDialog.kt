/*
 * A full-width popup anchored to the bottom of the screen offers two numbered choices and a cancel
 * button. Tapping a choice passes 1 or 2 to choiceBlock and then dismisses the popup, while cancel
 * only dismisses it. Both showing and dismissing slide the content vertically by the popup's own
 * height over 300 ms.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.ext.singleClick
import com.noober.background.view.BLTextView
import razerdp.basepopup.BasePopupWindow

/**
 * choiceBlock receives only 1 or 2 and is never invoked on cancel.
 */
class ChooseImageDialog(val context: Context, val choiceBlock: (Int) -> Unit) : BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    init {
        // Bottom gravity keeps the popup's resting place at the screen edge, so the height-based
        // slide below enters from off-screen.
        popupGravity = Gravity.BOTTOM
    }

    override fun onCreateContentView(): View? {
        val popupView = createPopupById(R.layout.dialog_choose_image)
        val btnChoice1 = popupView.findViewById<TextView>(R.id.btnChoice1)
        btnChoice1.singleClick {
            choiceBlock(1)
            dismiss()
        }
        val btnChoice2 = popupView.findViewById<TextView>(R.id.btnChoice2)
        btnChoice2.singleClick {
            choiceBlock(2)
            dismiss()
        }
        val btnCancel = popupView.findViewById<BLTextView>(R.id.btnCancel)
        btnCancel.singleClick {
            dismiss()
        }

        return popupView
    }

    override fun onCreateShowAnimator(): Animator? {
        val objectAnimator =
            ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, height.toFloat().times(1f), 0f).setDuration(300)
        return objectAnimator
    }

    override fun onCreateDismissAnimator(): Animator? {
        val objectAnimator =
            ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, 0f,height.toFloat().times(1f)).setDuration(300)
        return objectAnimator
    }
}
