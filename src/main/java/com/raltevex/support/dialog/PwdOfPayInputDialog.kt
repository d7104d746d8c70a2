/*
 * Shows a payment-password popup that slides up from below. When entry in the password field
 * finishes, its listener stores the text in inputTxt. Confirm passes that stored text to block and
 * then dismisses, but only when the text is non-blank and still equals the field's current text.
 * The close button dismisses without calling block.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import com.al.open.OnInputListener
import com.raltevex.support.R
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import kotlinx.android.synthetic.main.dialog_input_pwd_of_pay.view.*
import razerdp.basepopup.BasePopupWindow

/**
 * 支付密码输入对话框
 */
class PwdOfPayInputDialog(context: Context, private val block: ((String) -> Unit)) : BasePopupWindow(context, -1, -2) {

    init {
        setAdjustInputMethod(false)
    }


    /**
     * Stays empty until the field reports a finished entry.
     */
    private var inputTxt: String = ""


    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_input_pwd_of_pay).apply {
            confirmBtn.singleClick {
                // A blank value, or one that no longer matches the field, means no entry has
                // finished, so the dialog stays open and block is not called.
                if (inputTxt.isNullOrBlank() || inputTxt != password.text?.toString()) {
                    toast("请输入支付密码")
                    return@singleClick
                }
                // block runs before dismiss(), so it still sees the dialog as shown.
                block(inputTxt)

                dismiss()
            }
            closeBtn.singleClick {
                dismiss()
            }

            password.setOnInputListener(object : OnInputListener {
                override fun onInputFinished(content: String?) {
                    // The !! throws if the listener is handed a null content.
                    inputTxt = content!!
                }
            })
        }
    }


    override fun onCreateShowAnimator(): Animator? {
        // Starts one popup height below the resting position and slides up to 0 over 300 ms. For
        // example, with a height of 600 px, the popup starts 600 px lower.
        return ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, height * 1f, 0f)
                .setDuration(300)
    }

    override fun onCreateDismissAnimator(): Animator? {
        return ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, 0f, height * 1f)
                .setDuration(300)
    }

}
