/*
 * OkHttp interceptor that signs outgoing GET and POST requests before passing them down the chain.
 * Credentials come from a SecureSignConfig built from the Context. The URL gains a
 * sign_from=android query parameter, then bundle ID, body, method, millisecond timestamp and query
 * go to SecureSignAlgorithm, and the result is sent in the Authorization and Client-TimeStamp
 * headers. A missing credential, another method or an empty signature leaves the request
 * unchanged.
 */
package com.quavatro.ingkee.iknetworksigner;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description OKHttp3 Interceptor 。调用 {@link #IKSecureSignInterceptor(Context)} 创建，对 GET / POST 请求签名。
 *
 */
public class IKSecureSignInterceptor implements Interceptor {
    //Header key
    private static final String HEADER_KEY_AUTHORIZATION = "Authorization";
    /**
     * Carries the same timestamp string that went into the signed message.
     */
    private static final String HEADER_KEY_TIME_STAMP = "Client-TimeStamp";

    //Query key value
    private static final String QUERY_KEY_SIGN_FROM = "sign_from";
    private static final String QUERY_VALUE_SIGN_FROM = "android";

    /**
     * The Authorization header takes the form "InkeV1 <keyID>:<signature>".
     */
    private static final String AUTHORIZATION_VERSION = "InkeV1";
    private static final String GET = "GET";
    private static final String POST = "POST";

    /**
     * Credentials are read from this config on every request, not cached here.
     */
    private final SecureSignConfig mSecureSignConfig;

    /**
     * 使用 {@link Context} 创建 {@link IKSecureSignInterceptor}
     * 签名配置由 {@link SecureSignConfig} 提供
     *
     * @param context {@link Context}
     */
    public IKSecureSignInterceptor(Context context) {
        this(new SecureSignConfig(context));
    }

    private IKSecureSignInterceptor(SecureSignConfig secureSignConfig) {
        this.mSecureSignConfig = secureSignConfig;
    }

    /**
     * 重写 {@link  okhttp3.Interceptor#intercept(Chain)}. 根据 Chain 的 Request 决定是否签名
     *
     * @param chain {@link okhttp3.Interceptor.Chain}
     * @return Response
     * @throws IOException
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request = sign(request);
        return chain.proceed(request);
    }

    //对 request 进行签名。BUNDLE_ID ACCESS_KEY_ID ACCESS_SECRET 任一为空时不签名
    private Request sign(Request request) {
        // Upper-casing lets "get" match; PUT, DELETE and other methods pass through unsigned.
        String method = request.method().toUpperCase();
        if (!GET.equals(method) && !POST.equals(method)) return request;

        String bundleID = mSecureSignConfig.getBundleID();
        String keyID = mSecureSignConfig.getAccessKeyID();
        String secret = mSecureSignConfig.getAccessSecret();

        // All three credentials must be non-empty for signing to happen.
        if (!TextUtils.isEmpty(bundleID)
                && !TextUtils.isEmpty(keyID)
                && !TextUtils.isEmpty(secret)) {

            // The parameter is added only when sign_from is absent. If the URL already has
            // sign_from=ios, it is kept, the next check fails and the request goes unsigned.
            HttpUrl httpUrl = UrlUtils.tryToAppendQueryParam(request.url(), QUERY_KEY_SIGN_FROM, QUERY_VALUE_SIGN_FROM);
            if (!UrlUtils.hasQueryParam(httpUrl, QUERY_KEY_SIGN_FROM, QUERY_VALUE_SIGN_FROM)) return request;

            String timeStamp = String.valueOf(System.currentTimeMillis());
            // Taken from the rewritten URL, so the signed query includes sign_from.
            String query = UrlUtils.getUrlQuery(httpUrl.toString());
            // Empty for bodiless requests such as a typical GET, which leaves the body line of the
            // message blank.
            String bodyStr = UrlUtils.getBodyStr(request);
            String authorization = SecureSignAlgorithm.sign(bundleID, bodyStr, method, timeStamp, query, secret);

            // An empty result means signing failed, so the original request is sent without the
            // added parameter or headers.
            if (!TextUtils.isEmpty(authorization)) {
                // header() replaces any existing value with the same name, and the URL is swapped
                // for the one carrying sign_from.
                request = request.newBuilder().
                        url(httpUrl).
                        header(HEADER_KEY_AUTHORIZATION, AUTHORIZATION_VERSION + " " + keyID + ":" + authorization).
                        header(HEADER_KEY_TIME_STAMP, timeStamp).build();
            }

        }
        return request;
    }
}
