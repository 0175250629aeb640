/*
 * Installs the shared OkHttp client in IKNetworkManager and toggles DNS optimization around login.
 * Before auth it disables optimization and either builds a new client or augments the existing one
 * so that it carries the signing interceptor, the HttpEventListener factory and the optimized DNS,
 * adding only what is missing. After auth it re-enables optimization.
 */
package com.wellara.luban.launcher.libs.ikbasenetwork;

import android.app.Application;
import android.content.Context;

import com.wellara.core.network.IKNetworkManager;
import com.quavatro.ingkee.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.ingkee.ikdnsoptimize.core.InKeDns;
import com.quavatro.ingkee.iknetworksigner.IKSecureSignInterceptor;
import com.quavatro.ingkee.network.quality.HttpEventListener;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * IKBaseNetwork 基于 OkHttp 做了一层抽象
 */
public class IKBaseNetworkSetupHelper {

    private IKBaseNetworkSetupHelper() {

    }

    public static void initLibBeforeAuth(Context context) {
        // 禁止 DNS 优化
        DnsOptimizeAdapter.setEnable(false);
        // The manager may already hold a client set up elsewhere; rebuilding from it keeps its
        // existing settings instead of replacing them.
        OkHttpClient client = IKNetworkManager.getInstance().getClient();
        client = client == null ? buildCustomClient(context) : rebuildCustomClient(client, context);
        IKNetworkManager.getInstance().init(client);
    }

    public static void initLibAfterAuth() {
        // 允许 DNS 优化
        DnsOptimizeAdapter.setEnable(true);
    }

    private static OkHttpClient buildCustomClient(Context context) {
        // Falls back to the files directory when getCacheDir returns null, so the HTTP cache still
        // gets a location.
        File cacheDirectory = context.getCacheDir();
        if (cacheDirectory == null) {
            cacheDirectory = context.getFilesDir();
        }

        // Signing interceptor, 15 s connect and 20 s read/write timeouts, and a cache of 10 * 1024
        // * 1024 = 10485760 bytes.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new IKSecureSignInterceptor(context))
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(cacheDirectory.getAbsoluteFile(), 10 * 1024 * 1024))
                .eventListenerFactory(HttpEventListener.FACTORY);

        // DnsOptimizeAdapter finishes the builder; its supplier looks up the config refresh URL
        // from ServiceInfoManager only when invoked.
        return DnsOptimizeAdapter.build((Application) context, builder,
                () -> ServiceInfoManager.getInstance().getUrl("CONNECT_CONFIG_REFRESH")
        );
    }

    private static OkHttpClient rebuildCustomClient(OkHttpClient client, Context context) {
        // Scans the existing interceptors so the signer is added at most once.
        boolean isSignInterceptorExist = false;
        List<Interceptor> interceptors = client.interceptors();
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                if (interceptor instanceof IKSecureSignInterceptor) {
                    isSignInterceptorExist = true;
                    break;
                }
            }
        }

        EventListener.Factory factory = client.eventListenerFactory();
        boolean isHttpEventListener = HttpEventListener.FACTORY.equals(factory);
        // A client whose DNS is already an InKeDns is treated as optimized and built directly
        // rather than wrapped by DnsOptimizeAdapter again.
        boolean isInkeDns = client.dns() instanceof InKeDns;

        OkHttpClient.Builder builder = client.newBuilder();
        if (!isSignInterceptorExist) {
            builder.addInterceptor(new IKSecureSignInterceptor(context));
        }

        if (!isHttpEventListener) {
            builder.eventListenerFactory(HttpEventListener.FACTORY);
        }

        return isInkeDns ? builder.build() : DnsOptimizeAdapter
                .build((Application) context, builder,
                        () -> ServiceInfoManager.getInstance().getUrl("CONNECT_CONFIG_REFRESH"));
    }
}
