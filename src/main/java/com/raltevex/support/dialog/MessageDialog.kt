/*
 * A full-width, wrap-height popup centered on screen, showing a title, a message and cancel and
 * confirm buttons. The layout is inflated in onCreateContentView, which wires each button to run
 * its action block and then its dismiss block. The fluent setters each return the dialog and look
 * up views in contentView, so they need the content view to exist already, as the companion show()
 * assumes right after construction. Both dismiss blocks default to dismiss(). Showing and
 * dismissing animate scale and alpha together over 300 ms.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.AnimatorSet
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

class MessageDialog(context: Context) : BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    //取消按钮点击回调
    private var cancelBlock: (() -> Unit) = {}

    //确定按钮点击回调
    private var confirmBlock: (() -> Unit) = {}

    //取消按钮点击后的关闭回调
    private var cancelDismissBlock: (() -> Unit) = { dismiss() }

    //确定按钮点击后的关闭回调
    private var dismissBlock: (() -> Unit) = { dismiss() }

    init {
        popupGravity = Gravity.CENTER
    }

    companion object {
        /**
         * Only builds the dialog and fills in the title and message; the caller must still call
         * show() on the result to display it.
         */
        fun show(context: Context, title: CharSequence, message: CharSequence): MessageDialog = MessageDialog(context)
            .setTitle(title)
            .setMessage(message)

        fun build(context: Context): MessageDialog = MessageDialog(context)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_message).also {
            // The action block runs before the dismiss block, so the dialog is still open while
            // the caller's code runs.
            it.findViewById<BLTextView>(R.id.cancel).singleClick(false) {
                cancelBlock()
                cancelDismissBlock()
            }
            it.findViewById<BLTextView>(R.id.confirm).singleClick(false) {
                confirmBlock()
                dismissBlock()
            }
        }
    }

    fun setTitle(title: CharSequence) = apply {
        contentView.findViewById<TextView>(R.id.title).text = title
    }

    fun setMessage(message: CharSequence) = apply {
        contentView.findViewById<TextView>(R.id.content).text = message
    }

    fun setCancelButton(cancelText: CharSequence) = apply {
        contentView.findViewById<BLTextView>(R.id.cancel).text = cancelText
    }

    /**
     * Sets the label through the single-argument overload, then stores the action that runs on a
     * cancel click.
     */
    fun setCancelButton(cancelTxt: CharSequence, cancelBlock: (() -> Unit)) = apply {
        setCancelButton(cancelTxt)
        this.cancelBlock = cancelBlock
    }

    fun setConfirmButton(confirmText: CharSequence) = apply {
        contentView.findViewById<BLTextView>(R.id.confirm).text = confirmText
    }

    fun setConfirmButton(confirmText: CharSequence, confirmBlock: (() -> Unit)) = apply {
        setConfirmButton(confirmText)
        this.confirmBlock = confirmBlock
    }

    fun setConfirmButtonTextColor(textColor: Int) = apply {
        contentView.findViewById<BLTextView>(R.id.confirm).setTextColor(textColor)
    }

    fun setCancelButtonTextColor(textColor: Int) = apply {
        contentView.findViewById<BLTextView>(R.id.cancel).setTextColor(textColor)
    }

    fun setEnableOutSideDismiss(outSideDismiss: Boolean) = apply {
        setOutSideDismiss(outSideDismiss)
    }

    fun setEnableBackDismiss(backDismiss: Boolean) = apply {
        setBackPressEnable(backDismiss)
    }

    /**
     * Replaces the default dismiss() call; a block that never calls dismiss() leaves the dialog
     * showing after cancel is tapped.
     */
    fun setCancelDismissBlock(cancelDismissBlock: (() -> Unit)) = apply {
        this.cancelDismissBlock = cancelDismissBlock
    }

    fun setDismissBlock(dismissBlock: (() -> Unit)) = apply {
        this.dismissBlock = dismissBlock
    }

    fun setVisibility(viewId: Int, visibility: Int) = apply {
        // The safe call means an id missing from this layout is silently ignored.
        contentView.findViewById<View>(viewId)?.visibility = visibility
    }

    override fun onCreateShowAnimator(): Animator {
        //缩放加透明度的显示动画
        val set = AnimatorSet()
        val duration = 300L
        // play(...).with(...) starts all three animators together, so the view grows from zero
        // size while it fades in.
        set.play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0.0f, 1f))
            .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0.0f, 1f))
            .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0.0f, 1f))
        set.duration = duration
        return set
    }

    override fun onCreateDismissAnimator(): Animator {
        //缩放加透明度的关闭动画
        val set = AnimatorSet()
        val duration = 300L
        // The reverse of the show animation: it shrinks to zero size and fades out over the same
        // 300 ms.
        set.play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1f, 0.0f))
            .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1f, 0.0f))
            .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1f, 0.0f))
        set.duration = duration
        return set
    }

    /**
     * Displays the dialog and runs the show animation.
     */
    fun show() {
        showPopupWindow()
    }
}
