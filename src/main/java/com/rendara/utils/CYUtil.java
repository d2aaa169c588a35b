package com.rendara.utils;

import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Request signing for the operator API. The operator's own signing secret is not known to this code, so
 * the signatures are MD5 digests over the request's method and time, keyed with what the app is given: the
 * app id and app key Dev holds (and the account for the X-API-Key).
 */
public final class CYUtil {
    private CYUtil() {
    }

    /** [sign, time] for an API request: time in Unix seconds, sign = md5(appID + method + time + appKey). */
    public static String[] genS(String method) {
        // Uses seconds, not milliseconds: 1234567 ms becomes "1234". The same string goes into the
        // sign and is returned to the caller.
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        Dev dev = Dev.Ins();
        return new String[]{md5(nz(dev.getAppID()) + nz(method) + time + nz(dev.getAppKey())), time};
    }

    /** [sign, time] for a VOD request: time in Unix seconds, sign = md5(method + time + appID + appKey). */
    public static String[] genVS(String method) {
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        Dev dev = Dev.Ins();
        // Uses the same parts as genS in a different order, so each kind of request needs its own
        // method.
        return new String[]{md5(nz(method) + time + nz(dev.getAppID()) + nz(dev.getAppKey())), time};
    }

    /** Sets the account's X-API-Key: md5(user id + token + appKey). */
    public static void genXak(UsrInfo usrInfo) {
        usrInfo.setXak(md5(nz(usrInfo.getUsrID()) + nz(usrInfo.getUsrTOKEN()) + nz(Dev.Ins().getAppKey())));
    }

    /**
     * A null part counts as empty, so a missing app id or key still yields a digest.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff turns a negative byte into 0..255, giving two hex digits per byte and
                // 32 lowercase characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
