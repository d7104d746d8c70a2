/*
 * Bridges to the native push library, which is loaded once with the class. It exposes encoder
 * setup, frame writing and connection control as external calls. The native side reports
 * connection results back through the two private callbacks.
 */
package com.raltevex.live.library.natives

import android.util.Log

class NativePushClient(
    var liveStateChangedListener: LiveStateChangedListener? = null
) {

    companion object {
        private const val TAG = "NativePushClient"

        init {
            System.loadLibrary("native-lib")
        }
    }

    var connected = false
        private set

    external fun connect(url: String = "rtmp://192.168.3.6:1935/live/home1")

    external fun prepare()

    external fun setVideoEncoderArgs(width: Int, height: Int, fps: Int, bitrate: Int)

    external fun writeVideoFrame(data: ByteArray)

    external fun setAudioEncoderArgs(sampleRateInHz: Int, channels: Int)

    external fun getInputSample() : Int

    external fun writeAudioFrame(data: ByteArray)

    external fun stop()

    // 由native层回调

    private fun onConnectFailure(msg: String) {
        Log.e(TAG, "onConnectFailure: $msg")
        connected = false
        liveStateChangedListener?.onConnectFailure()
    }

    /**
     * Called from native code when the connection succeeds. It marks the client connected and then
     * tells the listener to start pushing, which in PushClient builds or restarts the capture
     * collectors.
     */
    private fun onConnected() {
        connected = true
        liveStateChangedListener?.startPush()
    }
}
