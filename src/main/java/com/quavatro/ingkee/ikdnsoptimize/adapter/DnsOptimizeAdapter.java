package com.quavatro.ingkee.ikdnsoptimize.adapter;

import android.app.Application;

import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.ikdnsoptimize.core.InKeDns;

import okhttp3.OkHttpClient;

/**
 * Puts {@link InKeDns} in front of a client's resolver, and switches the optimisation on and off
 * for every client built here.
 */
public class DnsOptimizeAdapter {

    private static volatile boolean sEnable = true;
    private static volatile InKeDns sDns;

    private DnsOptimizeAdapter() {
    }

    public static void setEnable(boolean enable) {
        sEnable = enable;
        InKeDns dns = sDns;
        if (enable && dns != null) {
            dns.prefetch();
        }
    }

    public static boolean isEnable() {
        return sEnable;
    }

    /**
     * Builds the client with InKeDns over the builder's own resolver (the system's unless set).
     *
     * @param urlSupplier gives the URL whose host is resolved ahead
     */
    public static OkHttpClient build(Application application, OkHttpClient.Builder builder, Supplier<String> urlSupplier) {
        InKeDns dns = new InKeDns(builder.build().dns(), urlSupplier);
        sDns = dns;
        if (sEnable) {
            dns.prefetch();
        }
        return builder.dns(dns).build();
    }
}
