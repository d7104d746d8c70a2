/*
 * A full-width bottom sheet offers two share targets, a friend and a timeline. Each runs a
 * callback passed in by the caller. A button tap only records which callback to run and starts the
 * dismiss. The callback fires when the slide-down animation ends, so the share starts after the
 * sheet has left the screen.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.raltevex.support.R
import com.raltevex.support.ext.singleClick
import com.raltevex.support.widget.ResizeDrawableTextView

import razerdp.basepopup.BasePopupWindow

/**
* @FileName:
*  com.raltevex.support.dialog.ShareDialog.kt
* @Description:
* 分享弹窗
 */
class ShareDialog constructor( context: Context,
                               private val shareToWeiXinFriend:()->Unit,
                               private val shareToWeiXinTimeLine:()->Unit,
                                ):
    BasePopupWindow(context,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT){

    /**
     * This holds the pending share action. It defaults to an empty block, so closing the sheet
     * without choosing a target runs nothing.
     */
    private var dismissBlock:()->Unit = {}

    init {
        // Bottom gravity together with the MATCH_PARENT width makes the sheet span the bottom
        // edge.
        popupGravity = Gravity.BOTTOM
    }

    override fun onCreateContentView(): View {
        val contentView = createPopupById(R.layout.dialog_share)
        // Both buttons go through the private helpers below instead of calling the share lambdas
        // directly, so the share is deferred until the sheet has closed.
        contentView.findViewById<ResizeDrawableTextView>(R.id.weChatShareBtn).singleClick {
            shareByWeiFriend()
        }
        contentView.findViewById<ResizeDrawableTextView>(R.id.commentsShareBtn).singleClick {
            shareByWeiTimeLine()
        }
        return contentView
    }

    /**
     * 微信朋友分享
     */
    private fun shareByWeiFriend(){
        // The assignment must come before dismiss(), because the dismiss animator's end listener
        // reads dismissBlock.
        dismissBlock = shareToWeiXinFriend
        dismiss()
    }

    /**
     * 微信朋友圈分享
     */
    private fun shareByWeiTimeLine(){
        dismissBlock = shareToWeiXinTimeLine
        dismiss()
    }

    /**
     * The sheet starts one popup-height below its resting place. For example, with a height of 400
     * px it slides from translationY 400 to 0 over 300 ms.
     */
    override fun onCreateShowAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            displayAnimateView,
            View.TRANSLATION_Y,
            height * 1.0f,
            0f
        ).setDuration(300)
    }

    /**
     * This reverses the show slide, moving down by the popup's height.
     */
    override fun onCreateDismissAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            displayAnimateView,
            View.TRANSLATION_Y,
            0f,
            height * 1.0f
        ).setDuration(300).apply {
            // Only the end callback does any work. The other three overrides are left empty.
            addListener(object : Animator.AnimatorListener{
                override fun onAnimationEnd(animator: Animator) {

                    // Android also calls this after a cancel, so the chosen share still runs. It
                    // runs once: a later close of the same sheet shares nothing.
                    dismissBlock()
                    dismissBlock = {}
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }

                override fun onAnimationStart(animator: Animator) {

                }

            })
        }
    }

}
