/*
 * Shows a popup with the order's proof image, scaling and fading it in from nothing and back out
 * when closed. The entity is fixed at construction. A before-show callback set in init binds the
 * close tap and loads the image each time the popup is about to appear. The two animator overrides
 * mirror each other, so open and close take the same time.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.entity.OrderDetailEntity
import com.raltevex.support.ext.singleClick

import razerdp.basepopup.BasePopupWindow

/**
* @FileName:
*  com.raltevex.support.dialog.SeeProofImageDialog.kt
* @Description:
* 查看凭证弹框
 */
class SeeProofImageDialog  constructor(context: Context,val orderDetailEntity: OrderDetailEntity) :
    BasePopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT){
    /**
     * The callback is registered once here, but the library calls it before every show, so the
     * image load and click binding repeat on each open.
     */
    init {
        onBeforeShowCallback = object : OnBeforeShowCallback{
            override fun onBeforeShow(
                    contentView: View?,
                    anchorView: View?,
                    showAnimation: Boolean,
            ): Boolean {
                // Tapping the seeWayOfProof text only dismisses the popup, which then plays the
                // dismiss animator below.
                contentView!!.findViewById<TextView>(R.id.seeWayOfProof).singleClick {
                    dismiss()
                }
                val imageView = contentView.findViewById<ImageView>(R.id.proofImage)
                // Glide loads proofImage into the proofImage view on every show. If the load
                // fails, layer_goods_default_image is shown instead.
                Glide.with(context)
                        .load(orderDetailEntity.proofImage)
                        .error(R.drawable.layer_goods_default_image)
                        .into(imageView)
                // Returning true lets the show go ahead. This callback never blocks opening.
                return true
            }
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_see_proof_image)
    }

    /**
     * All three animators are joined with with(), so they start together and share the set's 300
     * ms duration. The view grows from a point to full size while fading in.
     */
    override fun onCreateShowAnimator(): Animator {
        return AnimatorSet().apply {
            duration = 300
            play(ObjectAnimator.ofFloat(
                displayAnimateView,
                View.SCALE_X,
                0f,
                1f
            )).with(ObjectAnimator.ofFloat(
                displayAnimateView,
                View.SCALE_Y,
                0f,
                1f
            )).with(ObjectAnimator.ofFloat(
                displayAnimateView,
                View.ALPHA,
                0f,
                1f
            ))
        }
    }

    /**
     * This is the exact reverse of the show animator: it shrinks and fades out over the same 300
     * ms.
     */
    override fun onCreateDismissAnimator(): Animator {
        return AnimatorSet().apply {
            duration = 300
            play(ObjectAnimator.ofFloat(
                displayAnimateView,
                View.SCALE_X,
                1f,
                0f
            )).with(ObjectAnimator.ofFloat(
                displayAnimateView,
                View.SCALE_Y,
                1f,
                0f
            )).with(ObjectAnimator.ofFloat(
                displayAnimateView,
                View.ALPHA,
                1f,
                0f
            ))
        }
    }

}
