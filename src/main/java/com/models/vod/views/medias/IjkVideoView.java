package com.models.vod.views.medias;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.android.sotv.R;
import com.rendara.utils.AppAdapter;

import java.util.Map;

import common.PlayerOptions;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * The VOD player view: an ijkplayer over a render view that keeps the chosen aspect ratio. A path
 * is opened at once (a new player each time, with the request headers and the decoder options of
 * {@link #playerSettings}); start and seek given before the player is prepared are applied when it
 * is. The layout and the detail page decide when the view takes the focus (full screen).
 */
public class IjkVideoView extends FrameLayout {
    private static final String TAG = "IjkVideoView";

    /**
     * currentState is where the player really is. targetState is what the caller last asked for,
     * and onPrepared applies it once the player is ready.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /** Decoder settings, read each time a player is made. */
    public PlayerOptions playerSettings;
    /** One of the RenderView.AR_* values; 4 is 16:9 and 5 is 4:3 inside the view. */
    public int currentAspectRatio = RenderView.AR_ASPECT_FIT_PARENT;
    public RenderView renderView;
    /** The current player, null when none is open. */
    public IMediaPlayer mediaPlayer;
    /**
     * Request headers for the next player opened. The detail page hands new headers straight to a
     * running player instead, and clears this field.
     */
    public Map<String, String> headers;

    private Map<String, String> lastHeaders;
    private Uri uri;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * Zero means no pending seek, so a seek to 0 given before the player is prepared is not kept.
     */
    private long seekWhenPrepared;
    private SurfaceHolder surfaceHolder;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        playerSettings = new PlayerOptions(context);
        // The aspect ratio last chosen on the detail page (saved under app_resolution).
        try {
            int saved = AppAdapter.getInstance().getInt(context.getString(R.string.app_resolution));
            // Only 16:9 and 4:3 are restored; any other saved value leaves fit-to-parent.
            if (saved == RenderView.AR_16_9_FIT_PARENT || saved == RenderView.AR_4_3_FIT_PARENT) {
                currentAspectRatio = saved;
            }
        } catch (Exception e) {
            // no saved choice
        }
        renderView = new RenderView(context, this);
        renderView.setAspectRatio(currentAspectRatio);
        // The render view measures itself inside the size it is offered and stays centred, so a
        // forced ratio leaves bars on two sides.
        addView(renderView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Opens the path (a URL or a file) in a new player; the previous one is released. */
    public void setVideoPath(String path) {
        uri = path == null ? null : Uri.parse(path);
        // A new path starts from the beginning; any seek must come after this call.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // targetState is kept, so a start() called before the path was set still applies when the
        // new player is prepared.
        release(false);
        IjkMediaPlayer player = createPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnVideoSizeChangedListener(sizeChangedListener);
        // With no new headers, the headers of the previous open are used again.
        if (headers != null) {
            lastHeaders = headers;
        }
        try {
            player.setDataSource(getContext(), uri, lastHeaders);
            // Without a surface yet, onSurfaceChanged attaches the display once one exists.
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
            // prepareAsync returns at once; onPrepared moves the state on later.
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            Log.w(TAG, "Unable to open " + uri, e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // A failure to open is reported the same way as a player error, so the caller's
            // listener hears about it. mediaPlayer stays set to the failed player.
            errorListener.onError(player, 1, 0);
        }
    }

    private IjkMediaPlayer createPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer();
        // playerSettings are applied first, then the fixed options below.
        PlayerOptions.setDecoderOptions(player, playerSettings);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        // playback starts when start() asks for it (applied in onPrepared)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        return player;
    }

    /**
     * Prepared, playing, paused and completed count; a player that is still preparing does not.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // Recorded even when the player is not ready, so onPrepared can start playback.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        // Recorded even while the player is preparing, so onPrepared will not start playback.
        targetState = STATE_PAUSED;
    }

    /** Seeks now, or as soon as the player is prepared. */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /** Position in ms, 0 while no prepared player is open. */
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            // Positions are narrowed from long to int milliseconds.
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /** Duration in ms, -1 while no prepared player is open. */
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getDuration();
        }
        return -1;
    }

    /** The tracks of the open player (video and audio), null before it is prepared. */
    public ITrackInfo[] getTrackInfo() {
        return mediaPlayer == null ? null : mediaPlayer.getTrackInfo();
    }

    /** Stops and releases the player; the path is kept for a later setVideoPath. */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    /** Releases the player, if one is still open. */
    public void releasePlayer() {
        release(true);
    }

    private void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            // Reset before release; any errors this raises are not reported to the caller.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Ignores callbacks from a player that has already been replaced or released.
            if (mp != mediaPlayer) {
                return;
            }
            currentState = STATE_PREPARED;
            renderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            // The caller's listener may have opened another path or released the player. In that
            // case the rest of this method belongs to a stale player and is skipped.
            if (mp != mediaPlayer) {
                return;
            }
            long seekTo = seekWhenPrepared;
            if (seekTo != 0) {
                // The player is prepared now, so this seeks at once and clears seekWhenPrepared.
                seekTo((int) seekTo);
            }
            // Playback starts after the seek so it begins from the saved position.
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (mp != mediaPlayer) {
                return;
            }
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            // Both states become ERROR. After that, start() and seekTo() do nothing to the player
            // until a new path is opened.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // handled here: no completion follows an error
            if (onErrorListener != null) {
                onErrorListener.onError(mp, what, extra);
            }
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Reports false, meaning not handled, when no listener is set.
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            renderView.setVideoSize(width, height);
        }
    };

    void onSurfaceChanged(SurfaceHolder holder) {
        // The holder is kept so a player opened later can use it. Null means the surface is gone,
        // and the running player is detached from it.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    /**
     * The surface the player draws on, measured to the aspect ratio: AR_ASPECT_FIT_PARENT keeps the
     * video's own ratio, AR_16_9_FIT_PARENT and AR_4_3_FIT_PARENT force 16:9 or 4:3 inside the
     * view, AR_MATCH_PARENT fills it.
     */
    public static final class RenderView extends SurfaceView implements SurfaceHolder.Callback {
        public static final int AR_ASPECT_FIT_PARENT = 0;
        public static final int AR_ASPECT_FILL_PARENT = 1;
        public static final int AR_ASPECT_WRAP_CONTENT = 2;
        public static final int AR_MATCH_PARENT = 3;
        public static final int AR_16_9_FIT_PARENT = 4;
        public static final int AR_4_3_FIT_PARENT = 5;

        public int aspectRatio = AR_ASPECT_FIT_PARENT;
        public int videoWidth;
        public int videoHeight;
        private final IjkVideoView owner;

        public RenderView(Context context, IjkVideoView owner) {
            super(context);
            this.owner = owner;
            getHolder().addCallback(this);
        }

        public void setAspectRatio(int aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }

        public void setVideoSize(int width, int height) {
            // Zero sizes and unchanged sizes are ignored, so no needless layout pass is requested.
            if (width > 0 && height > 0 && (width != videoWidth || height != videoHeight)) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The spec sizes are used whatever the spec mode is.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            float ratio;
            switch (aspectRatio) {
                case AR_16_9_FIT_PARENT:
                    ratio = 16f / 9f;
                    break;
                case AR_4_3_FIT_PARENT:
                    ratio = 4f / 3f;
                    break;
                case AR_ASPECT_FIT_PARENT:
                    // Until the video size is known the ratio is 0 and the view takes the full
                    // size it is offered.
                    ratio = videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : 0f;
                    break;
                // Fill, wrap-content and match-parent all take the full size offered here.
                default:
                    ratio = 0f;
                    break;
            }
            if (ratio > 0f && width > 0 && height > 0) {
                // Whichever side is too long is cut. For example, 1920x1200 at 16:9 becomes
                // 1920x1080, and 1920x1080 at 4:3 becomes 1440x1080.
                if ((float) width / height > ratio) {
                    width = Math.round(height * ratio);
                } else {
                    height = Math.round(width / ratio);
                }
            }
            setMeasuredDimension(width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            owner.onSurfaceChanged(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            owner.onSurfaceChanged(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            owner.onSurfaceChanged(null);
        }
    }
}
