package com.rendara.utils;

public class HostUtil {
    /** System property naming the server that stands in for every host the code names (tests and the start set it). */
    public static final String SERVER_PROPERTY = "sotv.server";

    /** Points a URL of one of the operator's hosts at the server set in SERVER_PROPERTY; unchanged when none is set. */
    public static String mapHost(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) return url;
        int scheme = url.indexOf("://");
        if (scheme < 0) return url;
        int path = url.indexOf('/', scheme + 3);
        return path < 0 ? server : server + url.substring(path);
    }
}
