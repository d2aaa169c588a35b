/*
 * Thirteen player action constants, with FORWARD first and EXIT last.
 */
package speech.search;

public enum PlayerAction {
    FORWARD,
    REWIND,
    PAUSE,
    STOP,
    RESUME,
    PLAY,
    RE_PLAY,
    SCALE_BIG,
    SCALE_SMALL,
    UP,
    DOWN,
    UNKNOWN,
    EXIT

}
