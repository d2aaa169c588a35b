package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.R;
import com.rendara.data.Dev;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The operator's hosts with failover: API hosts (full URLs the requests are POSTed to), data hosts (EPG,
 * media, images, updates) and VOD hosts (scheme://host[:port] the API paths are put after).
 * <p>
 * The API hosts come from the inner host Dev holds (one URL, or several separated by commas, semicolons or
 * spaces), with the API host that last answered a login (saved under R.string.cache_spec_api_hosts) tried
 * first. The data and VOD hosts are the scheme and authority of the API hosts, in the same order. Every host
 * handed out goes through mapHost.
 */
public class HostUtil {
    /** System property naming the server that stands in for every host the code names (tests and the start set it). */
    public static final String SERVER_PROPERTY = "sotv.server";
    /** System property with the port of the feedback-log FTP server (on the host of SERVER_PROPERTY). */
    public static final String FTP_PORT_PROPERTY = "sotv.ftp.port";
    /** System properties with the feedback-log FTP account. */
    public static final String FTP_USER_PROPERTY = "sotv.ftp.user";
    public static final String FTP_PASSWORD_PROPERTY = "sotv.ftp.password";

    private static HostUtil ins;

    private final List<String> apiHosts = new ArrayList<>();
    private final List<String> dataHosts = new ArrayList<>();
    private final List<String> vodHosts = new ArrayList<>();
    private int apiIndex;
    private int dataIndex;
    private int vodIndex;
    /** True while the data and VOD hosts are derived from the API hosts (there is no host list of their own). */
    private boolean dataHostsFromApi;

    private HostUtil() {
    }

    public static HostUtil Ins() {
        if (ins == null) {
            synchronized (HostUtil.class) {
                if (ins == null) {
                    ins = new HostUtil();
                }
            }
        }
        return ins;
    }

    /**
     * Points a URL of one of the operator's hosts at the server set in SERVER_PROPERTY, keeping the host it named
     * in the path ({@code <server>/_host/<host><path>}) so that the server can tell hosts apart; unchanged when none is set.
     */
    public static String mapHost(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null || url.startsWith(server)) return url;
        int scheme = url.indexOf("://");
        // Without "://" there is no host to pull out, so the URL is kept as it is.
        if (scheme < 0) return url;
        int path = url.indexOf('/', scheme + 3);
        String host = path < 0 ? url.substring(scheme + 3) : url.substring(scheme + 3, path);
        return server + "/_host/" + host + (path < 0 ? "" : url.substring(path));
    }

    /** Host name of the feedback-log FTP server: the host of SERVER_PROPERTY, or null when none is set. */
    public static String getFtpHost() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        try {
            // An unparsable server value gives null, the same as when none is set.
            return new URI(server).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    public static int getFtpPort() {
        try {
            return Integer.parseInt(System.getProperty(FTP_PORT_PROPERTY, "21"));
        } catch (NumberFormatException e) {
            return 21;
        }
    }

    public static String getFtpUser() {
        return System.getProperty(FTP_USER_PROPERTY, "");
    }

    public static String getFtpPassword() {
        return System.getProperty(FTP_PASSWORD_PROPERTY, "");
    }

    /** Builds the host lists from the inner host and the API host saved by the last successful login. */
    public synchronized void init(Context context, String innerHost) {
        apiHosts.clear();
        dataHosts.clear();
        vodHosts.clear();
        apiIndex = dataIndex = vodIndex = 0;
        if (context != null) {
            // The saved host is added first, so it heads the list and is tried before the inner
            // hosts.
            addHosts(AppAdapter.getInstance().getStr(context.getString(R.string.cache_spec_api_hosts)));
        }
        addHosts(innerHost);
        for (String apiHost : apiHosts) {
            String base = baseOf(apiHost);
            if (base != null && !dataHosts.contains(base)) {
                dataHosts.add(base);
                // Filled together with dataHosts, so both lists always have the same size and
                // order and can share one index.
                vodHosts.add(base);
            }
        }
        dataHostsFromApi = true;
        MLog.d("HostUtil", "init api=" + apiHosts + " data=" + dataHosts);
    }

    private void addHosts(String hosts) {
        if (TextUtils.isEmpty(hosts)) {
            return;
        }
        for (String host : hosts.trim().split("[,;\\s]+")) {
            if (!TextUtils.isEmpty(host) && !apiHosts.contains(host)) {
                apiHosts.add(host);
            }
        }
    }

    /** scheme://authority of a URL, or null. */
    private static String baseOf(String url) {
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return null;
        }
        int path = url.indexOf('/', scheme + 3);
        return path < 0 ? url : url.substring(0, path);
    }

    /** Sets the lists up from Dev's inner host when nobody has yet (a screen used before the first login). */
    private void ensureInit() {
        if (apiHosts.isEmpty() && !TextUtils.isEmpty(Dev.Ins().getInnerHost())) {
            // With a null context, init skips the saved host, so only the inner hosts are listed.
            init(null, Dev.Ins().getInnerHost());
        }
    }

    private static String pick(List<String> hosts, int index) {
        // The modulo keeps a stale index in range. An empty list gives "" instead of throwing.
        return hosts.isEmpty() ? "" : mapHost(hosts.get(index % hosts.size()));
    }

    public synchronized String getCurApiHost() {
        ensureInit();
        return pick(apiHosts, apiIndex);
    }

    public synchronized String getCurDataHost() {
        ensureInit();
        return pick(dataHosts, dataIndex);
    }

    public synchronized String getCurVodHost() {
        ensureInit();
        return pick(vodHosts, vodIndex);
    }

    public synchronized int getApiHostNum() {
        ensureInit();
        return apiHosts.size();
    }

    public synchronized void switchNextApiHost() {
        if (!apiHosts.isEmpty()) {
            apiIndex = (apiIndex + 1) % apiHosts.size();
        }
        // getCurApiHost is synchronized as well. The lock is reentrant, so calling it here does
        // not block.
        MLog.d("HostUtil", "switchNextApiHost -> " + getCurApiHost());
    }

    public synchronized void switchNextDataHost() {
        if (!dataHosts.isEmpty()) {
            dataIndex = (dataIndex + 1) % dataHosts.size();
        }
        MLog.d("HostUtil", "switchNextDataHost -> " + getCurDataHost());
    }

    public synchronized void switchNextVodHost() {
        if (!vodHosts.isEmpty()) {
            vodIndex = (vodIndex + 1) % vodHosts.size();
        }
        MLog.d("HostUtil", "switchNextVodHost -> " + getCurVodHost());
    }

    /** True when the data and VOD hosts go with the API host (so they follow the API host that answered). */
    public synchronized boolean getApiHostsNoDataApi() {
        return dataHostsFromApi;
    }

    /** Makes the API host that answered (as handed out by getCurApiHost) current, with its data and VOD host. */
    public synchronized void setHostForCurApi(String curApiHost) {
        for (int i = 0; i < apiHosts.size(); i++) {
            // Compares the mapped form, because callers hold the URL as getCurApiHost handed it
            // out. With no match, apiIndex stays as it was.
            if (mapHost(apiHosts.get(i)).equals(curApiHost)) {
                apiIndex = i;
                break;
            }
        }
        syncApiAndDataHost(curApiHost);
    }

    /** Points the data and VOD hosts at the ones that go with the given API host. */
    public synchronized void syncApiAndDataHost(String curApiHost) {
        if (!dataHostsFromApi) {
            return;
        }
        for (int i = 0; i < apiHosts.size(); i++) {
            if (mapHost(apiHosts.get(i)).equals(curApiHost)) {
                // The index comes from the API host's base, not from i, because the data list
                // dropped duplicate bases.
                int index = dataHosts.indexOf(baseOf(apiHosts.get(i)));
                if (index >= 0) {
                    dataIndex = index;
                    vodIndex = index;
                }
                return;
            }
        }
    }

    public synchronized void release() {
        apiHosts.clear();
        dataHosts.clear();
        vodHosts.clear();
        // The lists are cleared first, so a caller still holding this instance sees empty lists.
        // ensureInit then rebuilds them from Dev's inner host.
        synchronized (HostUtil.class) {
            ins = null;
        }
    }
}
