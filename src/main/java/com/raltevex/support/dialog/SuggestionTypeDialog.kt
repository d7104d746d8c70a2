/*
 * Shows a full-width popup with three text options and passes the tapped option's view id to
 * callback before closing. The library builds the content view, and both animators slide the same
 * display view vertically by the popup's height.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.ext.singleClick
import razerdp.basepopup.BasePopupWindow

class SuggestionTypeDialog(context: Context, val callback: (Int) -> Unit) :
    BasePopupWindow(context, MATCH_PARENT, WRAP_CONTENT) {
    override fun onCreateContentView(): View {

        // Each option reports its own view id to the callback
        return createPopupById(R.layout.dialog_suggestion_type).apply {
            // The callback runs before dismiss, so it sees the choice while the popup is still
            // showing.
            findViewById<TextView>(R.id.store).singleClick {
                callback(R.id.store)
                dismiss()
            }
            findViewById<TextView>(R.id.delivery).singleClick {
                callback(R.id.delivery)
                dismiss()
            }
            findViewById<TextView>(R.id.goods).singleClick {
                callback(R.id.goods)
                dismiss()
            }
        }

    }

    /**
     * Starts one full popup height below its resting place and rises to 0 over 300 ms; the dismiss
     * animator runs the same path in reverse.
     */
    override fun onCreateShowAnimator(): Animator {
        return ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, height * 1f, 0f).setDuration(300)
    }

    override fun onCreateDismissAnimator(): Animator {
        return ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, 0f, height * 1f).setDuration(300)
    }


}
