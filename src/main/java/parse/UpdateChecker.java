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
    public String updateUrl;
    public int versionCode;
    public String packageName;

    public UpdateChecker(){
        packageName = AppMain.ctx().getPackageName();
        versionCode = 0;
        try {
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
        String sU = null;
        String sv = null;
        String pn = null;
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                JsonToken peek = jsonReader.peek();
                MLog.d("b","parseItem " + peek);
                if (JsonToken.NAME.equals(peek)) {
                    String nextName = jsonReader.nextName();
                    if (nextName.equals("url")) {
                        sU = jsonReader.nextString();
                    } else if (nextName.equals("version")) {
                        sv = jsonReader.nextString();
                    } else if (nextName.equals("package_name")) {
                        pn = jsonReader.nextString();
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
            sU = null;
            sv = null;
            pn = null;
        } finally {
            try {
                jsonReader.endObject();
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(sU)) {
            return;
        }
        if (TextUtils.isEmpty(sv)) {
            return;
        }
        if (TextUtils.isEmpty(pn)) {
            return;
        }
        if (!pn.equals(packageName)) {
            return;
        }

        int check = -1;
        try {
            check = Integer.valueOf(sv);
        } catch (Exception ignored) {}
        if(check>versionCode){
            updateUrl = sU;
            Log.i("b", "检查到有新版本，更新。");
        }
    }
}
