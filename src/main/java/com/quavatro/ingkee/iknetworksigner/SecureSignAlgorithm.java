/*
 * Builds a request signature. A message of bundle ID, Base64 MD5 of the body, upper-cased method,
 * timestamp and query, one per line, is signed with HMAC-SHA1 keyed by the access secret. The
 * result is Base64-encoded with whitespace removed. Only the body may be empty.
 */
package com.quavatro.ingkee.iknetworksigner;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description 签名算法 Util
 *
 */
class SecureSignAlgorithm {

    private SecureSignAlgorithm() {
    }

    /**
     * 签名方法，当 bodyStr 以外的某一个参数为空或长度为0，则该参数被认为无效直接返回空字符串
     *
     * @param bundleID     Android 应用程序 BUNDLE_ID
     * @param bodyStr      请求体 Body
     * @param method       请求方法
     * @param timeStamp    时间戳
     * @param query        请求URL中的 Query
     * @param accessSecret ACCESS_SECRET
     * @return Base64 编码的签名结果
     */
    static String sign(String bundleID, String bodyStr, String method,
                       String timeStamp, String query, String accessSecret) {
        // An empty query also yields "", but the interceptor always adds sign_from first.
        if (TextUtils.isEmpty(bundleID)
                || TextUtils.isEmpty(method)
                || TextUtils.isEmpty(timeStamp)
                || TextUtils.isEmpty(query)
                || TextUtils.isEmpty(accessSecret)) return "";

        // A POST gives "app\n<md5b64>\nPOST\n123\nsign_from=android"; with no body the second line
        // is empty: "app\n\nGET\n...".
        StringBuilder msg = new StringBuilder(bundleID);
        msg.append("\n");
        if (!TextUtils.isEmpty(bodyStr)) {
            byte[] md5 = md5(bodyStr.getBytes());
            String base64 = Base64.encodeToString(md5, Base64.DEFAULT);
            // Base64.DEFAULT wraps lines and ends with a newline; stripping whitespace keeps the
            // digest one token on its line.
            base64 = base64.replaceAll("[\\s*\t\n\r]", "");
            msg.append(base64);
        }
        msg.append("\n");
        msg.append(method.toUpperCase()).append("\n");
        msg.append(timeStamp).append("\n");
        msg.append(query);

        // getBytes uses the platform default charset for both message and key.
        String result = hamcsha1Base64(msg.toString().getBytes(), accessSecret.getBytes());
        // Strips the trailing newline that DEFAULT encoding adds; an empty result from failure is
        // returned as is.
        return TextUtils.isEmpty(result) ? result : result.replaceAll("[\\s*\t\n\r]", "");
    }

    /**
     * If the MD5 digest cannot be created, the input bytes are returned unchanged and then
     * Base64-encoded by the caller.
     */
    private static byte[] md5(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            return messageDigest.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return bytes;
        }
    }

    /**
     * sign() rejects an empty secret first, so the key bytes here are never empty; a missing
     * algorithm or invalid key returns "".
     */
    private static String hamcsha1Base64(byte[] message, byte[] accessSecretBytes) {
        try {
            SecretKeySpec accessSecret = new SecretKeySpec(accessSecretBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(accessSecret);
            byte[] sign = mac.doFinal(message);
            return Base64.encodeToString(sign, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }
}
