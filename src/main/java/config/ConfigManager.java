package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.utils.AppMain;
import com.widget.subtitle.widget.utils.SubConfig;

/**
 * The subtitle settings store (shared preferences "sub_config"): the subtitle language under
 * "SUB_LANG" and the subtitle style (SubConfig, as JSON).
 */
public class ConfigManager {

    public static final String PREFS_NAME = "sub_config";
    public static final String KEY_SUB_LANG = "SUB_LANG";
    public static final String KEY_SUB_CONFIG = "SUB_CONFIG";

    public static ConfigManager instance;

    public SharedPreferences prefs;
    /** Told about each saved style. */
    public OnCfgListener onCfgListener;

    public interface OnCfgListener {
        void onCfgChanged(SubConfig config);
    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
            try {
                // If the app context is not available yet, prefs stays null. Reads then give
                // nothing saved until init(Context) opens the store.
                instance.init(AppMain.ctx());
            } catch (Exception e) {
                // no application yet: init(Context) comes later
            }
        }
        return instance;
    }

    /** Opens the store; later calls keep the store already open. */
    public void init(Context context) {
        // The first successful open wins; the application context is used when present.
        if (prefs == null && context != null) {
            prefs = context.getApplicationContext() != null
                    ? context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    /** Opens the store and reads the saved style. */
    public SubConfig loadConfig(Context context) {
        init(context);
        return loadConfig();
    }

    /** The saved style, null when none is saved yet. */
    public SubConfig loadConfig() {
        if (prefs == null) {
            return null;
        }
        String json = prefs.getString(KEY_SUB_CONFIG, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, SubConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void saveConfig(SubConfig config) {
        // Without a store nothing is saved and the listener is not told.
        if (prefs == null || config == null) {
            return;
        }
        // apply() writes in the background; the listener is told at once, without waiting for the
        // disk.
        prefs.edit().putString(KEY_SUB_CONFIG, new Gson().toJson(config)).apply();
        // The field is read once, so a listener cleared in between is not called on null.
        OnCfgListener listener = onCfgListener;
        if (listener != null) {
            listener.onCfgChanged(config);
        }
    }

    /** The subtitle language chosen in the player menu (a sub_val_arr value), "" when none. */
    public String getSubLang() {
        // Before the store is opened this reads as no language chosen.
        return prefs == null ? "" : prefs.getString(KEY_SUB_LANG, "");
    }
}
