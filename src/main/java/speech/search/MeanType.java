/*
 * Eighteen meaning constants with MEAN_UNKNOWN first; ordinals follow declaration order, so
 * inserting a constant shifts every later ordinal.
 */
package speech.search;

public enum MeanType {
    MEAN_UNKNOWN,
    MEAN_WANT,
    MEAN_OPEN,
    MEAN_JUMP_OTH_APP,
    MEAN_NUM_SWITCH,
    MEAN_NUM_SWITCH_TITLE,
    MEAN_NOTHING,
    MEAN_OTH_APP_SEARCH_MEDIA,
    MEAN_PLAY_CTRL,
    MEAN_SHOW_MEDIAS,
    MEAN_PLAY_MEDIA,
    MEAN_PLAY_SHOW_MEDIAS,
    MEAN_FAV_IF_NOT,
    MEAN_HISTORY_IF_NOT,
    MEAN_UNHANDLE,
    MEAN_FAV,
    MEAN_HISTORY,
    MEAN_SHOW
}
