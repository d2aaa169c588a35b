package com.rendara.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.utils.AppMain;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: handler messages, the app's root folder and files in it, nonce and time strings,
 * package versions, network state and the public IP.
 */
public final class Utils {
    /** IP lookup service: its answer carries the public IP ("query") and the place. */
    private static final String PUB_IP_URL = "http://ip-api.com/json/";
    /**
     * 62 characters; 16 draws give 62^16, about 4.8e28, possible nonces.
     */
    private static final String NONCE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * A single SecureRandom shared by all callers; SecureRandom may be used from several threads
     * at once.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private Utils() {
    }

    public static Application getApp() {
        // ctx() is the AppMain instance itself, so the cast holds once onCreate has run. Before
        // that, this returns null.
        return (Application) AppMain.ctx();
    }

    // ---- handler messages (a null handler sends nothing) ----

    public static void sendMsg(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void sendMsg(Handler handler, int what, long delayMillis) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    public static void sendMsg(Handler handler, Bundle bundle, int what) {
        // A delay of 0 sends the message at once.
        sendMsg(handler, bundle, what, 0L);
    }

    public static void sendMsg(Handler handler, Bundle bundle, int what, long delayMillis) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /** Sends the object as the message's obj. */
    public static void sendMsg(Handler handler, Object obj, int what) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    public static void sendMsgArg1(Handler handler, int arg1, int what) {
        if (handler != null) {
            // arg2 is always 0 in this form.
            handler.sendMessage(handler.obtainMessage(what, arg1, 0));
        }
    }

    public static void sendMsgArg12(Handler handler, int arg1, int arg2, int what, long delayMillis) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2), delayMillis);
        }
    }

    public static void removeMsg(Handler handler, int what) {
        if (handler != null) {
            // Removes every pending message with this what, whatever its obj or data.
            handler.removeMessages(what);
        }
    }

    // ---- views ----

    /**
     * Marks the view selected or not; with requestFocus it also takes the focus (made focusable first).
     */
    public static void changeViewFocus(View view, boolean selected, boolean requestFocus) {
        if (view == null) {
            return;
        }
        view.setSelected(selected);
        // A view that already has the focus is left alone, so focus is not asked for again.
        if (requestFocus && !view.isFocused()) {
            // requestFocus does nothing on a view that is not focusable, which is why focusable is
            // set first.
            view.setFocusable(true);
            view.requestFocus();
        }
    }

    // ---- files ----

    /** The app's own folder for the account file, logs, downloads and dumps. */
    public static String getRootPath(Context context) {
        // With a null context this falls back to AppMain.ctx(). That is null before
        // AppMain.onCreate, and getFilesDir then throws.
        Context ctx = context != null ? context : AppMain.ctx();
        File dir = ctx.getFilesDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The file's text, or null when it cannot be read. */
    public static String getFileContentForPath(File file) {
        // A missing path or a folder gives null without going through the exception path.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            // Reads the whole file into memory and decodes it as UTF-8.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean saveFileContentForPath(String path, String content) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // FileOutputStream truncates an existing file, so content replaces it rather than
            // being appended. A null content leaves an empty file.
            out = new FileOutputStream(file);
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** Keeps a copy of downloaded data under the root folder (for looking into replies later). */
    public static boolean saveDataToSD(Context context, String name, String data) {
        // Only a bare file name is accepted. A name with "/" or ".." gives false, so the file
        // lands directly in the root folder.
        if (TextUtils.isEmpty(name) || name.contains("/") || name.contains("..")) {
            return false;
        }
        return saveFileContentForPath(getRootPath(context) + File.separator + name, data);
    }

    // ---- strings and time ----

    /** A random 16-character nonce for a request. */
    public static String genNonceStr() {
        StringBuilder builder = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            builder.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return builder.toString();
    }

    /** The current time in GMT+8 as yyyyMMddHHmmss (usable in file names). */
    public static String genGMT8_FullTime() {
        // A new format on every call, since SimpleDateFormat must not be shared between threads.
        // Locale.US keeps the digits ASCII on any device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // The time zone is fixed whatever the device's own zone is; for example, 16:00 UTC is
        // written with time part 000000, on the next day.
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }

    /** True when the text is not a JSON object or array (an error page, a bare word, nothing). */
    public static boolean jsonIsErr(String json) {
        if (TextUtils.isEmpty(json)) {
            return true;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            // Gson's lenient parsing turns a bare word into a string primitive. Such primitives,
            // like "ok" or 42, count as errors here.
            return !element.isJsonObject() && !element.isJsonArray();
        } catch (Exception e) {
            return true;
        }
    }

    // ---- packages ----

    /** The installed package's version code, or -1. */
    public static int getVerCode(Context context, String packageName) {
        try {
            // A missing package, a null name or a null context all give -1.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The package info of an APK file, or null when it is not a readable APK. */
    public static PackageInfo getDiskApkPackageInfo(Context context, String path) {
        try {
            // An unreadable or non-APK file gives null from the package manager itself. The catch
            // covers failures such as a null context.
            return context.getPackageManager().getPackageArchiveInfo(path, 0);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- network ----

    public static boolean isNetAvailable(Context context) {
        return isNetAvailableWithInfo(context) != null;
    }

    /** The active network when it is connected, else null. */
    public static NetworkInfo isNetAvailableWithInfo(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // A network that is still connecting counts as not available.
            return info != null && info.isConnected() ? info : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Asks the IP lookup service for the public address: [place ("country region city"), ip]. Unknown parts
     * keep UsrInfo's placeholders "xxx" and "xxx.xxx.xxx.xxx".
     */
    public static String[] getPubIPInfo() {
        // These defaults are returned unchanged on any failure. A partial answer replaces only the
        // parts it carries.
        String[] info = new String[]{"xxx", "xxx.xxx.xxx.xxx"};
        try {
            String json = OKHttpUtils.getIns().getUrlStr(PUB_IP_URL);
            if (jsonIsErr(json)) {
                return info;
            }
            // jsonIsErr also lets an array through. getAsJsonObject then throws, and the catch
            // returns the defaults.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            String ip = JsonHelper.getAsString(obj, "query");
            if (!TextUtils.isEmpty(ip)) {
                info[1] = ip;
            }
            StringBuilder place = new StringBuilder();
            for (String key : new String[]{"country", "regionName", "city"}) {
                String part = JsonHelper.getAsString(obj, key);
                if (!TextUtils.isEmpty(part)) {
                    // Missing parts leave no double spaces: with only country and city the result
                    // is "country city".
                    if (place.length() > 0) {
                        place.append(' ');
                    }
                    place.append(part);
                }
            }
            if (place.length() > 0) {
                info[0] = place.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
