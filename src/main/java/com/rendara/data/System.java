package com.rendara.data;

/**
 * The "system" block of an operator API request: sender app id, protocol version, nonce, time and signature.
 */
public class System {
    /**
     * The class name hides java.lang.System for code in this package. There, the JDK class needs
     * its full name.
     */
    private String from;
    private String version;
    private String nonce;
    private String time;
    private String sign;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return "[System: from=" + from + " version=" + version + " time=" + time + " ]";
    }
}
