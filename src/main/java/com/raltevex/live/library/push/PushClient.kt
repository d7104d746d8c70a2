/*
 * Coordinates a live push session and owns the native client, passing connect requests to it. When
 * the native side reports a connection, it builds two collectors: a video collector that renders
 * the camera's FBO texture on a shared EGL context, and an audio collector. Both send encoder
 * arguments and frames back through this class into native code. Listener events are forwarded to
 * an outer listener. Bitrate changes rebuild the video collector after a delay, and onDestroy
 * drops pending posts, references and collectors before stopping the native push.
 */
package com.raltevex.live.library.push

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.raltevex.live.library.camera.CameraEglSurfaceView
import com.raltevex.live.library.camera.CameraManager
import com.raltevex.live.library.collector.AudioCollector
import com.raltevex.live.library.collector.OnCollectorDataChangeListener
import com.raltevex.live.library.collector.PushRenderer
import com.raltevex.live.library.collector.VideoCollector
import com.raltevex.live.library.egl.IEglSurface
import com.raltevex.live.library.natives.LiveStateChangedListener
import com.raltevex.live.library.natives.NativePushClient

/**
 * 描述: 推流Client
 */
class PushClient(
    private var surfaceView: CameraEglSurfaceView? = null,
    private var width: Int = 880,
    private var height: Int = 1920,
    private var fps: Int = 35,
    var bitrateLevel: Int = 5,
    var sampleRateInHz: Int = 44100,
    var channels: Int = 2
) : OnCollectorDataChangeListener, LiveStateChangedListener {

    private var videoCollector: VideoCollector? = null
    private var audioCollector: AudioCollector? = null
    /**
     * Passes itself as the listener, so native connect results arrive at onConnectFailure and
     * startPush here.
     */
    private val nativePushClient = NativePushClient(this)
    private var context: Context? = null
    private var bitrate: Int = 960000

    private var baseBitrate: Int = 960000

    private val handler : Handler = Handler(Looper.getMainLooper())

    private val resumeRunnable = Runnable { resumePush() }

    var isLiving = false

    var liveStateChangedListener: LiveStateChangedListener? = null

    /**
     * Halves the requested size, then caps it at 720x1280. With the defaults, 880x1920 becomes
     * 440x960, baseBitrate is 440*960*3/2 = 633600, and the bitrate at level 5 is 3168000.
     */
    init {
        context = surfaceView?.context
        width /= 2
        height /= 2
        width = if (width > 720) 720 else width
        height = if (height > 1280) 1280 else height
        baseBitrate = width * height * 3 / 2
        bitrate = baseBitrate * bitrateLevel
        // Native preparation runs during construction, before any connect call.
        nativePushClient.prepare()
    }

    override fun onAudioDataChange(data: ByteArray, length: Int) {
        nativePushClient.writeAudioFrame(data)
    }

    override fun onAudioArgsChange(sampleRateInHz: Int, channels: Int) {
        nativePushClient.setAudioEncoderArgs(sampleRateInHz, channels)
    }

    override fun getAudioInputSample(): Int {
        return nativePushClient.getInputSample()
    }

    override fun onVideoDataChange(data: ByteArray, length: Int) {
        nativePushClient.writeVideoFrame(data)
    }

    override fun onVideoArgsChange(
        width: Int,
        height: Int,
        fps: Int,
        bitrate: Int
    ) {
        nativePushClient.setVideoEncoderArgs(width, height, fps, bitrate)
    }

    override fun connect(path: String) {
        nativePushClient.connect(path)
    }

    /**
     * Stops the native client after a failed connection, before notifying the outer listener.
     */
    override fun onConnectFailure() {
        super.onConnectFailure()
        nativePushClient.stop()
        liveStateChangedListener?.onConnectFailure()
    }

    /**
     * The first call creates the collectors, and later calls only restart the existing ones. The
     * outer listener is told before any collector starts.
     */
    override fun startPush() {
        isLiving = true
        liveStateChangedListener?.startPush()
        if (videoCollector == null) {
            // Collectors are built on the main looper, whatever thread calls startPush. This needs
            // surfaceView and context to be non-null, so onDestroy removes the pending post.
            handler.post {
                videoCollector = VideoCollector(width, height, fps, bitrate, this@PushClient)

                videoCollector?.renderer =
                        PushRenderer(context!!, width, height).apply {
                            fboTextureId = surfaceView!!.fboTextureId
                        }
                videoCollector?.renderMode = IEglSurface.RendererMode.RENDERMODE_CONTINUOUSLY
                // The camera view's EGL context is shared, so the texture id copied into
                // PushRenderer refers to the same texture.
                videoCollector?.eglContext = surfaceView!!.eglContext
                videoCollector?.prepare()
                videoCollector?.startPush()
                audioCollector = AudioCollector(sampleRateInHz, channels, this@PushClient)
                audioCollector?.prepare()
                audioCollector?.startPush()
            }
        } else {
            videoCollector?.startPush()
            audioCollector?.startPush()
        }
    }

    /**
     * Stops capture first, then the native side, and clears isLiving last.
     */
    override fun stopPush() {
        videoCollector?.stopPush()
        audioCollector?.stopPush()
        nativePushClient.stop()
        liveStateChangedListener?.stopPush()
        isLiving = false
    }

    /**
     * Only the collectors pause; the native connection and isLiving stay unchanged.
     */
    override fun pausePush() {
        videoCollector?.pausePush()
        audioCollector?.pausePush()
    }

    /**
     * Rebuilds the video collector with the current bitrate instead of adjusting it in place. It
     * does nothing if push never started, and the audio collector keeps running.
     */
    fun resumePush() {
        if (videoCollector != null) {
            videoCollector?.stopPush()
            videoCollector = VideoCollector(width, height, fps, bitrate, this)

            videoCollector?.renderer =
                    PushRenderer(context!!, width, height).apply {
                        fboTextureId = surfaceView!!.fboTextureId
                    }
            videoCollector?.renderMode = IEglSurface.RendererMode.RENDERMODE_CONTINUOUSLY
            videoCollector?.eglContext = surfaceView!!.eglContext
            videoCollector?.prepare()
            videoCollector?.startPush()
        }
    }

    override fun switchAudio() {
        audioCollector?.switchAudio()
    }

    fun switchDenoise() {
        audioCollector?.switchDenoise()
    }

    fun setVideoBitrateLevel(level: Int) {
        // The new bitrate is a multiple of baseBitrate; at 440x960, level 3 gives 1900800.
        bitrate = baseBitrate * level
        // Any pending bitrate rebuild on this handler is dropped, so rapid level changes rebuild the
        // collector once, 1 s after the last change.
        handler.removeCallbacks(resumeRunnable)
        handler.postDelayed(resumeRunnable, 1000)
    }

    fun switchCamera() {
        surfaceView?.switchCamera()
    }

    override fun onDestroy() {
        // Clearing the handler first also drops a queued bitrate rebuild, which would otherwise
        // dereference the nulled surfaceView.
        handler.removeCallbacksAndMessages(null)
        surfaceView = null
        context = null
        liveStateChangedListener = null
        videoCollector?.onDestroy()
        videoCollector = null
        audioCollector?.onDestroy()
        audioCollector = null
        nativePushClient.stop()
    }

    fun autoFocus() {
        CameraManager.autoFocus()
    }
}
