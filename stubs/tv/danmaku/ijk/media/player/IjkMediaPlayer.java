/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media:ijkplayer-java, a patched fork with
 * updateHeader), no part of the app. A player that decodes and renders nothing:
 *  - prepareAsync looks at the data source on a background thread and answers on the Looper the
 *    player was made on (else the main Looper): OnPreparedListener, or OnErrorListener with
 *    what = MEDIA_ERROR_IJK_PLAYER (-10000) and extra 0 when the source cannot be opened; as in
 *    ijkplayer, an error the listener does not handle (returns false) is followed by OnCompletion.
 *  - http(s) sources: an HLS playlist (path ending ".m3u8") is read (a master playlist's first
 *    variant is followed): with #EXT-X-ENDLIST the duration is the sum of its #EXTINF, without it
 *    the stream is live (duration 0, never completes); its #EXT-X-MEDIA TYPE=AUDIO entries are the
 *    audio tracks. Other URLs are checked with HEAD (GET when HEAD is refused); their duration is
 *    the query parameter "duration" (seconds), else DEFAULT_DURATION_MS. A failed request or an
 *    HTTP status >= 400 is an error. The request carries the headers of setDataSource/updateHeader.
 *  - local paths and file: URIs must name an existing file (DEFAULT_DURATION_MS); rtmp/rtsp/rtp/udp
 *    sources are live; other schemes are taken as they are (DEFAULT_DURATION_MS).
 *  - tracks: one video track (index 0, VIDEO_WIDTH x VIDEO_HEIGHT), then the audio tracks: those of
 *    the HLS playlist, else as many as the URL's query parameter "audio" gives, else one.
 *  - the position advances with SystemClock.uptimeMillis (the clock of android.os.Handler) while
 *    playing, from the last seek position; OnCompletion fires when it reaches the duration.
 *  - as in ijkplayer, option "start-on-prepared" (OPT_CATEGORY_PLAYER, default 1) starts playback
 *    when prepared, and start() while preparing is ignored. A seek before prepared is kept as the
 *    start position.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Stands in for ijkplayer's player class with a state field, bumped on each prepare, stop, reset
 * and release, so that a late background probe result is dropped. Of the options set with
 * setOption, only "start-on-prepared" is read; the rest are stored and ignored, unlike ijkplayer,
 * whose native player applies them. The video size is fixed at VIDEO_WIDTH x VIDEO_HEIGHT once
 * prepared, with onVideoSizeChanged reporting a 1:1 aspect ratio. Buffering is reported once, as
 * 100, right after prepare, with no MEDIA_INFO_BUFFERING_START or END. ijkplayer reports the
 * stream's real size and buffering progress.
 */
public final class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** onError "what" for a source that cannot be opened (ijkplayer's native MEDIA_ERROR_IJK_PLAYER). */
    public static final int MEDIA_ERROR_IJK_PLAYER = -10000;
    /** Duration of a source that states none: 30 minutes. */
    public static final long DEFAULT_DURATION_MS = 30 * 60 * 1000L;
    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 720;

    private static final int TIMEOUT_MS = 8000;
    private static final int MAX_PLAYLIST_BYTES = 1 << 20;
    private static final List<String> LIVE_SCHEMES = java.util.Arrays.asList("rtmp", "rtsp", "rtp", "udp");
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:\\s*([0-9.]+)");

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_COMPLETED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_ERROR = 6;
    private static final int STATE_END = 7;

    private final Handler eventHandler;
    private final Map<String, String> options = new HashMap<>();
    private volatile Map<String, String> headers = Collections.emptyMap();
    private String dataSource;
    private int state = STATE_IDLE;
    /** Bumped by every new prepare, stop, reset and release, so a late probe result is dropped. */
    private int generation;
    private long durationMs;
    private IjkTrackInfo[] tracks;
    private int selectedAudio = -1;
    private boolean playing;
    private boolean renderingStarted;
    private long basePositionMs;
    private long baseClockMs;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnTimedTextListener onTimedTextListener;

    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            onEndReached();
        }
    };

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** The stand-in has no native libraries to load. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /** Native profiling: nothing to profile in the stand-in. */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, String.valueOf(value));
    }

    private long longOption(int category, String name, long defaultValue) {
        String value = options.get(category + ":" + name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // nothing is rendered
    }

    @Override
    public void setSurface(Surface surface) {
        // nothing is rendered
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        if (headers != null) {
            updateHeader(headers);
        }
        setDataSource(uri.toString());
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (state != STATE_IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = path;
        state = STATE_INITIALIZED;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void updateHeader(Map<String, String> headers) {
        this.headers = headers == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(headers));
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (state != STATE_INITIALIZED && state != STATE_STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = STATE_PREPARING;
        final int gen = ++generation;
        final String path = dataSource;
        Thread probe = new Thread(new Runnable() {
            @Override
            public void run() {
                final Source source = probe(path, headers);
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onProbed(gen, source);
                    }
                });
            }
        }, "IjkMediaPlayer-probe");
        probe.setDaemon(true);
        probe.start();
    }

    private void onProbed(int gen, Source source) {
        if (gen != generation || state != STATE_PREPARING) {
            return;
        }
        if (source.error != null) {
            Log.w(TAG, "cannot open " + dataSource + ": " + source.error);
            state = STATE_ERROR;
            boolean handled = onErrorListener != null && onErrorListener.onError(this, MEDIA_ERROR_IJK_PLAYER, 0);
            if (!handled && gen == generation && onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
            return;
        }
        durationMs = source.durationMs;
        if (durationMs > 0 && basePositionMs > durationMs) {
            basePositionMs = durationMs;
        }
        List<IjkTrackInfo> list = new ArrayList<>();
        list.add(new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, null,
                new IjkMediaFormat("video/avc", VIDEO_WIDTH, VIDEO_HEIGHT)));
        for (String language : source.audioLanguages) {
            list.add(new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, language,
                    new IjkMediaFormat("audio/mp4a-latm", 0, 0)));
        }
        tracks = list.toArray(new IjkTrackInfo[0]);
        selectedAudio = tracks.length > 1 ? 1 : -1;
        state = STATE_PREPARED;

        if (onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
        }
        if (gen == generation && longOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 1) != 0) {
            startPlayback();
        }
        if (gen == generation && onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        if (gen == generation && onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (state == STATE_COMPLETED) {
            basePositionMs = 0;
            state = STATE_PREPARED;
        }
        if (state == STATE_PREPARED) {
            startPlayback();
        }
    }

    private void startPlayback() {
        if (playing) {
            return;
        }
        playing = true;
        baseClockMs = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!renderingStarted) {
            renderingStarted = true;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (playing) {
            basePositionMs = getCurrentPosition();
            playing = false;
            eventHandler.removeCallbacks(completionCheck);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (state == STATE_PREPARING || state == STATE_PREPARED || state == STATE_COMPLETED) {
            pause();
            generation++;
            eventHandler.removeCallbacksAndMessages(null);
            state = STATE_STOPPED;
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        long target = Math.max(0, msec);
        if (durationMs > 0) {
            target = Math.min(target, durationMs);
        }
        if (state == STATE_INITIALIZED || state == STATE_PREPARING) {
            basePositionMs = target;
            return;
        }
        if (state != STATE_PREPARED && state != STATE_COMPLETED) {
            return;
        }
        state = STATE_PREPARED;
        basePositionMs = target;
        baseClockMs = SystemClock.uptimeMillis();
        scheduleCompletion();
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return basePositionMs;
        }
        long position = basePositionMs + (SystemClock.uptimeMillis() - baseClockMs);
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /** The duration in ms: 0 before prepared and for a live stream. */
    @Override
    public long getDuration() {
        return durationMs;
    }

    private void scheduleCompletion() {
        eventHandler.removeCallbacks(completionCheck);
        if (playing && durationMs > 0) {
            eventHandler.postDelayed(completionCheck, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void onEndReached() {
        if (!playing) {
            return;
        }
        if (getCurrentPosition() < durationMs) {
            scheduleCompletion();
            return;
        }
        basePositionMs = durationMs;
        playing = false;
        state = STATE_COMPLETED;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    @Override
    public int getVideoWidth() {
        return tracks != null ? VIDEO_WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return tracks != null ? VIDEO_HEIGHT : 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // no sound is made
    }

    /** The tracks once prepared (video first, then audio), else null. */
    @Override
    public IjkTrackInfo[] getTrackInfo() {
        return tracks != null ? tracks.clone() : null;
    }

    /** Index (in getTrackInfo) of the selected track of the type, -1 when none. */
    public int getSelectedTrack(int trackType) {
        if (tracks == null) {
            return -1;
        }
        if (trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            return selectedAudio;
        }
        if (trackType == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
            return 0;
        }
        return -1;
    }

    /** Selects an audio track by its index in getTrackInfo; other indexes change nothing. */
    public void selectTrack(int track) {
        if (tracks != null && track >= 0 && track < tracks.length
                && tracks[track].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            selectedAudio = track;
        }
    }

    public void deselectTrack(int track) {
        if (track == selectedAudio) {
            selectedAudio = -1;
        }
    }

    @Override
    public void reset() {
        clear();
        state = STATE_IDLE;
    }

    @Override
    public void release() {
        clear();
        state = STATE_END;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onTimedTextListener = null;
    }

    /** As ijkplayer's reset makes a fresh native player, options and headers go too. */
    private void clear() {
        generation++;
        eventHandler.removeCallbacksAndMessages(null);
        playing = false;
        renderingStarted = false;
        dataSource = null;
        durationMs = 0;
        tracks = null;
        selectedAudio = -1;
        basePositionMs = 0;
        options.clear();
        headers = Collections.emptyMap();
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

    /** Kept; the stand-in has no text tracks, so it is never called. */
    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }

    // ---- looking at the data source (background thread) ----

    private static final class Source {
        long durationMs = DEFAULT_DURATION_MS;
        final List<String> audioLanguages = new ArrayList<>();
        String error;
    }

    private static Source probe(String path, Map<String, String> headers) {
        Source source = new Source();
        int colon = path.indexOf("://");
        String scheme = colon > 0 ? path.substring(0, colon).toLowerCase(Locale.ROOT) : "";
        try {
            if (scheme.equals("http") || scheme.equals("https")) {
                if (pathOf(path).toLowerCase(Locale.ROOT).endsWith(".m3u8")) {
                    readPlaylist(path, headers, source);
                } else {
                    checkReachable(path, headers);
                    long seconds = queryLong(path, "duration", -1);
                    if (seconds >= 0) {
                        source.durationMs = seconds * 1000L;
                    }
                }
            } else if (scheme.isEmpty() || scheme.equals("file")) {
                File file = new File(scheme.isEmpty() ? path : Uri.parse(path).getPath());
                if (!file.isFile()) {
                    throw new IOException("no such file: " + file);
                }
            } else if (LIVE_SCHEMES.contains(scheme)) {
                source.durationMs = 0;
            }
        } catch (IOException | RuntimeException e) {
            source.error = e.toString();
        }
        if (source.audioLanguages.isEmpty()) {
            long count = Math.max(1, queryLong(path, "audio", 1));
            for (int i = 0; i < count; i++) {
                source.audioLanguages.add(null);
            }
        }
        return source;
    }

    /** The URL without query and fragment. */
    private static String pathOf(String url) {
        int end = url.length();
        int q = url.indexOf('?');
        int h = url.indexOf('#');
        if (q >= 0) end = Math.min(end, q);
        if (h >= 0) end = Math.min(end, h);
        return url.substring(0, end);
    }

    private static long queryLong(String url, String key, long defaultValue) {
        int q = url.indexOf('?');
        if (q < 0) {
            return defaultValue;
        }
        String query = url.substring(q + 1);
        int h = query.indexOf('#');
        if (h >= 0) {
            query = query.substring(0, h);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                try {
                    return Long.parseLong(pair.substring(eq + 1).trim());
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    private static HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        return connection;
    }

    private static void checkReachable(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = open(url, "HEAD", headers);
        int code;
        try {
            code = connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
        if (code >= 400) {
            // some servers refuse HEAD: ask with GET, reading only the status
            connection = open(url, "GET", headers);
            try {
                code = connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        }
        if (code >= 400) {
            throw new IOException("HTTP " + code + " for " + url);
        }
    }

    private static String fetchText(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = open(url, "GET", headers);
        try {
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0 && out.size() < MAX_PLAYLIST_BYTES) {
                    out.write(buffer, 0, n);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private static void readPlaylist(String url, Map<String, String> headers, Source source) throws IOException {
        String text = fetchText(url, headers);
        if (!text.trim().startsWith("#EXTM3U")) {
            throw new IOException("not an HLS playlist: " + url);
        }
        if (text.contains("#EXT-X-STREAM-INF")) {
            String variant = null;
            boolean uriNext = false;
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                if (line.startsWith("#EXT-X-MEDIA:") && "AUDIO".equals(attribute(line, "TYPE"))) {
                    source.audioLanguages.add(attribute(line, "LANGUAGE"));
                } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                    uriNext = true;
                } else if (uriNext && !line.isEmpty() && !line.startsWith("#")) {
                    if (variant == null) {
                        variant = line;
                    }
                    uriNext = false;
                }
            }
            if (variant == null) {
                throw new IOException("master playlist without a variant: " + url);
            }
            url = new URL(new URL(url), variant).toString();
            text = fetchText(url, headers);
        }
        if (!text.contains("#EXT-X-ENDLIST")) {
            source.durationMs = 0; // live
            return;
        }
        double seconds = 0;
        Matcher m = EXTINF.matcher(text);
        while (m.find()) {
            try {
                seconds += Double.parseDouble(m.group(1));
            } catch (NumberFormatException ignored) {
                // a malformed entry adds nothing
            }
        }
        source.durationMs = Math.round(seconds * 1000);
    }

    /** An attribute of an HLS tag line, without quotes; null when absent. */
    private static String attribute(String line, String name) {
        Matcher m = Pattern.compile("[:,]" + name + "=(\"([^\"]*)\"|[^,]*)").matcher(line);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }
}
