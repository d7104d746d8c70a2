/*
 * Full-screen live-streaming screen: after a short delay it inserts a camera surface behind the
 * controls and builds a PushClient sized to the cover view, then registers itself for push state
 * callbacks. Buttons and the settings dialog forward to the PushClient or surface view, and do
 * nothing while either is still null. Push start and stop callbacks swap the start button between
 * a slow pulse and a shrink-and-fade animation, which share one AnimatorSet slot. onDestroy
 * cancels the animation, detaches and destroys the surface, then destroys the client.
 */
package com.raltevex.support.ui.live

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.SurfaceTexture
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.raltevex.live.library.camera.CameraEglSurfaceView
import com.raltevex.live.library.camera.CameraManager
import com.raltevex.live.library.egl.EglSurfaceView
import com.raltevex.live.library.natives.LiveStateChangedListener
import com.raltevex.live.library.push.PushClient
import com.raltevex.support.R
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.dialog.LivingSettingsDialog
import com.raltevex.support.ext.longToast
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.inject.ContentView
import com.raltevex.support.widget.ResizeDrawableTextView

@ContentView(R.layout.activity_live)
class LiveActivity : BaseActivity(), EglSurfaceView.RenderListener, LiveStateChangedListener {
    private var glSurfaceView: CameraEglSurfaceView? = null
    /**
     * Stays null until the delayed post in initView runs, so taps made before then are ignored by
     * the safe calls.
     */
    private var pushClient: PushClient? = null
    private var animatorSet: AnimatorSet? = null
    /**
     * Read once at construction from a system property, falling back to the built-in default when
     * the property is unset.
     */
    private val pushUrl = System.getProperty("support.pushUrl", "rtmp://192.168.3.6:1935/live/home1")

    override fun initView() {
        config {
            fullScreen = true
        }

        findViewById<ImageView>(R.id.closeBtn).singleClick {
            // The camera is released and isLiving cleared before finishing, so onBackPressed's
            // guard no longer applies.
            CameraManager.releaseCamera()
            pushClient?.isLiving = false
            finishWithAnimation()
        }

        findViewById<ResizeDrawableTextView>(R.id.settings).setOnClickListener {
            // Receives method references, so each dialog action reaches the current pushClient or
            // glSurfaceView at call time rather than a captured instance.
            LivingSettingsDialog(
                this,
                ::pausePush,
                ::switchBeauty,
                ::switchAudio,
                ::switchDenoise,
                ::setVideoBitrateLevel
            ).showPopupWindow()
        }

        findViewById<ImageView>(R.id.startPush).setOnClickListener {
            pushClient?.connect(pushUrl)
        }

        findViewById<ResizeDrawableTextView>(R.id.switchCamera).setOnClickListener {
            pushClient?.switchCamera()
        }

        findViewById<ResizeDrawableTextView>(R.id.goods).setOnClickListener {
            jumpActivityWithAnimation(ChooseLivingSuggestionGoodsActivity::class.java)
        }

        // The camera surface is added once the layout has been measured, so the cover view has its size
        handler.postDelayed({
            glSurfaceView = CameraEglSurfaceView(this)
            glSurfaceView?.renderMode = 1
            glSurfaceView?.renderListener = this
            // Index 0 places the surface beneath every other child, keeping the buttons and cover
            // view on top of the preview.
            findViewById<ConstraintLayout>(R.id.content).addView(glSurfaceView, 0)
            val surfaceCoverView = findViewById<View>(R.id.surfaceCoverView)
            pushClient = PushClient(
                glSurfaceView,
                surfaceCoverView.width, surfaceCoverView.height,
                25,
                5,
                44100,
                1
            )
            // Taps on the cover view above the preview trigger autofocus.
            findViewById<View>(R.id.surfaceCoverView)?.setOnClickListener {
                pushClient?.autoFocus()
            }
            // Set after construction; from here on startPush, stopPush and onConnectFailure arrive
            // on this activity.
            pushClient?.liveStateChangedListener = this
            performStartPushAnim(1f, 1.1f, 1f)
        }, 700L)
    }

    @SuppressLint("Recycle")
    fun performStartPushAnim(vararg values: Float) {
        // Both animation methods share animatorSet, so the previous set is cancelled first and at
        // most one runs. Alpha is reset because the living animation fades it to 0.
        animatorSet?.cancel()
        findViewById<ImageView>(R.id.startPush).alpha = 1f
        animatorSet = AnimatorSet()

        // With values (1, 1.1, 1) the button grows to 110% and back every 2000 ms, repeating
        // indefinitely.
        val scaleX = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.startPush), "scaleX", *values)
        val scaleY = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.startPush), "scaleY", *values)
        scaleX.repeatCount = ValueAnimator.INFINITE
        scaleY.repeatCount = ValueAnimator.INFINITE
        animatorSet?.duration = 2000L
        animatorSet?.interpolator = AccelerateDecelerateInterpolator()
        animatorSet?.playTogether(scaleX, scaleY)
        animatorSet?.start()
    }

    @SuppressLint("Recycle")
    private fun performLivingAnim(vararg values: Float) {
        animatorSet?.cancel()
        animatorSet = AnimatorSet()

        val scaleX = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.startPush), "scaleX", *values)
        val scaleY = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.startPush), "scaleY", *values)
        // The same values feed scale and alpha, so (1, 0) shrinks and fades the button within 800
        // ms.
        val alpha = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.startPush), "alpha", *values)
        scaleX.repeatCount = ValueAnimator.INFINITE
        scaleY.repeatCount = ValueAnimator.INFINITE
        animatorSet?.duration = 800L
        animatorSet?.interpolator = AccelerateDecelerateInterpolator()
        animatorSet?.playTogether(scaleX, scaleY, alpha)
        animatorSet?.start()
    }

    override fun onBackPressed() {
        // Back is blocked while streaming; the camera is released only when leaving.
        if (pushClient?.isLiving == true) {
            longToast("请先关闭直播！")
            return
        }
        CameraManager.releaseCamera()
        super.onBackPressed()
    }

    override fun onSurfaceChanged(width: Int, height: Int) {
        // A surface size change resumes pushing.
        pushClient?.resumePush()
    }

    override fun startPush() {
        // Posted through the handler so the view animation starts on its looper rather than the
        // caller's thread.
        handler.post {
            performLivingAnim(1f, 0f)
        }
    }

    override fun stopPush() {
        handler.post {
            performStartPushAnim(1f, 1.1f, 1f)
        }
    }

    override fun onPause() {
        super.onPause()
        // Resets the button to the pulse whenever the activity pauses, even if the push is still
        // live.
        performStartPushAnim(1f, 1.1f, 1f)
    }

    override fun pausePush() {
        pushClient?.pausePush()
    }

    private fun switchBeauty() {
        glSurfaceView?.switchBeauty()
    }

    override fun switchAudio() {
        pushClient?.switchAudio()
    }

    private fun switchDenoise() {
        pushClient?.switchDenoise()
    }

    private fun setVideoBitrateLevel(level: Int) {
        pushClient?.setVideoBitrateLevel(level)
    }

    override fun onDestroy() {
        animatorSet?.cancel()
        (glSurfaceView?.parent as? ViewGroup)?.removeView(glSurfaceView)
        glSurfaceView?.onDestroy()
        pushClient?.onDestroy()
        super.onDestroy()
    }

    override fun connect(path: String) {
        // Pass-through to the interface's default behaviour, like prepare and the texture
        // callbacks below.
        super.connect(path)
    }

    override fun onConnectFailure() {
        super.onConnectFailure()
        // Reported from the push library's thread; the toast is shown on the main thread.
        handler.post { toast("连接推流服务器失败") }
    }

    override fun prepare() {
        super.prepare()
    }

    override fun onFboTextureIdCreated(fboTextureId: Int) {
        super.onFboTextureIdCreated(fboTextureId)
    }

    override fun onSurfaceTextureCreated(textureId: Int, surfaceTexture: SurfaceTexture?) {
        super.onSurfaceTextureCreated(textureId, surfaceTexture)
    }
}
