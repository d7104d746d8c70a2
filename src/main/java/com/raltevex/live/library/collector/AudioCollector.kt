/*
 * Records 16-bit PCM from the voice-communication source on a background thread and passes each
 * chunk to the listener, zeroed when muted or run through native noise processing. prepare reports
 * the audio arguments, sizes the chunk and builds the recorder; startPush launches a CollectThread
 * that loops while isPushing holds; onDestroy clears the flag, waits for the thread and releases
 * the recorder.
 */
package com.raltevex.live.library.collector

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.raltevex.live.library.natives.LiveStateChangedListener
import kotlin.math.min

class AudioCollector(
    var sampleRateInHz: Int,
    var channelCount: Int,
    var listener: OnCollectorDataChangeListener
) : LiveStateChangedListener {

    companion object {
        /**
         * Loads the native library when the class is initialized, before any external method can
         * run.
         */
        init {
            System.loadLibrary("audio_optimizer")
        }
    }

    private var audioRecord: AudioRecord? = null
    private var channelConfig = AudioFormat.CHANNEL_IN_MONO
    /**
     * A count of 1 selects mono; any other value, including 0, selects stereo.
     */
    private val recordChannelConfig: Int
        get() = if (channelCount == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
    private var audioFormat = AudioFormat.ENCODING_PCM_16BIT
    private var bufferSize = 0
    private var isPushing = false
    private var audioSwitch = true
    private var denoise = true
    private var collectThread: CollectThread? = null

    override fun connect(path: String) {
        super.connect(path)
    }

    override fun onConnectFailure() {
        super.onConnectFailure()
    }


    override fun prepare() {
        listener.onAudioArgsChange(sampleRateInHz, channelCount)
        // ENCODING_PCM_16BIT is 2, so the sample count becomes bytes: 1024 samples give 2048, and
        // with a platform minimum of 3584 the chunk is 2048 bytes.
        val minBufferSize =
            AudioRecord.getMinBufferSize(sampleRateInHz, recordChannelConfig, audioFormat)

        // The chunk read each time may be smaller than the recorder's own buffer, which must not be
        // below the platform minimum.
        bufferSize = min(minBufferSize, listener.getAudioInputSample() * audioFormat)
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            sampleRateInHz,
            recordChannelConfig,
            audioFormat,
            minBufferSize
        )
    }

    override fun startPush() {
        if (isPushing) {
            return
        }
        isPushing = true
        audioSwitch = true
        // The thread sizes its array from bufferSize when built, so prepare must run before the
        // first startPush.
        collectThread = CollectThread()
        collectThread?.start()
    }

    override fun stopPush() {
        // Only the flag is cleared; the thread ends after its current read without being joined.
        isPushing = false
        collectThread = null
    }

    override fun pausePush() {
        isPushing = false
    }

    override fun switchAudio() {
        super.switchAudio()
        audioSwitch = !audioSwitch
    }

    fun switchDenoise() {
        denoise = !denoise
    }

    override fun onDestroy() {
        isPushing = false
        // The recorder is released only once the thread has left its read and stopped it.
        collectThread?.join()
        collectThread = null
        audioRecord?.release()
    }

    private external fun audioOptimize(data: ByteArray)

    private external fun audioOptimizerDestroy()

    private external fun initAudioOptimizerArgs(frameSize: Int, sampleRateInHz: Int, mode: Int)


    inner class CollectThread : Thread("CollectThread") {

        val data = ByteArray(bufferSize)

        override fun run() {
            try {
                initAudioOptimizerArgs(bufferSize, sampleRateInHz, 1)
                audioRecord?.startRecording()
                while (isPushing) {
                    // read returns a byte count or a negative error code; errors are skipped and
                    // the loop continues.
                    val read = audioRecord?.read(data, 0, data.size) ?: 0
                    if (read > 0) {
                        if (!audioSwitch) {
                            // 静音：用 0 填充整个缓冲区
                            for (i in data.indices) {
                                data[i] = 0
                            }
                        } else if (denoise) {
                            audioOptimize(data)
                        }
                        // The same array is refilled on the next pass, so a listener that keeps
                        // the data must copy it; length is the number of bytes actually read.
                        listener?.onAudioDataChange(data, read)
                    }
                }
                // Reached only once the flag clears; a throw anywhere ends the thread without
                // these calls.
                audioOptimizerDestroy()
                audioRecord?.stop()
            } catch (t: Throwable) {

            }
        }
    }
}
