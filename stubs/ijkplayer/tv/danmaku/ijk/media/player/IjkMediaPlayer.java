// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), a plain player with no decoder and no
// native libraries: whatever the data source, its media is a silent, blank clip of CLIP_MS milliseconds. It keeps
// the player's states and reports to its listeners on the thread that created it (the main thread if that one has no
// looper): prepared after prepareAsync(), seek complete after seekTo(), completion when the clip has played to its
// end after start(). pause() and stop() halt the clock; release() drops the listeners.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Listeners for video size, errors and info are stored but never called here, whereas ijkplayer
 * reports video size and info events once it decodes a stream; no frame ever reaches the display
 * or surface it is given.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** Length of the stand-in clip. */
    public static final long CLIP_MS = 10_000;

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, RELEASED }

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private State state = State.IDLE;
    private String dataSource;
    /** Played position in ms, as of startedAt when STARTED. */
    private long position;
    private long startedAt;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable complete = () -> {
        state = State.COMPLETED;
        position = CLIP_MS;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    };

    public IjkMediaPlayer() {
    }

    /** The real player loads its native libraries here; this one has none to load. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /** Player options (codec, format, ...) have nothing to act on in the stand-in and are ignored. */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    /**
     * Ignored: the real player renders decoded frames to this holder, so a screen's surface stays
     * blank here.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (state != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = path;
        state = State.INITIALIZED;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(uri.toString());
    }

    @Override
    public void prepareAsync() {
        if (state != State.INITIALIZED && state != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = State.PREPARING;
        handler.post(() -> {
            if (state != State.PREPARING) {
                return;
            }
            state = State.PREPARED;
            position = 0;
            // Buffering is reported once, at 100 percent, right before prepared, rather than
            // rising as ijkplayer loads the stream.
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(this, 100);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    @Override
    public void start() {
        if (state == State.COMPLETED) {
            position = 0;
        } else if (state != State.PREPARED && state != State.PAUSED) {
            return;
        }
        state = State.STARTED;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(complete);
        handler.postDelayed(complete, CLIP_MS - position);
    }

    @Override
    public void pause() {
        if (state != State.STARTED) {
            return;
        }
        position = played();
        handler.removeCallbacks(complete);
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        if (state == State.IDLE || state == State.RELEASED) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        position = 0;
        state = State.STOPPED;
    }

    @Override
    public void seekTo(long msec) {
        if (state != State.PREPARED && state != State.STARTED && state != State.PAUSED && state != State.COMPLETED) {
            return;
        }
        position = Math.max(0, Math.min(CLIP_MS, msec));
        if (state == State.STARTED) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(complete);
            handler.postDelayed(complete, CLIP_MS - position);
        } else if (state == State.COMPLETED) {
            state = State.PAUSED;
        }
        handler.post(() -> {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = State.RELEASED;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    private long played() {
        return Math.min(CLIP_MS, position + SystemClock.uptimeMillis() - startedAt);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
