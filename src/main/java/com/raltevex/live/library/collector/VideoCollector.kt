/*
 * Takes frames drawn into an ImageReader surface, copies their RGBA rows into tightly packed
 * arrays, queues them, and on a second thread converts each one to I420 through native code before
 * handing it to the listener. prepare must run first: it reports the video arguments, creates the
 * reader and its surface, and starts the handler thread that receives image callbacks. startPush
 * then starts the EGL thread, which is given this object as its IEglSurface, and the consumer
 * thread. originalImageQueue is the only data passed between the callback thread and the consumer
 * thread. The paused and pushing flags decide whether frames are kept.
 */
package com.raltevex.live.library.collector

import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.raltevex.live.library.egl.EglThread
import com.raltevex.live.library.egl.IEglSurface
import com.raltevex.live.library.natives.LiveStateChangedListener
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import javax.microedition.khronos.egl.EGLContext

class VideoCollector(
    override var sWidth: Int = 720,
    override var sHeight: Int = 1080,
    var fps: Int = 30,
    var bitrate: Int = 960000,
    private val listener: OnCollectorDataChangeListener
) : LiveStateChangedListener, IEglSurface<PushRenderer>, ImageReader.OnImageAvailableListener {

    private var eglThread: EglThread? = null
    private var imageHandler: Handler? = null
    private var imageReader: ImageReader? = null

    override var surface: Surface? = null
    override var eglContext: EGLContext? = null

    override var renderer: PushRenderer? = null
    override var renderMode: Int = 0

    /**
     * Output buffer for rgbaToI420, sized at 1.5 bytes per pixel from the constructor size (720 x
     * 1080 gives 1,166,400 bytes); the consumer thread reuses it for every frame, so each frame
     * overwrites the last.
     */
    private var destImage: ByteArray = ByteArray(sWidth * sHeight * 3/2)

    private var imageQueueThread: ImageQueueThread? = null

    /**
     * Filled by the image callback thread and drained by ImageQueueThread; onImageAvailable trims
     * it before each offer, so it never holds more than five frames and offer never finds it full.
     */
    private var originalImageQueue = ArrayBlockingQueue<ByteArray>(6)

    private var paused: Boolean = false
    private var pushing: Boolean = false

    private val handlerThread = HandlerThread("VideoCollectorHandlerThread")

    companion object {

        private const val TAG = "VideoCollector"

        init {
            // A companion init block runs when the class is initialized, so the native library is
            // loaded before any instance can call rgbaToI420.
            System.loadLibrary("yuv_transformer")
        }

        // PixelFormat.RGBA_8888
        private const val IMAGE_FORMAT = 1
        private const val MAX_IMAGES = 8
    }

    override fun prepare() {
        listener.onVideoArgsChange(width = sWidth, height = sHeight, fps = fps, bitrate = bitrate)
        imageReader = ImageReader.newInstance(sWidth, sHeight, IMAGE_FORMAT, MAX_IMAGES)
        surface = imageReader?.surface
        // handler thread
        handlerThread.start()
        // Image callbacks are posted to this looper, so onImageAvailable runs off the caller's
        // thread. Since a Thread can only be started once, prepare can only run once per instance.
        imageHandler = Handler(handlerThread.looper)
        imageReader?.setOnImageAvailableListener(this, imageHandler)
    }

    override fun startPush() {
        // A start ends a pause, as it restarts the audio collector.
        paused = false
        // A repeated start only clears the pause, so calling it after pausePush resumes without
        // creating a second set of threads.
        if (pushing)
            return
        pushing = true
        eglThread = EglThread(this)
        eglThread?.isCreate = true
        eglThread?.isChange = true
        eglThread?.start()
        imageQueueThread = ImageQueueThread(pushing)
        imageQueueThread?.start()
    }

    override fun stopPush() {
        // The callback is detached first so no new frames are queued while the threads are shut
        // down.
        imageReader?.setOnImageAvailableListener(null, imageHandler)
        pushing = false
        eglThread?.onDestroy()
        eglThread = null
        originalImageQueue.clear()
        imageQueueThread?.pushing = false
        imageQueueThread = null

        handlerThread.quitSafely()
    }

    override fun pausePush() {
        paused = true
        originalImageQueue.clear()
    }

    override fun onDestroy() {
        pushing = false
        eglThread?.isExit = true
        eglThread?.onDestroy()
        eglThread = null
        imageQueueThread?.pushing = false
        imageQueueThread = null
        originalImageQueue.clear()
        handlerThread.quitSafely()
        imageReader?.setOnImageAvailableListener(null, imageHandler)
        imageReader?.close()
        imageReader = null
        surface = null
    }

    override fun onImageAvailable(reader: ImageReader?) {
        // drain every pending image, copying its rows without the stride padding
        while (true) {
            // acquireNextImage returns null once no images are pending, which ends the drain loop.
            val image = reader?.acquireNextImage() ?: return
            // While paused, each image is closed unread, so no frame is queued or pushed.
            if (paused) {
                image.close()
                continue
            }
            val planes = image.planes
            val pixelStride = planes[0].pixelStride
            val rowStride = planes[0].rowStride
            // For example, at 720 pixels wide with 4 bytes per pixel, rowLength is 2880; with a
            // rowStride of 2944, each pass copies 2880 bytes and then moves the buffer to the next
            // row start, skipping 64 padding bytes. The position is capped at limit for the last
            // row.
            val rowLength = pixelStride * sWidth
            val rowPadding = rowStride - rowLength
            val bytes = ByteArray(sWidth * sHeight * 4)
            val buffer = planes[0].buffer
            var pos = 0
            if (rowPadding == 0) {
                buffer.get(bytes, 0, buffer.capacity())
            } else {
                var i = 0
                while (i < buffer.capacity()) {
                    buffer.get(bytes, pos, rowLength)
                    pos += rowLength
                    buffer.position(minOf(i + rowStride, buffer.limit()))
                    i += rowStride
                }
            }
            // When the consumer falls behind, the oldest frame is dropped so the newest one is
            // kept.
            if (originalImageQueue.size > 4) {
                originalImageQueue.poll()
            }
            originalImageQueue.offer(bytes)
            // close
            image.close()
        }
    }

    inner class ImageQueueThread(var pushing: Boolean) : Thread() {
        override fun run() {
            super.run()
            while (pushing) {
                // The 40 ms timeout lets the loop check pushing again even when no frames arrive.
                originalImageQueue.poll(40, TimeUnit.MILLISECONDS)?.let {
                    rgbaToI420(it, sWidth, sHeight, destImage, true)
                    listener.onVideoDataChange(destImage, destImage.size)
                }
            }
        }
    }

    external fun nv21ToI420(src: ByteArray, w: Int, h: Int, dest: ByteArray, isBack: Boolean)

    external fun rgbaToI420(src: ByteArray, w: Int, h: Int, dest: ByteArray, isBack: Boolean)
}
