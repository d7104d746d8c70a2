/*
 * Hosts a live video stream with an overlaid chat list, a strip of preset quick phrases and a
 * slide-in text input bar. initView loads the native player libraries, then wires the player, the
 * lists and the click handlers. If the libraries fail to load, the screen closes before any of
 * that wiring runs. A soft-keyboard listener pads the layout by the keyboard height and drives a
 * single shared ValueAnimator that moves the input bar's bottom margin. The lifecycle callbacks
 * pause, stop and restart playback, and onDestroy releases the player, the animator and the
 * keyboard listener.
 */
package com.raltevex.support.ui.live

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import com.blankj.utilcode.util.KeyboardUtils
import com.raltevex.ijkplayer.VideoPlayerListener
import com.raltevex.support.R
import com.raltevex.support.adapter.InputBarrageAdapter
import com.raltevex.support.adapter.LiveBarrageAdapter
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.dialog.LivingSuggestionGoodsDialog
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.inject.ContentView
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.HorizontalItemDividerDecoration
import kotlinx.android.synthetic.main.activity_live_player.*
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

@ContentView(R.layout.activity_live_player)
class LivePlayerActivity : BaseActivity(), View.OnTouchListener {
    /**
     * The stream address comes from the support.playUrl system property and falls back to the
     * built-in default when it is unset.
     */
    private val url = System.getProperty("support.playUrl", "rtmp://203.0.113.6:1935/live/home1")
    /**
     * Cleared when a finger touches the chat list and set again on release only if the list cannot
     * scroll further down.
     */
    private var canScrollToBottom = true
    private val adapter = LiveBarrageAdapter()
    /**
     * Interrupted in onDestroy when it is non-null.
     */
    private var thread: Thread? = null
    private val simpleBarrageList = listOf("这个多少钱", "哈哈我来了", "还有其他规格吗", "什么时候搞活动？", "物美价廉", "又来囤货了")
    /**
     * The adapter is filled with the fixed quick phrases as soon as the activity object is built.
     */
    private val inputBarrageAdapter = InputBarrageAdapter().apply {
        refresh(simpleBarrageList)
    }

    override fun initView() {
        config {
            it.darkFont = false
        }
        // Profiling begins only after the libraries load; on any failure, profiling is ended
        // best-effort and the activity finishes.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null)
            IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        } catch (e: Throwable) {
            runCatching { IjkMediaPlayer.native_profileEnd() }
            finish()
            return
        }
        // The listener starts playback once the player is prepared and restarts it from the
        // beginning on completion, so the stream loops.
        videoPlayer.setListener(SimpleVideoPlayerListener())
        videoPlayer.setVideoPath(url)
        barrageRv.adapter = adapter

        // onTouch always returns false, so the list still handles its own scrolling.
        barrageRv.setOnTouchListener(this)

        // The lazy decoration is first created here, when the activity can be used as a Context
        // for the dp conversion.
        simpleRecyclerView.addItemDecoration(simpleBarrageItemDecoration)
        simpleRecyclerView.adapter = inputBarrageAdapter

        videoPlayer.singleClick {
            KeyboardUtils.hideSoftInput(this)
        }
        goodsNavContainer.singleClick {
            LivingSuggestionGoodsDialog(this).showPopupWindow()
        }

        inputPrompt.singleClick {
            KeyboardUtils.showSoftInput(input)
        }

        sendBtn.singleClick {
            toast(input.text.toString())
        }

        // Slide the real input bar in or out together with the soft keyboard
        KeyboardUtils.registerSoftInputChangedListener(this) { height ->
            // Pads the bottom by the keyboard height (0 once it closes) so the layout above sits
            // clear of the keyboard.
            bottomFixView.layoutParams.height = height
            bottomFixView.requestLayout()
            // Opening slides the bar up from its own height below the edge: with a 120 px bar,
            // bottomMargin animates from -120 to 0 over 250 ms.
            if (height > 0) {
                realInputContainer.visibility = View.VISIBLE
                createValueAnimator(-realInputContainer.measuredHeight, 0, 250) {
                    realInputContainer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        bottomMargin = it.animatedValue as Int
                    }
                }
            } else if (height == 0) {
                createValueAnimator(0, -realInputContainer.measuredHeight, 250) {
                    realInputContainer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        bottomMargin = it.animatedValue as Int
                    }
                }
            }
        }
    }

    private var valueAnimator: ValueAnimator? = null
    /**
     * Keeps at most one animator. A running one is cancelled before its listeners are removed, so
     * its end callback still fires on the cancel. The stripped animator is then replaced by a new
     * one that starts at once.
     */
    private fun createValueAnimator(
        start: Int,
        end: Int,
        duration: Long,
        endCallback: () -> Unit = {},
        updateCallback: (ValueAnimator) -> Unit
    ) {
        if (valueAnimator != null && valueAnimator!!.isRunning) {
            valueAnimator?.cancel()
        }
        valueAnimator?.removeAllListeners()
        valueAnimator?.removeAllUpdateListeners()
        valueAnimator = ValueAnimator.ofInt(start, end).apply {
            this.addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        endCallback()
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }
                }
            )
            addUpdateListener { animator ->
                updateCallback(animator)
            }
            this.duration = duration
            this.start()
        }
    }

    /**
     * Releases the player, stops the animator and detaches its listeners before the superclass
     * teardown.
     */
    override fun onDestroy() {
        videoPlayer.release()
        thread?.interrupt()
        valueAnimator?.cancel()
        valueAnimator?.removeAllUpdateListeners()
        valueAnimator?.removeAllListeners()
        valueAnimator = null
        // Wrapped in runCatching so a failure in the native call does not break teardown.
        runCatching { IjkMediaPlayer.native_profileEnd() }
        KeyboardUtils.unregisterSoftInputChangedListener(window)
        super.onDestroy()
    }

    /**
     * Fires on touches to the chat list and only records whether the user is holding it away from
     * the bottom.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            canScrollToBottom = false
        } else if (event?.action == MotionEvent.ACTION_UP) {
            if (!barrageRv.canScrollVertically(1)) {
                canScrollToBottom = true
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()

        videoPlayer.pause()

    }

    /**
     * Playback is stopped in onStop, and onRestart starts it again when the activity returns to
     * the foreground.
     */
    override fun onRestart() {
        super.onRestart()
        videoPlayer.start()
    }

    override fun onStop() {
        super.onStop()
        videoPlayer.stop()
    }

    class SimpleVideoPlayerListener : VideoPlayerListener() {
        override fun onCompletion(mp: IMediaPlayer?) {
            mp?.seekTo(0)
            mp?.start()
        }

        override fun onPrepared(mp: IMediaPlayer?) {
            mp?.start()
        }

        override fun onBufferingUpdate(p0: IMediaPlayer?, p1: Int) {
        }

        /**
         * Returns false, so the error is not reported as handled here.
         */
        override fun onError(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
            return false
        }

        override fun onInfo(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
            return false
        }

        override fun onSeekComplete(p0: IMediaPlayer?) {
        }

        override fun onVideoSizeChanged(p0: IMediaPlayer?, p1: Int, p2: Int, p3: Int, p4: Int) {
        }
    }

    /**
     * Converts 12, 20 and 12 dp to pixels for this activity's screen density.
     */
    private val simpleBarrageItemDecoration: HorizontalItemDividerDecoration by lazy {
        HorizontalItemDividerDecoration(
            DimenUtils.dip2px(this@LivePlayerActivity, 12f),
            DimenUtils.dip2px(this@LivePlayerActivity, 20f),
            DimenUtils.dip2px(this@LivePlayerActivity, 12f)
        )
    }
}
