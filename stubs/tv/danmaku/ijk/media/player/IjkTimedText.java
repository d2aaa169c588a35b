/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media:ijkplayer-java), no part of the app.
 * A timed-text cue as handed to IMediaPlayer.OnTimedTextListener (the stand-in player has no text
 * tracks, so it never sends one).
 */
package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

public final class IjkTimedText {
    private final Rect textBounds;
    private final String textChars;

    public IjkTimedText(Rect bounds, String text) {
        textBounds = bounds;
        textChars = text;
    }

    public Rect getBounds() {
        return textBounds;
    }

    public String getText() {
        return textChars;
    }
}
