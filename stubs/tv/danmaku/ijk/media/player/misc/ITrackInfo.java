/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media:ijkplayer-java), no part of the app.
 * One stream of the data source, as listed by IMediaPlayer.getTrackInfo().
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

    IMediaFormat getFormat();

    String getLanguage();

    int getTrackType();
}
