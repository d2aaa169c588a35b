package response;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.R;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the login (1-1-2) and heartbeat (1-1-3) methods, and the account state it gives UsrInfo.
 * <pre>
 * {"code": int, "msg": text, "data": {
 *     "client_id": id, "token": token, "expire": days left, "sys_time": server time (Unix s),
 *     "heart_interval": seconds to the next heartbeat,
 *     "info": {"title": notice text, "content": seconds it stays (-1: no limit)},
 *     "img": [banner image URLs],
 *     "update_apps": [{"package_name", "url", "version", "tips"}]}}
 * </pre>
 * Codes and the UsrInfo state they set: 0 logged in (STATE_OK); 1001 device or account not registered
 * (STATE_INFO_ERR); 1002 wrong password (STATE_OTH_ERR); 1003 account expired (STATE_EXPIRE); 1004 the account
 * is logged in on another device (STATE_LOGINED_ERR); 1005 token not valid, log in again (STATE_NONE,
 * needReLogin); any other code STATE_OTH_SER_ERR; no reply or no JSON STATE_NET_BAD.
 */
public class LoginResponse {
    public static final int CODE_OK = 0;
    public static final int CODE_NOT_REGISTERED = 1001;
    public static final int CODE_WRONG_PASSWORD = 1002;
    public static final int CODE_EXPIRED = 1003;
    public static final int CODE_LOGGED_IN_ELSEWHERE = 1004;
    public static final int CODE_TOKEN_INVALID = 1005;
    /** Code kept when there was no usable reply. */
    public static final int CODE_NO_REPLY = -1;

    /**
     * Tag shared by this class's log lines.
     */
    private static final String TAG = "LoginResponse";
    /**
     * In milliseconds (60 s).
     */
    private static final long DEF_HEART_INTERVAL = 60000L;

    private final Context context;
    private final String usrID;
    private final String password;

    private int code = CODE_NO_REPLY;
    private boolean reLogin;
    private long heartInterval = DEF_HEART_INTERVAL;
    private String infoTitle;
    private long infoContent;
    private boolean img;
    private List<UpdateApp> updateApps;

    public LoginResponse(Context context, String usrID, String password) {
        this.context = context;
        this.usrID = usrID;
        this.password = password;
    }

    /** The password the requests carry (the account's stored one). */
    public String getPassword() {
        return password;
    }

    public int getCode() {
        return code;
    }

    /** The text shown with the refusal (UsrInfo's message). */
    public void setErrMsg(String errMsg) {
        UsrInfo.Ins().setMsgStr(errMsg);
    }

    /** True when the server asked for a new login (the token is no longer valid). */
    public boolean needReLogin() {
        return reLogin;
    }

    /** Milliseconds to wait before the next heartbeat. */
    public long getHeartInterval() {
        return heartInterval;
    }

    public boolean hasInfo() {
        return !TextUtils.isEmpty(infoTitle);
    }

    /** The notice text. */
    public String getInfoTitle() {
        return infoTitle;
    }

    /** How many seconds the notice stays (-1: no limit). */
    public long getInfoContent() {
        return infoContent;
    }

    public boolean hasImg() {
        return img;
    }

    public List<UpdateApp> getUpdateApps() {
        return updateApps;
    }

    /** Reads the reply of the method and sets UsrInfo's state, token, id, expiry and server time. */
    public void parse(String result, String method) {
        UsrInfo usrInfo = UsrInfo.Ins();
        // Every per-reply field is reset first, so a failed or refused reply never carries over
        // needReLogin, the notice, the banner flag or the update list of an earlier one.
        // heartInterval is not reset and keeps its last value.
        code = CODE_NO_REPLY;
        reLogin = false;
        infoTitle = null;
        infoContent = 0L;
        img = false;
        updateApps = null;

        JsonObject obj = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                JsonElement element = JsonParser.parseString(result);
                obj = element.isJsonObject() ? element.getAsJsonObject() : null;
            }
        } catch (Exception e) {
            MLog.e(TAG, method + " reply is no JSON: " + e.getMessage());
        }
        // A reply that is not a JSON object, or has no "code", counts as no reply. The raw text
        // becomes the message so it can still be shown.
        if (obj == null || JsonHelper.getAsString(obj, "code") == null) {
            usrInfo.setState(UsrInfo.STATE_NET_BAD);
            usrInfo.setMsgStr(TextUtils.isEmpty(result) ? "" : result);
            return;
        }

        try {
            // A "code" that is not a number stays CODE_NO_REPLY (-1), which the switch maps to
            // STATE_OTH_SER_ERR.
            code = obj.get("code").getAsInt();
        } catch (Exception e) {
            code = CODE_NO_REPLY;
        }
        String msg = JsonHelper.getAsString(obj, "msg");
        usrInfo.setMsgStr(msg == null ? "" : msg);
        JsonObject data = JsonHelper.getAsObject(obj, "data");
        // sys_time and expire are read before the switch, so refusals update them too. sys_time
        // comes in seconds and is stored in ms: "1700000000" gives 1700000000000.
        String sysTime = JsonHelper.getAsString(data, "sys_time");
        if (!TextUtils.isEmpty(sysTime)) {
            try {
                usrInfo.setSysTime(Long.parseLong(sysTime) * 1000L);
            } catch (NumberFormatException ignored) {
            }
        }
        String expire = JsonHelper.getAsString(data, "expire");
        if (expire != null) {
            usrInfo.setExpire(expire);
        }

        switch (code) {
            case CODE_OK:
                readLogin(usrInfo, data);
                break;
            case CODE_NOT_REGISTERED:
                usrInfo.setState(UsrInfo.STATE_INFO_ERR);
                break;
            case CODE_WRONG_PASSWORD:
                usrInfo.setState(UsrInfo.STATE_OTH_ERR);
                break;
            case CODE_EXPIRED:
                usrInfo.setState(UsrInfo.STATE_EXPIRE);
                break;
            case CODE_LOGGED_IN_ELSEWHERE:
                usrInfo.setState(UsrInfo.STATE_LOGINED_ERR);
                break;
            case CODE_TOKEN_INVALID:
                reLogin = true;
                usrInfo.setState(UsrInfo.STATE_NONE);
                break;
            default:
                usrInfo.setState(UsrInfo.STATE_OTH_SER_ERR);
                break;
        }
        MLog.d(TAG, method + " code=" + code + " state=" + usrInfo.getState());
    }

    private void readLogin(UsrInfo usrInfo, JsonObject data) {
        String id = JsonHelper.getAsString(data, "client_id");
        // When the reply has no client_id, the id the request was made with is kept.
        usrInfo.setUsrID(TextUtils.isEmpty(id) ? usrID : id);
        String token = JsonHelper.getAsString(data, "token");
        if (!TextUtils.isEmpty(token)) {
            usrInfo.setUsrTOKEN(token);
        }
        // This runs after setUsrTOKEN, so getTokenTime is read once the new token is stored.
        usrInfo.setExpireTimeStamp(usrInfo.getTokenTime());
        String interval = JsonHelper.getAsString(data, "heart_interval");
        if (!TextUtils.isEmpty(interval)) {
            try {
                // heart_interval is in seconds with a floor of 1 s: "30" gives 30000 ms, and "0"
                // or "-5" gives 1000 ms. A value that is not a number keeps the previous interval
                // (60000 ms at first).
                heartInterval = Math.max(1L, Long.parseLong(interval)) * 1000L;
            } catch (NumberFormatException ignored) {
            }
        }

        AppAdapter adapter = AppAdapter.getInstance();
        JsonObject info = JsonHelper.getAsObject(data, "info");
        infoTitle = JsonHelper.getAsString(info, "title");
        if (!TextUtils.isEmpty(infoTitle)) {
            try {
                // A missing or non-numeric duration becomes -1 (no limit). The notice is stored
                // only when it has a title.
                infoContent = Long.parseLong(JsonHelper.getAsString(info, "content"));
            } catch (Exception e) {
                infoContent = -1L;
            }
            if (context != null) {
                adapter.saveStr(context.getString(R.string.notice_text), infoTitle);
                adapter.saveLong(context.getString(R.string.notice_duration), infoContent);
            }
        }

        JsonArray imgs = JsonHelper.getAsArray(data, "img");
        // A missing or empty img array leaves the stored image URLs as they were.
        img = imgs != null && imgs.size() > 0;
        if (img && context != null) {
            adapter.saveStr(context.getString(R.string.cache_img_urls), imgs.toString());
        }

        JsonArray apps = JsonHelper.getAsArray(data, "update_apps");
        if (apps != null) {
            updateApps = new ArrayList<>();
            for (JsonElement element : apps) {
                // Entries that are not objects are skipped. version stays unset when it is absent
                // or not an integer.
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject item = element.getAsJsonObject();
                UpdateApp app = new UpdateApp();
                app.setPackageName(JsonHelper.getAsString(item, "package_name"));
                app.setUrl(JsonHelper.getAsString(item, "url"));
                try {
                    app.setVersion(Integer.parseInt(JsonHelper.getAsString(item, "version")));
                } catch (Exception ignored) {
                }
                app.setTips(JsonHelper.getAsString(item, "tips"));
                updateApps.add(app);
            }
        }

        // STATE_OK is set only after the whole reply is read. The account is then written out when
        // a context is given.
        usrInfo.setState(UsrInfo.STATE_OK);
        if (context != null) {
            usrInfo.writeUserInfo(context);
        }
    }
}
