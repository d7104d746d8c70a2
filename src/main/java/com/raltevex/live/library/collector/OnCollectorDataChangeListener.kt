/*
 * Callbacks through which collectors report stream parameters and raw data chunks, and ask how
 * many samples one audio chunk covers.
 */
package com.raltevex.live.library.collector

interface OnCollectorDataChangeListener {

    fun onVideoDataChange(data: ByteArray, length: Int)

    fun onVideoArgsChange(width: Int, height: Int, fps: Int, bitrate: Int)

    fun onAudioDataChange(data: ByteArray, length: Int)

    fun onAudioArgsChange(sampleRateInHz: Int, channels: Int)

    fun getAudioInputSample(): Int
}
