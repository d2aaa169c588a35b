/*
 * Three voice target constants, MEDIA_MOVIE_CHAL, MEDIA_SERIES and APP, in ordinal order.
 */
package speech.search;

public enum VoiceTarget {
    MEDIA_MOVIE_CHAL,
    MEDIA_SERIES,
    APP
}
