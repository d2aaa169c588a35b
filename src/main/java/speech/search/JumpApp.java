/*
 * Seven jump target constants, ALL through MARKET; declaration order fixes each ordinal.
 */
package speech.search;

public enum JumpApp {
    ALL,
    LIVE,
    VOD,
    PLAYBACK,
    CR_LIVE,
    CR_VOD,
    MARKET
}
