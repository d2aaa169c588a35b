/*
 * Keeps one process-wide record of the set-top box login: four credential strings, a login state
 * code, expiry and server time, and IP and address text. readUserInfo loads the credentials from a
 * newline-separated file named by confName under Utils.getRootPath. It then replaces them with any
 * related app's provider row whose token carries a later expiry. writeUserInfo saves them back in
 * the same line format. setConfName must be called first, since reading, writing, deleting and
 * both cache paths depend on it. Token expiry is parsed from the token text and compared with the
 * time given to setSysTime, or with the device clock when none is set.
 */
package com.rendara.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.rendara.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import app.cache.CacheKey;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 机顶盒用户对象，存储用户名、用户密码、用户id、用户token
 */

public class UsrInfo {
    private static final String TAG = UsrInfo.class.getSimpleName();
    /**
     * 用户信息对应的个数(UserName  UserPwd  UserID  Token)
     */
    public static final int USR_INFO_NUM = 4;
    /**
     * Volatile so the double-checked locking in Ins() never hands another thread a partly built
     * instance.
     */
    private static volatile UsrInfo ins = null;

    /**
     * 空状态
     */
    public static final int STATE_NONE = -1;
    /**
     * 登录成功标识
     */
    public static final int STATE_OK = -2;
    /**
     * 过期了
     */
    public static final int STATE_EXPIRE = -3;
    /**
     * 网络异常
     */
    public static final int STATE_NET_BAD = -4;
    /**
     * 应用信息错误
     */
    public static final int STATE_INFO_ERR = -5;
    /**
     * 返回其它错误
     */
    public static final int STATE_OTH_ERR = -7;
    /**
     * 返回其它服务器错误
     */
    public static final int STATE_OTH_SER_ERR = -6;
    /**
     * 已经有账号登录错误
     */
    public static final int STATE_LOGINED_ERR = -8;
    /**
     * 提示已有账号
     */
    public static final int STATE_EXISTS_ERR = -7;


    private long expireTimeStamp;
    private String xak;
    /**
     * 用户账号、用户密码、用户id、用户token
     */
    private String[] usrInfos = new String[USR_INFO_NUM];

    /**
     * 缓存的文件名
     */
    private String confName;
    /**
     * 需要值对比文件的名称集合
     */
    private String needCheckPackageInfoForUpdate;

    /**
     * 过期时间
     */
    private AtomicInteger expire = new AtomicInteger(0);

    /**
     * Starts at STATE_NONE, and reset() puts it back there. setState writes it, and isLoginOK,
     * isExpireErr and isInfoErr compare it.
     */
    private AtomicInteger state = new AtomicInteger(STATE_NONE);

    /**
     * Zero or negative means unset, and getSysTime then returns the device clock instead.
     */
    private long sysTime;

    private String msgStr;
    private int tlen;

    private String ipStr, addStr;

    private String errTips;

    private String errTipsHead;

    /**
     * reset() makes every credential slot an empty string rather than null, and sets ip and
     * address to the values that ipIsOK and addrIsOK reject.
     */
    private UsrInfo() {
        reset();
    }

    /**
     * Creates the shared instance on first use. The second null check inside the lock stops two
     * threads that both saw null from building two objects. After release() clears ins, the next
     * call builds a fresh one.
     */
    public static UsrInfo Ins() {
        if (ins == null) {
            synchronized (UsrInfo.class) {//进入代码块加锁
                if (ins == null) {
                    ins = new UsrInfo();
                }
            }
        }
        return ins;
    }


    /**
     * Deletes only hidden, dot-prefixed files of zero length in the root directory and keeps
     * non-empty ones. It returns quietly if the directory is missing or if listFiles yields null
     * or nothing.
     */
    public void clearOldUsrInfo(Context ctx) {
        File rootDir = new File(Utils.getRootPath(ctx));
        if (!rootDir.exists()) {
            return;
        }
        File[] files = rootDir.listFiles(UsrInfo::isHiddenEntry);
        if (files == null || files.length == 0) {
            Log.e(TAG, "clearOldUsrInfo null");
            return;
        }
        for (File file : files) {
            if (file.length() == 0) {
                Log.d(TAG, "clearOldUsrInfo del " + file.getAbsolutePath());
                file.delete();
            }
        }
    }

    /**
     * Used as a FilenameFilter. It accepts names that begin with a dot, so ".abc" passes, while
     * "abc" and an empty name do not.
     */
    public static boolean isHiddenEntry(File dir, String name) {
        Log.d(TAG, "dir->" + dir.getAbsolutePath() + " name->" + name);
        return !TextUtils.isEmpty(name) && name.startsWith(".");
    }

    /**
     * 删除本地缓存的登录用户信息文件
     *
     * @param context 上下文
     */
    public void delUserInfo(Context context) {
        if (TextUtils.isEmpty(confName) || context == null) {
            return;
        }
        File file = new File(Utils.getRootPath(context), confName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 获取用户心跳缓存的文件路径
     *
     * @param context 上下文
     * @return 文件路径
     */
    public String getCacheHeartPath(Context context) {
        return getCacheHeartPath(context, confName);
    }

    /**
     * 获取文件存储路径
     *
     * @param context 上下文
     * @param name    存储文件名称
     */
    public String getCacheHeartPath(Context context, String name) {
        // Example: root /r with name box gives /r/box_ser_req_heart.json. A null name is
        // concatenated as the text "null".
        return Utils.getRootPath(context) + File.separator + name + "_ser_req_heart.json";
    }

    /**
     * 获取用户登录缓存的文件路径
     *
     * @param context 上下文
     * @return 用户登录缓存的文件路径
     */
    public String getCacheLoginPath(Context context) {
        return getCacheLoginPath(context, confName);
    }

    public String getCacheLoginPath(Context context, String name) {
        // Built the same way as the heart path but with the _ser_req_login.json suffix, so both
        // files share the conf name as prefix.
        return Utils.getRootPath(context) + File.separator + name + "_ser_req_login.json";
    }

    public boolean ipIsOK() {
        // False for empty text and for the exact default that reset() and getIpAndAddr assign when
        // no IP is known.
        return !TextUtils.isEmpty(ipStr) && !ipStr.equals("xxx.xxx.xxx.xxx");
    }

    public boolean addrIsOK() {
        // False for empty text and for the exact default that reset() and getIpAndAddr assign when
        // no address is known.
        return !TextUtils.isEmpty(addStr) && !addStr.equals("xxx");
    }

    public String getAddStr() {
        return addStr;
    }

    public String getConfName() {
        return confName;
    }

    public String getErrTips() {
        return errTips;
    }

    public String getErrTipsHead() {
        return errTipsHead;
    }

    public String getExpire() {
        // Returns "0" instead of throwing once release() has set the counter to null.
        return String.valueOf(expire == null ? 0 : expire.get());
    }

    public long getExpireTimeStamp() {
        return expireTimeStamp;
    }

    public String getIpStr() {
        return ipStr;
    }

    public String getMsgStr() {
        return msgStr;
    }

    /**
     * 获取需要校验的包名的文件集合
     */
    public String getNeedCheckPackageInfoForUpdate() {
        return needCheckPackageInfoForUpdate;
    }

    /**
     * 获取登录状态
     */
    public int getState() {
        return state.get();
    }

    /**
     * 获取系统时间，未设置时使用本机时间
     */
    public long getSysTime() {
        // Example: after setSysTime(5000) this returns 5000; with 0 or -1 it returns the current
        // device time in milliseconds.
        return sysTime <= 0 ? java.lang.System.currentTimeMillis() : sysTime;
    }

    public int getTlen() {
        return tlen;
    }


    /**
     * 获取token到期时间
     */
    public long getTokenTime() {
        return getTokenTime(usrInfos);
    }

    /**
     * 获取token到期时间，token用-分割为5段，第2段为秒级时间戳
     */
    public long getTokenTime(String[] users) {
        // Needs a token of exactly five parts separated by "-". The second part is read as seconds
        // and multiplied into milliseconds, so "a-10-b-c-d" gives 10000. An empty token or any
        // other part count gives 0. A non-numeric second part throws NumberFormatException to the
        // caller.
        String token = getUsrTOKEN(users);
        Log.d(TAG, "getTokenTime token empty=" + TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            String[] tokens = token.split("-");
            if (tokens.length == 5) {
                Date timeAfter20550101 = new Date(Long.parseLong(tokens[1]) * 1000);
                return timeAfter20550101.getTime();
            }
        }
        return 0L;
    }

    /**
     * 获取用户id
     */
    public String getUsrID() {
        // Slot layout is 0 account, 1 password, 2 id, 3 token. The getters, setters and the line
        // order readUserInfo expects all rely on it.
        return usrInfos[2];
    }

    /**
     * 获取用户密码
     */
    public String getUsrPS() {
        return usrInfos[1];
    }

    /**
     * 获取用户账号
     */
    public String getUsrSN() {
        return usrInfos[0];
    }

    public String getUsrTOKEN() {
        return getUsrTOKEN(usrInfos);
    }

    public String getUsrTOKEN(String[] users) {
        // Reads slot 3 of whichever array is passed. The same expiry logic can then check both the
        // held credentials and a candidate row from another app.
        return users[3];
    }

    public String getXak() {
        return xak;
    }

    /**
     * 是否四项用户信息都存在
     *
     * @return 结果返回true标识都存在
     */
    public boolean isInfoOK() {
        return usrInfosIsOKFull(usrInfos);
    }

    /**
     * 是否是由于过期造成的
     */
    public boolean isExpireErr() {
        return state.get() == STATE_EXPIRE;
    }

    /**
     * 是否是由于信息不全造成的
     */
    public boolean isInfoErr() {
        return state.get() == STATE_INFO_ERR;
    }

    /**
     * 判断是否登录成功
     */
    public boolean isLoginOK() {
        return state.get() == STATE_OK;
    }

    /**
     * 判断是否存在用户账号与用户密码
     *
     * @return 结果返回true标识同时存在
     */
    public boolean isUsrBaseInfoOK() {
        // Checks only account and password, so id and token may still be empty when this is true.
        return !TextUtils.isEmpty(getUsrSN()) && !TextUtils.isEmpty(getUsrPS());
    }

    /**
     * 是否包含完整的登录信息
     *
     * @return 结果返回true标识包含有全
     */
    public boolean usrInfosIsOKFull() {
        return usrInfosIsOKFull(usrInfos);
    }

    /**
     * 是否包含完整的登录信息
     *
     * @return 结果返回true标识包含有全
     */
    public boolean usrInfosIsOKFull(String[] users) {
        // True only when all four slots are non-empty. TextUtils.isEmpty treats a null entry as
        // empty too.
        for (int i = 0; i < USR_INFO_NUM; i++) {
            if (TextUtils.isEmpty(users[i])) {
                return false;
            }
        }
        return true;
    }


    /**
     * 读取用户登录信息
     *
     * @param ctx 上下文
     */
    public void readUserInfo(Context ctx) {
        Log.d(TAG, "readUserInfo pid=" + android.os.Process.myPid());
        // Without a conf name there is no file to read, and the held values are left unchanged.
        if (TextUtils.isEmpty(confName) || ctx == null) {
            return;
        }
        File file = new File(Utils.getRootPath(ctx), confName);
        String relativeAppNewestToken = null;
        try {
            String content = Utils.getFileContentForPath(file);
            if (!TextUtils.isEmpty(content)) {
                // Line i fills slot i. With fewer than four lines, the later slots keep their
                // previous values. A file of more than four lines throws on the array bounds, and
                // the catch below then resets everything.
                String[] info = content.split("\n");
                for (int i = 0, infoLength = info.length; i < infoLength; i++) {
                    usrInfos[i] = info[i];
                }
            }
            // Asks every package in the relative_apps resource except this app itself. Each is
            // queried through its "<package>.clib.provider" content URI with the USR_INFO command
            // and the same conf name. The first row's four columns are read in slot order.
            String[] relativeApps = ctx.getResources().getStringArray(R.array.relative_apps);
            Log.d(TAG, "readUserInfo relativeApps=" + relativeApps);
            for (String relativeApp : relativeApps) {
                if (!relativeApp.equals(ctx.getPackageName())) {
                    Log.d(TAG, "relativeApp=" + relativeApp);
                    Log.d(TAG, "confName=" + confName);
                    Cursor query = ctx.getContentResolver().query(Uri.parse(String.format("content://%s.clib.provider?cmd=%s&conf=%s", relativeApp, CacheKey.USR_INFO, confName)), null, null, null, null);
                    Log.d(TAG, "readUserInfo cursor=" + query);
                    // A null cursor means that app answered nothing, so the loop moves on to the
                    // next package.
                    if (query == null) {
                        continue;
                    }
                    if (query.moveToNext()) {
                        Log.d(TAG, "read relativeApp=" + relativeApp + " data ok, handling.");
                        String[] tmpUsr = new String[UsrInfo.USR_INFO_NUM];
                        for (int i = 0; i < UsrInfo.USR_INFO_NUM; i++) {
                            tmpUsr[i] = query.getString(i);
                            Log.d(TAG, "read provider " + i);
                        }
                        // A row counts only if all four columns are non-empty, and it replaces the
                        // held values only when its token expiry is strictly later. Example: held
                        // expiry 0 and row expiry 10000 copies the row, while equal expiries keep
                        // the current values. Each comparison uses the values updated so far, so
                        // the latest expiry among all apps wins.
                        if (usrInfosIsOKFull(tmpUsr)) {
                            long contrastTime = getTokenTime(tmpUsr);
                            long time = getTokenTime();
                            if (contrastTime > time) {
                                //token过期时间晚于当前token
                                Log.d(TAG, "relativeApp=" + relativeApp + " data is newer, copy.");
                                relativeAppNewestToken = relativeApp;
                                for (int i = 0; i < UsrInfo.USR_INFO_NUM; i++) {
                                    usrInfos[i] = tmpUsr[i];
                                }
                            }
                        }
                        query.close();
                    }
                }
            }
            Log.d(TAG, "relativeAppNewestToken=" + relativeAppNewestToken);
        } catch (Exception e) {
            e.printStackTrace();
            reset();
        }
    }

    /**
     * 读取用户登录信息
     *
     * @param ctx         上下文
     * @param confileName 配置文件名
     */
    public String[] readUserInfoForCmd(Context ctx, String confileName) {
        // Unlike readUserInfo, this fills a local array and never changes the held credentials or
        // state.
        if (TextUtils.isEmpty(confileName) || ctx == null) {
            return null;
        }
        String[] usrInfos = new String[USR_INFO_NUM];
        File file = new File(Utils.getRootPath(ctx), confileName);
        try {
            String content = Utils.getFileContentForPath(file);
            if (!TextUtils.isEmpty(content)) {
                String[] info = content.split("\n");
                for (int i = 0, infoLength = info.length; i < infoLength; i++) {
                    String s = info[i];
                    // An empty line leaves its slot null, and the check below then rejects the
                    // whole result.
                    if (!TextUtils.isEmpty(s)) {
                        usrInfos[i] = s;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            usrInfos = null;
        }

        // Returns null unless all four slots ended up non-empty, so callers get either a complete
        // set or nothing.
        if (usrInfos != null) {
            for (int i = 0, length = usrInfos.length; i < length; i++) {
                String usrinfo = usrInfos[i];
                if (TextUtils.isEmpty(usrinfo)) {
                    usrInfos = null;
                    break;
                }
            }
        }

        return usrInfos;
    }

    /**
     * 回收
     */
    public void release() {
        // Clears the singleton reference so that Ins() builds a new object. On this object the
        // expire counter becomes null, which getExpire and setExpire allow for.
        ins = null;
        usrInfos = null;
        confName = null;
        expire = null;
        needCheckPackageInfoForUpdate = null;
        msgStr = null;
    }

    /**
     * 重置用户登录信息
     */
    public void reset() {
        // Resets only the login data, state, times and ip/address. confName, xak, msgStr, the
        // error tips and expireTimeStamp keep their values.
        tlen = 0;
        expire.set(0);
        state.set(STATE_NONE);
        sysTime = 0;
        // Empty strings rather than nulls, so isInfoOK is false and writeUserInfo would write no
        // line.
        Arrays.fill(usrInfos, "");
        ipStr = "xxx.xxx.xxx.xxx";
        addStr = "xxx";
    }

    /**
     * 设置地址信息
     *
     * @param addStr 地址信息
     */
    public void setAddStr(String addStr) {
        this.addStr = addStr;
    }

    /**
     * 设置缓存的配置文件名
     *
     * @param confName 配置文件名称
     */
    public void setConfName(String confName) {
        this.confName = confName;
    }

    public void setXak(String xak) {
        this.xak = xak;
    }

    /**
     * 设置到期值，解析失败时置为0
     *
     * @param expire 到期信息
     */
    public void setExpire(String expire) {
        // Example: "30" stores 30, while null or "abc" fails to parse and stores 0.
        if (this.expire != null) {
            try {
                this.expire.set(Integer.parseInt(expire));
            } catch (Exception e) {
                this.expire.set(0);
            }
        }
    }

    public void setErrTips(String errTips) {
        this.errTips = errTips;
    }

    public void setErrTipsHead(String errTipsHead) {
        this.errTipsHead = errTipsHead;
    }

    public void setExpireTimeStamp(long expireTimeStamp) {
        this.expireTimeStamp = expireTimeStamp;
    }

    public void setIpStr(String ipStr) {
        this.ipStr = ipStr;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    /**
     * 设置需要校验的包名的文件集合
     *
     * @param needCheckPackageInfoForUpdate 包名的文件集合
     */
    public void setNeedCheckPackageInfoForUpdate(String needCheckPackageInfoForUpdate) {
        this.needCheckPackageInfoForUpdate = needCheckPackageInfoForUpdate;
    }

    /**
     * 设置登录状态
     *
     * @param state 登录状态值
     */
    public synchronized void setState(int state) {
        this.state.set(state);
    }

    /**
     * 设置系统时间，用于判断token是否过期
     *
     * @param sysTime 系统时间
     */
    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    public void setTlen(int tlen) {
        this.tlen = tlen;
    }

    /**
     * 设置用户id
     *
     * @param usrID 用户id
     */
    public void setUsrID(String usrID) {
        this.usrInfos[2] = usrID;
    }

    /**
     * 设置用户密码
     *
     * @param usrPS 用户密码
     */
    public void setUsrPS(String usrPS) {
        this.usrInfos[1] = usrPS;
    }

    /**
     * 设置用户账号
     *
     * @param usrSN 用户账号
     */
    public void setUsrSN(String usrSN) {
        this.usrInfos[0] = usrSN;
    }

    /**
     * 设置用户token
     *
     * @param usrTOKEN 用户token
     */
    public void setUsrTOKEN(String usrTOKEN) {
        this.usrInfos[3] = usrTOKEN;
    }

    public boolean tokenExpired() {
        return tokenExpired(usrInfos);
    }

    public boolean tokenExpired(String[] users) {
        long tokenTime = getTokenTime(users);
        long sysTime = getSysTime();
        Log.d(TAG, "tokenExpired " + tokenTime + " " + sysTime);
        // Expired when the token expiry is at or before getSysTime(). An unparseable token gives
        // 0, which counts as expired against any positive time. Example: expiry 10000 against time
        // 10000 is expired, against 9999 it is not.
        return tokenTime - getSysTime() <= 0;
    }

    /**
     * 写入机顶盒用户登录信息
     *
     * @param ctx 上下文
     */
    public void writeUserInfo(Context ctx) {
        MLog.dWithLog(TAG, "writeUserInfo " + confName);
        if (TextUtils.isEmpty(confName) || ctx == null) {
            return;
        }
        // Account, password and id are required, but the token is not. If any of the three is
        // missing, the existing file stays untouched.
        if (TextUtils.isEmpty(getUsrID()) || TextUtils.isEmpty(getUsrPS()) || TextUtils.isEmpty(getUsrSN())) {
            return;
        }
        // Zero-length hidden files in the root are cleared first. The target file is then deleted
        // and written again from scratch.
        clearOldUsrInfo(ctx);
        StringBuilder sb = new StringBuilder();
        File file = new File(Utils.getRootPath(ctx), confName);
        if (file.exists()) {
            file.delete();
        }
        sb.setLength(0);
        // Empty slots are skipped rather than written as blank lines, so a missing token yields
        // three lines. Every line ends with a newline, and readUserInfo's split drops the last,
        // empty piece.
        for (int i = 0; i < USR_INFO_NUM; i++) {
            String usrInfo = usrInfos[i];
            if (!TextUtils.isEmpty(usrInfo)) {
                sb.append(usrInfo).append("\n");
            }
        }
        Utils.saveFileContentForPath(file.getAbsolutePath(), sb.toString());

    }

    @Override
    public String toString() {
        // The state part prints the AtomicInteger's current number.
        return "[UsrInfo:" +
                " UsrID=" + getUsrID() +
                " UsrPS=" + getUsrPS() +
                " UsrSN=" + getUsrSN() +
                " UsrTOKEN=" + getUsrTOKEN() +
                " state=" + state +
                " ]";
    }

    /**
     * Reads the stored ip and address through AppAdapter, using keys from string resources. Empty
     * results fall back to the same defaults as reset(), which ipIsOK and addrIsOK reject. Returns
     * them as [ip, address] without changing this object's fields.
     */
    public String[] getIpAndAddr(Context aContext) {
        String ipAddress = AppAdapter.getInstance().getStr(aContext.getString(R.string.uip));
        String address = AppAdapter.getInstance().getStr(aContext.getString(R.string.uaddr));

        if (TextUtils.isEmpty(ipAddress)) {
            ipAddress = "xxx.xxx.xxx.xxx";
        }

        if (TextUtils.isEmpty(address)) {
            address = "xxx";
        }

        return new String[]{ipAddress, address};
    }
}
