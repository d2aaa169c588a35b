package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Network interfaces whose hardware (MAC) address the app reads as a device id.
 */
public enum NetType {
    ETH("eth0");

    /** What getMac gives when the address cannot be read. */
    private static final String NO_MAC = "00:00:00:00:00:00";

    private final String ifName;

    NetType(String ifName) {
        this.ifName = ifName;
    }

    /** The interface's MAC address as "aa:bb:cc:dd:ee:ff", or all zeros when it cannot be read. */
    public String getMac(Context context) {
        try {
            File file = new File("/sys/class/net/" + ifName + "/address");
            // The sysfs file ends with a newline, which trim drops. Lower case keeps the id in one
            // form whatever case the file uses.
            String mac = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            return TextUtils.isEmpty(mac) ? NO_MAC : mac.toLowerCase();
        } catch (Exception e) {
            return NO_MAC;
        }
    }
}
