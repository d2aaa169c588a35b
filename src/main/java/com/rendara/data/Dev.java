/*
 * Keeps one shared holder of the link settings. The home screen pushes its values in through the
 * setters. Hardware and version code are read from the platform on demand, the first time a getter
 * finds them empty. toString gives a one-line text of every field except appKey.
 */
package com.rendara.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.utils.AppMain;

/**
 * Device and app configuration of the operator link: what the home screen sets once (inner host, device
 * type, app id and key, file provider, content tag, show-tips) and what the device reports (hardware,
 * version code).
 */
public class Dev {
    /**
     * Single instance, created on the first Ins() call; the second null check inside the lock
     * stops two threads that both saw null from each building an object.
     */
    private static Dev ins;

    private String innerHost;
    private int devType;
    private String appID;
    private String appKey;
    private String provider;
    private String contentTag;
    private boolean showTips;
    private String hardware;
    private String verCode;

    private Dev() {
    }

    public static Dev Ins() {
        if (ins == null) {
            synchronized (Dev.class) {
                if (ins == null) {
                    ins = new Dev();
                }
            }
        }
        return ins;
    }

    /**
     * Reads the device's hardware name and this app's version code.
     */
    public void checkHardware(Context context) {
        // Hardware is read from Build first, so it is set even when the context is null or the
        // package lookup throws.
        hardware = Build.HARDWARE;
        // Starts at "0" rather than empty, so after a failed lookup getVerCode returns "0" and
        // does not retry on every call.
        verCode = "0";
        if (context == null) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer build number of the installed package, so a code of 42 is
            // stored as the text "42".
            verCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getHardware() {
        // Filling on demand also refreshes verCode, because checkHardware always sets both fields
        // together.
        if (TextUtils.isEmpty(hardware)) {
            checkHardware(AppMain.ctx());
        }
        return hardware;
    }

    public String getVerCode() {
        if (TextUtils.isEmpty(verCode)) {
            checkHardware(AppMain.ctx());
        }
        return verCode;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getInnerHost() {
        return innerHost;
    }

    public void setInnerHost(String innerHost) {
        this.innerHost = innerHost;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    @Override
    public String toString() {
        return "[Dev: innerHost=" + innerHost + " devType=" + devType + " appID=" + appID
                + " provider=" + provider + " contentTag=" + contentTag + " showTips=" + showTips
                + " hardware=" + hardware + " verCode=" + verCode + " ]";
    }
}
