/*
 * Shows a centered popup that loads a fixed page into a WebView and waits for the user to refuse
 * or agree. Refusing only runs the caller's refuse callback, while agreeing closes the popup, sets
 * SavedData's hasShowAgreement flag and then runs the agree callback. Show and dismiss use
 * matching 300 ms scale-and-fade animations.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.raltevex.support.R
import com.raltevex.support.ext.singleClick
import com.raltevex.support.util.SavedData
import com.noober.background.view.BLTextView
import razerdp.basepopup.BasePopupWindow

/**
 * 协议弹窗
 *
 */
class AgreementDialog(
    context: Context,
    private val refuseBlock : () -> Unit,
    private val agreeBlock : () -> Unit = {}
) : BasePopupWindow(context) {

    // Outside taps and the back key are both disabled, so the popup closes through the agree
    // button or the caller's own code.
    init {
        setOutSideDismiss(false)
        setBackPressEnable(false)
        popupGravity = Gravity.CENTER
    }

    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.dialog_agreement)
        // JavaScript and DOM storage are enabled for the page loaded below.
        view.findViewById<WebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            //文字缩放到90%
            textZoom=90
            //让Android支持https和http混合模式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
        }
        val url = "http://privacy.example:8080/privacy_policy.html"
        view.findViewById<WebView>(R.id.webView).loadUrl(url)
        //不同意
        view.findViewById<BLTextView>(R.id.refuse).singleClick(false){
            // The popup stays open here; refuseBlock decides what happens next, and unlike
            // agreeBlock it has no default.
            refuseBlock.invoke()
        }
        //同意
        view.findViewById<BLTextView>(R.id.agree).singleClick(false){
            dismiss()
            // The flag is written after dismiss() and before agreeBlock, so the callback already
            // sees the agreement as shown.
            SavedData.instance.hasShowAgreement = true
            agreeBlock.invoke()
        }
        return view
    }

    override fun onCreateShowAnimator(): Animator {
        val duration = 300
        return AnimatorSet().apply {
            setDuration(duration.toLong())
            // Scale X, scale Y and alpha all run together from 0 to 1 over the shared 300 ms; the
            // dismiss animator reverses each of them.
            play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0F, 1F))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0F, 1F))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0F, 1F))
        }
    }

    override fun onCreateDismissAnimator(): Animator {
        val duration = 300
        return AnimatorSet().apply {
            setDuration(duration.toLong())
            play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1F, 0F))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1F, 0F))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1F, 0F))
        }
    }
}
