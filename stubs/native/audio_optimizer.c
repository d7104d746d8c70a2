/*
 * Stand-in for the live library's libaudio_optimizer.so (the JNI side of
 * com.raltevex.live.library.collector.AudioCollector), built for the host JVM. There is no noise suppression here:
 * initAudioOptimizerArgs keeps the frame size, sample rate and mode, audioOptimize leaves the 16-bit PCM as it is,
 * and audioOptimizerDestroy forgets the settings.
 */
#include <jni.h>

static int frame_size, sample_rate, mode;

JNIEXPORT void JNICALL
Java_com_raltevex_live_library_collector_AudioCollector_initAudioOptimizerArgs(JNIEnv *env, jobject thiz,
                                                                              jint frame, jint rate, jint m) {
    frame_size = frame;
    sample_rate = rate;
    mode = m;
}

JNIEXPORT void JNICALL
Java_com_raltevex_live_library_collector_AudioCollector_audioOptimize(JNIEnv *env, jobject thiz, jbyteArray data) {
}

JNIEXPORT void JNICALL
Java_com_raltevex_live_library_collector_AudioCollector_audioOptimizerDestroy(JNIEnv *env, jobject thiz) {
    frame_size = 0;
    sample_rate = 0;
    mode = 0;
}
