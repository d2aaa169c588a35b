package com.rendara.data;

/**
 * The "system" block of a VOD request (method 1-1-33): sender app id, app version code, time and
 * signature (CYUtil.genVS).
 */
public class NewVodSystem {
    private String from;
    private String version;
    private String time;
    private String sign;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Must be the time string genVS returned with the sign. A different time makes the signature
     * not match.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
