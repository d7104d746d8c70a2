package com.raltevex.ijkplayer

import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * All player callbacks in one type, so a screen hands a single listener to [VideoPlayerIJK].
 */
abstract class VideoPlayerListener : IMediaPlayer.OnBufferingUpdateListener,
    IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener,
    IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnErrorListener,
    IMediaPlayer.OnSeekCompleteListener
