/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media:ijkplayer-java), no part of the app.
 * The format of a track of the stand-in IjkMediaPlayer: a MIME type, and the picture size for video.
 */
package tv.danmaku.ijk.media.player.misc;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaFormat implements IMediaFormat {
    private final Map<String, String> values = new HashMap<>();

    public IjkMediaFormat(String mime, int width, int height) {
        values.put(KEY_MIME, mime);
        if (width > 0 && height > 0) {
            values.put(KEY_WIDTH, String.valueOf(width));
            values.put(KEY_HEIGHT, String.valueOf(height));
        }
    }

    @Override
    public String getString(String name) {
        return values.get(name);
    }

    /** The value as a number, 0 when the format has no such key. */
    @Override
    public int getInteger(String name) {
        String value = values.get(name);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
