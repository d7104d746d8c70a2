/*
 * Stand-in for the live library's libyuv_transformer.so (the JNI side of
 * com.raltevex.live.library.collector.VideoCollector.rgbaToI420), built for the host JVM: converts a w x h RGBA
 * frame to planar I420 (Y plane, then U and V at half width and height) with the BT.601 limited-range formulas,
 * each chroma sample from the average of its 2 x 2 block. isBack false mirrors the image left to right (a front
 * camera's view); the code passes true.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static uint8_t clamp(int v) {
    return (uint8_t) (v < 0 ? 0 : v > 255 ? 255 : v);
}

static void convert(const uint8_t *src, int w, int h, uint8_t *dst, int mirror) {
    uint8_t *y_plane = dst;
    uint8_t *u_plane = dst + (size_t) w * h;
    uint8_t *v_plane = u_plane + (size_t) (w / 2) * (h / 2);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            const uint8_t *p = src + ((size_t) y * w + (mirror ? w - 1 - x : x)) * 4;
            y_plane[(size_t) y * w + x] = clamp(((66 * p[0] + 129 * p[1] + 25 * p[2] + 128) >> 8) + 16);
        }
    }
    for (int y = 0; y < h / 2; y++) {
        for (int x = 0; x < w / 2; x++) {
            int r = 0, g = 0, b = 0;
            for (int dy = 0; dy < 2; dy++) {
                for (int dx = 0; dx < 2; dx++) {
                    int sx = 2 * x + dx;
                    const uint8_t *p = src + ((size_t) (2 * y + dy) * w + (mirror ? w - 1 - sx : sx)) * 4;
                    r += p[0];
                    g += p[1];
                    b += p[2];
                }
            }
            r /= 4;
            g /= 4;
            b /= 4;
            u_plane[(size_t) y * (w / 2) + x] = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            v_plane[(size_t) y * (w / 2) + x] = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
        }
    }
}

JNIEXPORT void JNICALL
Java_com_raltevex_live_library_collector_VideoCollector_rgbaToI420(JNIEnv *env, jobject thiz, jbyteArray src, jint w,
                                                                  jint h, jbyteArray dest, jboolean is_back) {
    if (src == NULL || dest == NULL || w <= 0 || h <= 0) return;
    jlong need_src = (jlong) w * h * 4;
    jlong need_dest = (jlong) w * h + 2L * (w / 2) * (h / 2);
    if ((*env)->GetArrayLength(env, src) < need_src || (*env)->GetArrayLength(env, dest) < need_dest) {
        jclass e = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        if (e) (*env)->ThrowNew(env, e, "rgbaToI420: array smaller than the frame");
        return;
    }
    jbyte *in = (*env)->GetPrimitiveArrayCritical(env, src, NULL);
    jbyte *out = in ? (*env)->GetPrimitiveArrayCritical(env, dest, NULL) : NULL;
    if (in && out) convert((const uint8_t *) in, w, h, (uint8_t *) out, !is_back);
    if (out) (*env)->ReleasePrimitiveArrayCritical(env, dest, out, 0);
    if (in) (*env)->ReleasePrimitiveArrayCritical(env, src, in, JNI_ABORT);
}
