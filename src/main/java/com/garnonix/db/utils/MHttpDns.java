/*
 * Resolves host names with the system resolver and remembers each host's latest answer. When a
 * later system lookup fails, an answer younger than TTL_MS is returned in its place.
 */
package com.garnonix.db.utils;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * DNS of the translation client: the system resolver, with the last good answer per host kept
 * for ten minutes and used when the system lookup fails.
 */
public class MHttpDns implements Dns {
    private static final long TTL_MS = 10 * 60 * 1000L;

    private static final class Answer {
        final List<InetAddress> addresses;
        final long time;

        Answer(List<InetAddress> addresses, long time) {
            this.addresses = addresses;
            this.time = time;
        }
    }

    private final Context context;
    private final Map<String, Answer> cache = new ConcurrentHashMap<>();

    public MHttpDns(Context context) {
        this.context = context;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
            // Each success overwrites the host's answer and restarts its age.
            cache.put(hostname, new Answer(addresses, System.currentTimeMillis()));
            return addresses;
        } catch (UnknownHostException e) {
            Answer answer = cache.get(hostname);
            // Age counts from the last success: for an answer cached at minute 0, a failure at
            // minute 9 returns the old list and one at minute 11 rethrows.
            if (answer != null && System.currentTimeMillis() - answer.time < TTL_MS) {
                return answer.addresses;
            }
            throw e;
        }
    }
}
