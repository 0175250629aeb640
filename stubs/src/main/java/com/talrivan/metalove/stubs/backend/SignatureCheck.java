// The backend stand-in's check of signed requests (the app's IKSecureSignInterceptor): a request that carries an
// Authorization header must carry the app's access key id and the signature that the app's algorithm gives with
// the app's secret: Base64(HmacSHA1(secret, bundleId \n Base64(MD5(body)) or "" \n METHOD \n Client-TimeStamp \n
// raw query)).
package com.talrivan.metalove.stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class SignatureCheck {
    private static final String VERSION = "InkeV1 ";

    private final String bundleId;
    private final String accessKeyId;
    private final String secret;

    SignatureCheck(String bundleId, String accessKeyId, String secret) {
        this.bundleId = bundleId;
        this.accessKeyId = accessKeyId;
        this.secret = secret;
    }

    /** True for an unsigned request and for a rightly signed one. */
    boolean accepts(BackendServer.Call call) throws Exception {
        String authorization = call.headers.get("authorization");
        if (authorization == null) {
            return true;
        }
        String timeStamp = call.headers.get("client-timestamp");
        if (!authorization.startsWith(VERSION + accessKeyId + ":") || timeStamp == null) {
            return false;
        }
        String body = call.body.length == 0 ? ""
                : Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(call.body));
        String message = bundleId + "\n" + body + "\n" + call.method.toUpperCase() + "\n" + timeStamp + "\n"
                + (call.rawQuery == null ? "" : call.rawQuery);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                authorization.substring(VERSION.length() + accessKeyId.length() + 1).getBytes(StandardCharsets.UTF_8));
    }
}
