/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media:ijkplayer-java), no part of the app.
 * A track of the stand-in IjkMediaPlayer.
 */
package tv.danmaku.ijk.media.player.misc;

public class IjkTrackInfo implements ITrackInfo {
    private final int trackType;
    private final String language;
    private final IjkMediaFormat format;

    public IjkTrackInfo(int trackType, String language, IjkMediaFormat format) {
        this.trackType = trackType;
        this.language = language;
        this.format = format;
    }

    @Override
    public IMediaFormat getFormat() {
        return format;
    }

    /** The language code, "und" when the source names none (as in ijkplayer). */
    @Override
    public String getLanguage() {
        return language == null || language.isEmpty() ? "und" : language;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }

    @Override
    public String toString() {
        // Gives type number and language, unlike ijkplayer's codec summary.
        return getClass().getSimpleName() + '{' + trackType + ", " + getLanguage() + '}';
    }
}
