package com.rendara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendara.R;
import com.utils.AppMain;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's persistent settings (SharedPreferences "app_adapter"): strings, ints, longs, booleans and
 * objects (stored as Gson JSON). Until init is called it uses the Application's context; without any
 * context reads give the defaults ("", 0, false, null) and writes are dropped.
 */
public final class AppAdapter {
    private static final String PREFS_NAME = "app_adapter";
    private static AppAdapter instance;

    private final Gson gson = new Gson();
    /**
     * volatile, so a prefs value set by init on one thread is seen by readers on other threads.
     */
    private volatile SharedPreferences prefs;

    private AppAdapter() {
    }

    public static AppAdapter getInstance() {
        if (instance == null) {
            synchronized (AppAdapter.class) {
                if (instance == null) {
                    instance = new AppAdapter();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            // Keeps the application context, so passing a screen here does not hold on to that
            // screen.
            prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public void release() {
        synchronized (AppAdapter.class) {
            // After release the next getInstance builds a new instance, and prefs() opens the file
            // again through AppMain.ctx().
            prefs = null;
            instance = null;
        }
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            // Opens lazily for callers that never ran init. It stays null when AppMain.ctx()
            // returns null.
            init(AppMain.ctx());
        }
        return prefs;
    }

    public String getStr(String key) {
        SharedPreferences p = prefs();
        return p == null ? "" : p.getString(key, "");
    }

    public void saveStr(String key, String value) {
        SharedPreferences p = prefs();
        if (p != null) {
            // apply() writes to disk in the background. A read right after it already sees the new
            // value.
            p.edit().putString(key, value).apply();
        }
    }

    public int getInt(String key) {
        SharedPreferences p = prefs();
        // A missing key, or no context, reads as -1.
        return p == null ? -1 : p.getInt(key, -1);
    }

    public void saveInt(String key, int value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putInt(key, value).apply();
        }
    }

    public long getLong(String key) {
        SharedPreferences p = prefs();
        return p == null ? 0L : p.getLong(key, 0L);
    }

    public void saveLong(String key, long value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putLong(key, value).apply();
        }
    }

    public boolean getB(String key) {
        SharedPreferences p = prefs();
        return p != null && p.getBoolean(key, false);
    }

    public void saveB(String key, boolean value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * The stored object read back from its JSON as Gson's plain types: a list comes back as an
     * ArrayList, text as String, numbers as Double, objects as maps. Null when nothing is stored.
     */
    public Object getObj(String key) {
        String json = getStr(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Numbers come back as Double, so a stored 3 reads as 3.0. Unreadable JSON gives null.
            return gson.fromJson(json, Object.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveObj(String key, Object value) {
        if (value == null) {
            // Saving null removes the key, so getObj then returns null instead of parsing the JSON
            // "null".
            remove(key);
        } else {
            saveStr(key, gson.toJson(value));
        }
    }

    public void remove(String key) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().remove(key).apply();
        }
    }

    /** The banner image URLs the server last sent (kept under R.string.cache_img_urls); never null. */
    public List<String> getSysImgUrls(Context context) {
        // context must not be null. Missing or unreadable JSON gives an empty list.
        String json = getStr(context.getString(R.string.cache_img_urls));
        List<String> urls = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                urls = gson.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return urls == null ? new ArrayList<String>() : urls;
    }
}
