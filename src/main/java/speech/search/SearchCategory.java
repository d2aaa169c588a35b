/*
 * Sixteen search fields, each a LIVE, VOD, PLAYBACK, CR_LIVE or CR_VOD prefix joined to a field
 * name.
 */
package speech.search;

public enum SearchCategory {
    LIVE_TITLE,
    LIVE_CATEGORY,
    VOD_TITLE,
    VOD_ACTOR,
    VOD_DIRECTOR,
    VOD_LANG,
    VOD_AREA,
    VOD_CATEGORY,
    PLAYBACK_TITLE,
    PLAYBACK_CATEGORY,
    CR_LIVE_TITLE,
    CR_LIVE_CATEGORY,
    CR_VOD_CATEGORY,
    CR_VOD_TITLE,
    CR_VOD_AREA,
    CR_VOD_LANG
}
