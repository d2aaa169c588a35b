package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.sotv.R;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player settings kept in the default shared preferences: the decoder choice (MediaCodec,
 * i.e. hardware, or software) and its MediaCodec options. IjkVideoView reads them each time it
 * makes a player; the detail page writes them when the decoder is switched. The live view's
 * settings are these with another default (LiveIjkVideoView.Settings).
 */
public class PlayerOptions {

    public Context context;
    public SharedPreferences prefs;

    public PlayerOptions(Context context) {
        // The application context is kept when there is one, so this object does not hold an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    protected boolean getBoolean(int keyRes, boolean defaultValue) {
        // Without a context or preferences, every getter gives its default.
        if (context == null || prefs == null) {
            return defaultValue;
        }
        // Keys are string resources, resolved to their text on each read.
        return prefs.getBoolean(context.getString(keyRes), defaultValue);
    }

    /**
     * Hardware decoding through MediaCodec; false is software decoding. On until the detail page's
     * decoder switch saves a choice (its dec_index 0, the default, turns MediaCodec on).
     */
    public boolean getUsingMediaCodec() {
        return getBoolean(R.string.pref_key_using_media_codec, true);
    }

    public boolean getUsingMediaCodecAutoRotate() {
        return getBoolean(R.string.pref_key_using_media_codec_auto_rotate, false);
    }

    public boolean getMediaCodecHandleResolutionChange() {
        return getBoolean(R.string.pref_key_media_codec_handle_resolution_change, false);
    }

    /**
     * Sets the decoder options on a new player: MediaCodec with its options when the settings turn it
     * on, else software decoding (also when there are no settings).
     */
    public static void setDecoderOptions(IjkMediaPlayer player, PlayerOptions settings) {
        // Null settings give software decoding.
        if (settings != null && settings.getUsingMediaCodec()) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            // The MediaCodec options are set only on this path; software decoding leaves them at
            // the player's defaults.
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate",
                    settings.getUsingMediaCodecAutoRotate() ? 1 : 0);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change",
                    settings.getMediaCodecHandleResolutionChange() ? 1 : 0);
        } else {
            // Software decoding is set explicitly rather than left to the player's default.
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        }
    }
}
