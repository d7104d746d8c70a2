/*
 * Shows video from one IjkMediaPlayer at a time on a SurfaceView that fills the layout.
 * setVideoPath and the surface callback share mediaPlayer and surfaceHolder, so the display
 * reaches the player whichever of the two comes last. The listener is bound to each new player,
 * whether it was set before or after the path.
 */
package com.raltevex.ijkplayer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Plays a stream on a SurfaceView through an IjkMediaPlayer. setVideoPath opens a new player for
 * the path and prepares it; the listener decides when playback starts.
 */
class VideoPlayerIJK @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var mediaPlayer: IjkMediaPlayer? = null
    private var listener: VideoPlayerListener? = null
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; setVideoPath reads it to attach a
     * surface that already exists.
     */
    private var surfaceHolder: SurfaceHolder? = null

    init {
        val surfaceView = SurfaceView(context)
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceHolder = holder
                mediaPlayer?.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surfaceHolder = null
                // Detaching here keeps the player from drawing to a surface that is gone; the next
                // surfaceCreated attaches the new one.
                mediaPlayer?.setDisplay(null)
            }
        })
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    fun setListener(listener: VideoPlayerListener) {
        this.listener = listener
        mediaPlayer?.let { bindListener(it) }
    }

    fun setVideoPath(path: String) {
        // Frees the previous player first, so calling setVideoPath again replaces playback rather
        // than running two players.
        release()
        mediaPlayer = IjkMediaPlayer().also {
            bindListener(it)
            it.setDataSource(path)
            surfaceHolder?.let { holder -> it.setDisplay(holder) }
            // Returns at once and start is not called here, so playback waits for the prepared
            // callback or a later start().
            it.prepareAsync()
        }
    }

    private fun bindListener(player: IjkMediaPlayer) {
        player.setOnPreparedListener(listener)
        player.setOnCompletionListener(listener)
        player.setOnBufferingUpdateListener(listener)
        player.setOnSeekCompleteListener(listener)
        player.setOnVideoSizeChangedListener(listener)
        player.setOnErrorListener(listener)
        player.setOnInfoListener(listener)
    }

    fun start() {
        mediaPlayer?.start()
    }

    fun pause() {
        mediaPlayer?.pause()
    }

    fun stop() {
        mediaPlayer?.stop()
    }

    fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
