/*
 * Scans a JSON array of update entries for one meant for this app with a higher version. The
 * constructor records the installed package name and version code. parseUpdateList walks the array
 * and passes each object to parseUpdateEntry, which sets updateUrl when an entry qualifies.
 * updateUrl is never cleared here, so it keeps any earlier value.
 */
package parse;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.utils.MLog;
import com.utils.AppMain;

import java.io.IOException;
import java.io.StringReader;

/**
 * 检测更新结果
 *
 * */
public final class UpdateChecker {
    /**
     * Stays null until a qualifying entry is seen; a later qualifying entry overwrites an earlier
     * one.
     */
    public String updateUrl;
    public int versionCode;
    public String packageName;

    public UpdateChecker(){
        packageName = AppMain.ctx().getPackageName();
        versionCode = 0;
        try {
            // Left at 0 if the package lookup fails.
            versionCode = AppMain.ctx().getPackageManager().getPackageInfo(packageName,0).versionCode;
        } catch (PackageManager.NameNotFoundException unused) {
        }
    }
    public final void parseUpdateList(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }

        StringReader stringReader = new StringReader(str);
        JsonReader jsonReader = new JsonReader(stringReader);

        try {
            jsonReader.beginArray();

            while (jsonReader.hasNext()) {
                JsonToken peek = jsonReader.peek();
                MLog.d("b","parse " + peek);
                if (JsonToken.BEGIN_OBJECT.equals(peek)) {
                    parseUpdateEntry(jsonReader);
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The array is closed here whether parsing succeeded or failed; errors are
                // ignored.
                jsonReader.endArray();
            } catch (Exception ignored) {
            }

            try {
                jsonReader.close();
            } catch (Exception ignored) {
            }

            try {
                stringReader.close();
            } catch (Exception ignored) {
            }
        }

    }

    public final void parseUpdateEntry(JsonReader jsonReader) {
        String url = null;
        String version = null;
        String pkgName = null;
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                JsonToken peek = jsonReader.peek();
                MLog.d("b","parseItem " + peek);
                if (JsonToken.NAME.equals(peek)) {
                    String nextName = jsonReader.nextName();
                    if (nextName.equals("url")) {
                        url = jsonReader.nextString();
                    } else if (nextName.equals("version")) {
                        version = jsonReader.nextString();
                    } else if (nextName.equals("package_name")) {
                        pkgName = jsonReader.nextString();
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }

        } catch (Exception e) {
            // An unreadable entry clears all three fields, so it is skipped below.
            e.printStackTrace();
            url = null;
            version = null;
            pkgName = null;
        } finally {
            try {
                jsonReader.endObject();
            } catch (Exception ignored) {
            }
        }
        // Entries missing a url, version or package name, or naming another package, are ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(version)) {
            return;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if (!pkgName.equals(packageName)) {
            return;
        }

        int listedVersion = -1;
        try {
            // A non-numeric version keeps -1. For example, "12" with versionCode 10 selects the
            // url, while "10" does not, since the check is strictly greater.
            listedVersion = Integer.valueOf(version);
        } catch (Exception ignored) {}
        if(listedVersion>versionCode){
            updateUrl = url;
            Log.i("b", "检查到有新版本，更新。");
        }
    }
}
