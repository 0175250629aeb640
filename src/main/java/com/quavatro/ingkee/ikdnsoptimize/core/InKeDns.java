package com.quavatro.ingkee.ikdnsoptimize.core;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.ingkee.logger.IKLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;
import okhttp3.HttpUrl;

/**
 * The client's resolver while DNS optimisation is on: answers come from a cache (kept for
 * {@link #TTL_MILLIS}), filled by the resolver behind it, and the host of the URL that the
 * supplier gives is resolved ahead. While optimisation is off every lookup goes to the resolver
 * behind it and nothing is cached.
 */
public class InKeDns implements Dns {

    private static final String TAG = "InKeDns";
    private static final long TTL_MILLIS = 5 * 60 * 1000;

    private final Dns mDns;
    private final Supplier<String> mUrlSupplier;
    private final Map<String, Answer> mCache = new ConcurrentHashMap<>();

    private static class Answer {
        final List<InetAddress> addresses;
        final long expiresAt;

        Answer(List<InetAddress> addresses) {
            this.addresses = addresses;
            this.expiresAt = System.currentTimeMillis() + TTL_MILLIS;
        }
    }

    public InKeDns(Dns dns, Supplier<String> urlSupplier) {
        mDns = dns;
        mUrlSupplier = urlSupplier;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (!DnsOptimizeAdapter.isEnable()) {
            return mDns.lookup(hostname);
        }
        Answer answer = mCache.get(hostname);
        if (answer != null && answer.expiresAt > System.currentTimeMillis()) {
            return answer.addresses;
        }
        List<InetAddress> addresses = mDns.lookup(hostname);
        mCache.put(hostname, new Answer(addresses));
        return addresses;
    }

    /** Resolves the host of the supplier's URL in the background, so its first call finds it cached. */
    public void prefetch() {
        ThreadPools.IO_THREAD_POOL.get().submit(() -> {
            String url = mUrlSupplier == null ? null : mUrlSupplier.get();
            HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
            if (httpUrl == null) {
                return;
            }
            try {
                lookup(httpUrl.host());
            } catch (UnknownHostException e) {
                IKLog.w(TAG, "prefetch " + httpUrl.host() + ": " + e);
            }
        });
    }
}
