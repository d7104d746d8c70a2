/*
 * Shows a centered confirm/cancel message popup built from the dialog_message layout. Chained
 * setters fill in the title, message, button texts and colors, and can replace the callbacks. A
 * button click first runs its action block and then its dismiss block; by default the dismiss
 * block calls dismiss(). The companion's showing and instance fields are set in showPopupWindow
 * and cleared by the dismiss listener, so they describe the most recently shown dialog. Showing
 * and dismissing both use a 300 ms scale-and-fade animation.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import com.raltevex.support.R
import com.raltevex.support.ext.singleClick
import kotlinx.android.synthetic.main.dialog_message.view.*
import razerdp.basepopup.BasePopupWindow

/**
 * 权限提示对话框
 */
class PermissionMessageDialog(context: Context) : BasePopupWindow(context, -1, -2) {

    init {
        popupGravity = Gravity.CENTER
        // Resets the shared companion state when the popup closes.
        onDismissListener = object : OnDismissListener() {
            override fun onDismiss() {
                showing = false
                instance = null
            }
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_message).apply {
            // The caller's block runs before cancelDismissBlock. If a replacement
            // cancelDismissBlock never calls dismiss(), the dialog stays open after the click.
            cancel.singleClick(false) {
                cancelBlock()
                cancelDismissBlock()
            }
            // The confirm button uses the same order: confirmBlock first, then dismissBlock.
            confirm.singleClick(false) {
                confirmBlock()
                dismissBlock()
            }
        }
    }

    fun setTitle(title: CharSequence): PermissionMessageDialog {
        contentView.title.run {
            text = title
        }
        return this
    }

    fun setMessage(message: CharSequence): PermissionMessageDialog {
        contentView.content.run {
            text = message
        }
        return this
    }

    fun setCancelButton(cancelText: CharSequence): PermissionMessageDialog {
        contentView.cancel.run {
            text = cancelText
        }
        return this
    }

    /**
     * Stores the new block in place of any earlier one. Calling the text-only overload afterwards
     * changes the label and keeps the stored block.
     */
    fun setCancelButton(cancelTxt: CharSequence, cancelBlock: () -> Unit): PermissionMessageDialog {
        setCancelButton(cancelTxt)
        this.cancelBlock = cancelBlock
        return this
    }

    /**
     * Does nothing by default, so a button with no block set only runs its dismiss block.
     */
    private var cancelBlock: () -> Unit = {
        //默认
    }

    fun setConfirmButton(confirmText: CharSequence): PermissionMessageDialog {
        contentView.confirm.run {
            text = confirmText
        }
        return this
    }

    fun setConfirmButton(confirmText: CharSequence, confirmBlock: () -> Unit): PermissionMessageDialog {
        setConfirmButton(confirmText)
        this.confirmBlock = confirmBlock
        return this
    }

    private var confirmBlock: () -> Unit = {
        //默认
    }

    fun setConfirmButtonTextColor(textColor:Int): PermissionMessageDialog {
        contentView.confirm.run {
            setTextColor(textColor)
        }
        return this
    }


    fun setCancelButtonTextColor(textColor:Int): PermissionMessageDialog {
        contentView.cancel.run {
            setTextColor(textColor)
        }
        return this
    }


    fun setEnableOutSideDismiss(outSideDismiss: Boolean): PermissionMessageDialog {
        setOutSideDismiss(outSideDismiss)
        return this
    }

    fun setEnableBackDismiss(backDismiss: Boolean): PermissionMessageDialog {
        setBackPressEnable(backDismiss)
        return this
    }

    /**
     * A replacement set through setCancelDismissBlock takes over the closing step entirely.
     */
    private var cancelDismissBlock: (() -> Unit) = {
        dismiss()
    }

    fun setCancelDismissBlock(cancelDismissBlock: () -> Unit): PermissionMessageDialog {
        this.cancelDismissBlock = cancelDismissBlock
        return this
    }

    private var dismissBlock: (() -> Unit) = {
        dismiss()
    }

    fun setDismissBlock(dismissBlock: () -> Unit): PermissionMessageDialog {
        this.dismissBlock = dismissBlock
        return this
    }


    companion object {
        /**
         * These fields live in the companion, so every dialog instance reads and writes the same
         * values.
         */
        var showing = false
        var instance: PermissionMessageDialog? = null
        /**
         * Builds and fills the dialog without displaying it; the caller still has to call show()
         * on the result.
         */
        fun show(context: Context, title: CharSequence, message: CharSequence): PermissionMessageDialog {
            return PermissionMessageDialog(context)
                    .setTitle(title)
                    .setMessage(message)
        }

        fun build(context: Context): PermissionMessageDialog {
            return PermissionMessageDialog(context)
        }
    }

    /**
     * The flags are set after the superclass call, so they are updated only once showing has been
     * requested.
     */
    override fun showPopupWindow() {
        super.showPopupWindow()
        showing = true
        instance = this
    }

    /**
     * Scales X and Y from 0 to 1 while fading in, with all three animators starting together.
     */
    override fun onCreateShowAnimator(): Animator? {
        return AnimatorSet().apply {
            duration = 300
            play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0f, 1f))
                    .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0f, 1f))
                    .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0f, 1f))
        }
    }

    /**
     * Runs the show animation in reverse: scales down to 0 and fades out.
     */
    override fun onCreateDismissAnimator(): Animator? {
        return AnimatorSet().apply {
            duration = 300
            play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1f, 0f))
                    .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1f, 0f))
                    .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1f, 0f))
        }
    }


    fun show() {
        showPopupWindow()
    }

}
