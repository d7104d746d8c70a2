/*
 * Stand-in for the live library's native push client, libnative-lib.so (the JNI side of
 * com.raltevex.live.library.natives.NativePushClient), built for the host JVM. There is no H.264/AAC encoder or
 * RTMP here: connect(url) opens a plain TCP connection to the url's host and port (default 1935) on its own thread
 * and calls back the object's onConnected() or onConnectFailure(String). While connected, the raw frames written
 * are sent to that socket as they are, without waiting (what its buffer can't take at once is dropped); otherwise
 * they are dropped. getInputSample() gives 1024 samples per audio frame. stop() closes the connection and
 * may be called any number of times, before or after connect.
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define SAMPLES_PER_FRAME 1024
#define DEFAULT_PORT "1935"
#define CONNECT_TIMEOUT_S 10

static JavaVM *jvm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int sock = -1;
/* Bumped by stop() and by each connect(), so a connect thread that lost the race drops its socket. */
static unsigned long generation;
static long video_frames, audio_frames;
static int video_width, video_height, video_fps, video_bitrate, audio_rate, audio_channels;

struct connect_job {
    jobject client;
    unsigned long generation;
    char host[256];
    char port[16];
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    return JNI_VERSION_1_6;
}

/* scheme://host[:port][/path]; host may be [ipv6]. Returns 0 on success. */
static int parse_url(const char *url, char *host, size_t host_size, char *port, size_t port_size) {
    const char *p = strstr(url, "://");
    p = p ? p + 3 : url;
    const char *host_end;
    const char *after;
    if (*p == '[') {
        p++;
        host_end = strchr(p, ']');
        if (!host_end) return -1;
        after = host_end + 1;
    } else {
        host_end = p + strcspn(p, ":/?");
        after = host_end;
    }
    size_t len = (size_t) (host_end - p);
    if (len == 0 || len >= host_size) return -1;
    memcpy(host, p, len);
    host[len] = 0;
    if (*after == ':') {
        after++;
        size_t plen = strspn(after, "0123456789");
        if (plen == 0 || plen >= port_size) return -1;
        memcpy(port, after, plen);
        port[plen] = 0;
    } else {
        snprintf(port, port_size, "%s", DEFAULT_PORT);
    }
    return 0;
}

static void call_back(JNIEnv *env, jobject client, const char *failure) {
    jclass cls = (*env)->GetObjectClass(env, client);
    if (failure == NULL) {
        jmethodID m = (*env)->GetMethodID(env, cls, "onConnected", "()V");
        if (m) (*env)->CallVoidMethod(env, client, m);
    } else {
        jmethodID m = (*env)->GetMethodID(env, cls, "onConnectFailure", "(Ljava/lang/String;)V");
        if (m) {
            jstring msg = (*env)->NewStringUTF(env, failure);
            (*env)->CallVoidMethod(env, client, m, msg);
            (*env)->DeleteLocalRef(env, msg);
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

static int open_socket(const char *host, const char *port, char *error, size_t error_size) {
    struct addrinfo hints, *result, *ai;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    int rc = getaddrinfo(host, port, &hints, &result);
    if (rc != 0) {
        snprintf(error, error_size, "cannot resolve %s: %s", host, gai_strerror(rc));
        return -1;
    }
    int fd = -1;
    int last_errno = 0;
    for (ai = result; ai; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) {
            last_errno = errno;
            continue;
        }
        /* on Linux the send timeout also bounds connect() */
        struct timeval timeout = {CONNECT_TIMEOUT_S, 0};
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof timeout);
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        last_errno = errno;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(result);
    if (fd < 0) {
        snprintf(error, error_size, "cannot connect to %s:%s: %s", host, port, strerror(last_errno));
    }
    return fd;
}

static void *connect_thread(void *arg) {
    struct connect_job *job = arg;
    char error[512] = {0};
    int fd = open_socket(job->host, job->port, error, sizeof error);
    int current;
    pthread_mutex_lock(&lock);
    current = job->generation == generation;
    if (current && fd >= 0) {
        if (sock >= 0) close(sock);
        sock = fd;
    } else if (fd >= 0) {
        close(fd);
    }
    pthread_mutex_unlock(&lock);

    JNIEnv *env;
    if ((*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL) == JNI_OK) {
        if (current) call_back(env, job->client, fd >= 0 ? NULL : error);
        (*env)->DeleteGlobalRef(env, job->client);
        (*jvm)->DetachCurrentThread(jvm);
    }
    free(job);
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_raltevex_live_library_natives_NativePushClient_connect(JNIEnv *env, jobject thiz, jstring jurl) {
    if (jurl == NULL) {
        call_back(env, thiz, "no url");
        return;
    }
    const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
    struct connect_job *job = calloc(1, sizeof *job);
    int bad = job == NULL || parse_url(url, job->host, sizeof job->host, job->port, sizeof job->port) != 0;
    char message[600];
    if (bad) snprintf(message, sizeof message, "bad url: %s", url);
    (*env)->ReleaseStringUTFChars(env, jurl, url);
    if (bad) {
        free(job);
        call_back(env, thiz, message);
        return;
    }
    job->client = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_lock(&lock);
    job->generation = ++generation;
    pthread_mutex_unlock(&lock);
    pthread_t thread;
    if (pthread_create(&thread, NULL, connect_thread, job) != 0) {
        (*env)->DeleteGlobalRef(env, job->client);
        free(job);
        call_back(env, thiz, "cannot start the connect thread");
        return;
    }
    pthread_detach(thread);
}

JNIEXPORT void JNICALL
Java_com_raltevex_live_library_natives_NativePushClient_prepare(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    video_frames = 0;
    audio_frames = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_raltevex_live_library_natives_NativePushClient_setVideoEncoderArgs(JNIEnv *env, jobject thiz, jint width,
                                                                            jint height, jint fps, jint bitrate) {
    pthread_mutex_lock(&lock);
    video_width = width;
    video_height = height;
    video_fps = fps;
    video_bitrate = bitrate;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_raltevex_live_library_natives_NativePushClient_setAudioEncoderArgs(JNIEnv *env, jobject thiz,
                                                                            jint sample_rate, jint channels) {
    pthread_mutex_lock(&lock);
    audio_rate = sample_rate;
    audio_channels = channels;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL
Java_com_raltevex_live_library_natives_NativePushClient_getInputSample(JNIEnv *env, jobject thiz) {
    return SAMPLES_PER_FRAME;
}

/* Sends the frame whole if the socket takes it at once; the caller reuses its array, so it is copied first. */
static void write_frame(JNIEnv *env, jbyteArray data, long *counter) {
    if (data == NULL) return;
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *copy = malloc(len > 0 ? (size_t) len : 1);
    if (!copy) return;
    (*env)->GetByteArrayRegion(env, data, 0, len, copy);
    pthread_mutex_lock(&lock);
    (*counter)++;
    if (sock >= 0 && len > 0) {
        ssize_t sent = send(sock, copy, (size_t) len, MSG_DONTWAIT | MSG_NOSIGNAL);
        if (sent < 0 && errno != EAGAIN && errno != EWOULDBLOCK) {
            close(sock);
            sock = -1;
        }
    }
    pthread_mutex_unlock(&lock);
    free(copy);
}

JNIEXPORT void JNICALL
Java_com_raltevex_live_library_natives_NativePushClient_writeVideoFrame(JNIEnv *env, jobject thiz, jbyteArray data) {
    write_frame(env, data, &video_frames);
}

JNIEXPORT void JNICALL
Java_com_raltevex_live_library_natives_NativePushClient_writeAudioFrame(JNIEnv *env, jobject thiz, jbyteArray data) {
    write_frame(env, data, &audio_frames);
}

JNIEXPORT void JNICALL
Java_com_raltevex_live_library_natives_NativePushClient_stop(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    generation++;
    if (sock >= 0) {
        close(sock);
        sock = -1;
    }
    pthread_mutex_unlock(&lock);
}
