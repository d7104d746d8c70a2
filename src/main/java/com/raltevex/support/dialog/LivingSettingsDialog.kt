/*
 * Popup window with four toggles and a bitrate seek bar, each forwarding its change to a function
 * passed in by the caller. onCreateContentView inflates the layout and wires the close button and
 * a touch filter. The change listeners are attached in the before-show callback registered in
 * init. Showing and dismissing slide the content vertically by the popup's height over 300 ms.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.raltevex.support.R
import com.raltevex.support.ext.singleClick
import kotlinx.android.synthetic.main.dialog_living_settings.view.*
import razerdp.basepopup.BasePopupWindow

/**
 * Each switch callback gets no argument, so the caller must keep its own on/off state for pause,
 * beauty, audio and denoise.
 */
class LivingSettingsDialog(context: Context,
                           val switchPause: () -> Unit,
                           val switchBeauty: () -> Unit,
                           val switchAudio: () -> Unit,
                           val switchDenoise: () -> Unit,
                           val setVideoBitrateLevel: (Int) -> Unit) : BasePopupWindow(context, -1, -2) {

    /**
     * One rectangle is reused for every touch event, so hit-testing allocates nothing per event.
     */
    private val seekBarBounds = Rect()

    init {
        // The listeners are set again each time the popup is about to show; setting a listener
        // replaces the previous one, so they never stack.
        setOnBeforeShowCallback(object : OnBeforeShowCallback {
            override fun onBeforeShow(contentView: View, anchorView: View?, animate: Boolean): Boolean {
                // The checked value is ignored: every change in either direction calls the same
                // callback.
                contentView.pauseSwitch.setOnCheckedChangeListener { _, _ ->
                    switchPause()
                }
                contentView.beautySwitch.setOnCheckedChangeListener { _, _ ->
                    switchBeauty()
                }
                contentView.audioSwitch.setOnCheckedChangeListener { _, _ ->
                    switchAudio()
                }
                contentView.denoiseSwitch.setOnCheckedChangeListener { _, _ ->
                    switchDenoise()
                }
                contentView.bitrateSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // The progress is forwarded on every change without checking fromUser, so
                        // setting the progress in code also calls the callback. A drag from 0 to 3
                        // can report 1, 2 and 3 in turn.
                        setVideoBitrateLevel(progress)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }
                })
                return true
            }
        })
    }

    override fun onCreateShowAnimator(): Animator? {
        // The content starts one popup height below its resting place and slides up. For example,
        // with a height of 400 px, translationY goes from 400 to 0.
        return ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, height * 1.0f, 0.0f)
                .setDuration(300)
    }

    override fun onCreateDismissAnimator(): Animator? {
        // This mirrors the show animation, sliding the content down by its own height.
        return ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, 0.0f, height * 1.0f)
                .setDuration(300)
    }

    override fun onCreateContentView(): View {
        val contentView = createPopupById(R.layout.dialog_living_settings)
        contentView.closeBtn.singleClick {
            dismiss()
        }
        contentView.setOnTouchListener(object : View.OnTouchListener {
            // Consume every touch that falls outside the bitrate seek bar
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // getHitRect fills the rectangle in the seek bar's parent coordinates. The touch
                // point is in the coordinates of the view that receives it.
                view.bitrateSeekBar.getHitRect(seekBarBounds)
                // Returning false for a point inside the rectangle leaves that event unconsumed by
                // this listener.
                return !seekBarBounds.contains(event.x.toInt(), event.y.toInt())
            }
        })
        return contentView
    }
}
