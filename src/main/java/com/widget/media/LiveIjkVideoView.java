package com.widget.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.android.sotv.R;

import java.util.Map;

import common.PlayerOptions;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view of the live screen over ijkplayer: a SurfaceView for the picture and one
 * IjkMediaPlayer per source. Each setVideoPath makes a new player with the decoder options read
 * from settings (hardware decoding through MediaCodec or software decoding) and the request
 * headers kept in headers, and prepares it; start() asks for playback, which begins once the
 * player is prepared. The listeners set here are handed to every player made.
 */
public class LiveIjkVideoView extends FrameLayout {

    private static final String TAG = "LiveIjkVideoView";

    /** The player of the current source, null when stopped. */
    public IMediaPlayer mediaPlayer;
    /** Request headers (user id and token) sent with every source opened. */
    public Map<String, String> headers;
    public Settings settings;

    private Uri uri;
    /**
     * Set by start(); cleared by pause(), stopPlayback() and errors. A player still preparing
     * starts only while it is set.
     */
    private boolean startWhenPrepared;
    private SurfaceHolder surfaceHolder;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (startWhenPrepared) {
                // The player is started before the outside listener hears of it.
                mp.start();
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
        }
    };

    /** Errors end at the view: the player's own follow-up (a completion) is not wanted. */
    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.w(TAG, "error " + what + "," + extra + " on " + uri);
            // An earlier start() no longer applies once the source has failed.
            startWhenPrepared = false;
            if (onErrorListener != null) {
                onErrorListener.onError(mp, what, extra);
            }
            return true;
        }
    };

    public LiveIjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public LiveIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        settings = new Settings(context);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface is kept so a player made later in openVideo gets it. A current
                // player gets it now.
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    // The player is not left holding the destroyed surface; the next
                    // surfaceCreated hands it a new one.
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    /** Opens the source; headers given here replace the kept ones. */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        // Null keeps the headers of earlier calls, so setVideoPath still sends the user id and
        // token.
        if (headers != null) {
            this.headers = headers;
        }
        openVideo();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // The old player is stopped and released first, so only one player exists at a time.
        release();
        IjkMediaPlayer player = new IjkMediaPlayer();
        // The decoder options are read from settings for each new player, so a changed decoder
        // choice applies from the next source.
        PlayerOptions.setDecoderOptions(player, settings);
        // Playback starts from onPrepared, when start() has been asked for.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        player.setOnPreparedListener(preparedListener);
        player.setOnErrorListener(errorListener);
        // These two listeners are passed as they stand now, and their setters also update the
        // current player. Prepared and error go through the wrappers, which read the fields on
        // every call.
        player.setOnInfoListener(onInfoListener);
        player.setOnCompletionListener(onCompletionListener);
        // The player is stored before setDataSource, so release() still finds it when opening
        // fails.
        mediaPlayer = player;
        try {
            player.setDataSource(getContext(), uri, headers);
            // Without a surface yet, surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + uri, e);
            // A failure to open is reported like a player error; the failed player stays in
            // mediaPlayer until the next release.
            errorListener.onError(player, IjkMediaPlayer.MEDIA_ERROR_IJK_PLAYER, 0);
        }
    }

    public void start() {
        // The flag is set first so a player still preparing starts from onPrepared.
        startWhenPrepared = true;
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** Stops and releases the player; the view keeps its source, headers and listeners. */
    public void stopPlayback() {
        startWhenPrepared = false;
        release();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(listener);
        }
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    /**
     * The player settings of ijkplayer's sample, kept in the default shared preferences under the
     * pref_key_* strings; the live screen writes them when the decoder changes. Unlike the VOD
     * player's, software decoding until a choice is saved.
     */
    public static class Settings extends PlayerOptions {
        public final SharedPreferences sharedPreferences;

        public Settings(Context context) {
            super(context);
            sharedPreferences = prefs;
        }

        @Override
        public boolean getUsingMediaCodec() {
            // Live defaults to software decoding, where PlayerOptions defaults to MediaCodec.
            return getBoolean(R.string.pref_key_using_media_codec, false);
        }
    }
}
