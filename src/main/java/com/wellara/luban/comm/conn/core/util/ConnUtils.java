/*
 * Static helpers shared by the long-connection code: precondition checks, cleanup of futures and
 * channels, a network check, UTF-8 conversion, random strings, MD5 hex, id generation and bus_buf
 * JSON extraction. The only mutable state is two process-wide atomic counters. One feeds frame
 * sequence numbers and the other feeds client message ids. Both are updated atomically, so
 * concurrent callers get distinct values.
 */
package com.wellara.luban.comm.conn.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import xin.banana.base.Consumer;

public class ConnUtils {

    private static final String TAG = "ConnUtils";
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Seq 0 is left to frames the server starts, so a reply never matches them. */
    private static final AtomicInteger SEQ = new AtomicInteger(0);
    /**
     * Suffix counter for client ids; it separates ids made for the same uid in the same
     * millisecond.
     */
    private static final AtomicInteger CLIENT_MSG = new AtomicInteger(0);

    public static long nowInMills() {
        return System.currentTimeMillis();
    }

    public static void checkState(boolean state) {
        checkState(state, null);
    }

    /**
     * A null message gives an IllegalStateException with no detail text.
     */
    public static void checkState(boolean state, String message) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkArgument(boolean argument) {
        if (!argument) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> void foreach(Collection<T> items, Consumer<T> action) {
        for (T item : items) {
            action.accept(item);
        }
    }

    /**
     * Cancels without interrupting a task that is already running; null or finished futures are
     * left alone.
     */
    public static void cancelFuture(Future<?> future) {
        if (future != null && !future.isDone()) {
            future.cancel(false);
        }
    }

    /**
     * A null future, or one without a channel, is ignored and nothing is logged.
     */
    public static void closeChannel(ChannelFuture future, String tag) {
        Channel channel = future == null ? null : future.channel();
        if (channel != null) {
            ConnLog.d(tag, "close channel " + channel);
            channel.close();
        }
    }

    /**
     * A missing ConnectivityManager or no active network counts as disconnected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isSuccess(InkeProtocol protocol) {
        return ResCode.SUCCESS.equals(protocol.rescode);
    }

    public static String bytes2Str(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] str2Bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Each character is drawn uniformly from the 62 letters and digits with SecureRandom; length 0
     * gives an empty string.
     */
    public static String genRandomStr(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * Counts 1, 2 and so on up to UInt16.UINT16_MAX, then wraps to 1, so 0 is never returned; at
     * UINT16_MAX the next call yields 1. updateAndGet retries under contention, so two threads
     * never get the same value in one pass.
     */
    public static UInt16 genSeq() {
        return UInt16.of(SEQ.updateAndGet(seq -> seq >= UInt16.UINT16_MAX ? 1 : seq + 1));
    }

    /**
     * Lowercase hex with two digits per byte gives 32 characters for the 16-byte digest; a missing
     * MD5 provider becomes an IllegalStateException.
     */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(str2Bytes(text))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tells one outgoing message of this client from another: uid, time and a counter. */
    public static Object getClientId(long uid) {
        // For uid 42 at time t, the third call in the process gives "42-t-3"; the counter is
        // shared by all uids.
        return uid + "-" + nowInMills() + "-" + CLIENT_MSG.incrementAndGet();
    }

    /**
     * Close errors are swallowed, so this cleanup never throws.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
            // nothing to do
        }
    }

    /**
     * Hands each JSON object of the frame text's "bus_buf" (an object, or an array of them) to the
     * consumer; empty or bad text hands nothing.
     */
    public static void parseBusBufJson(String text, Consumer<JSONObject> consumer) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Object busBuf;
        try {
            // opt gives null when bus_buf is missing, so nothing reaches the consumer then, nor
            // when bus_buf is a string or a number.
            busBuf = new JSONObject(text).opt("bus_buf");
        } catch (Exception e) {
            // Text that is not a JSON object is logged as a warning and dropped rather than
            // thrown.
            ConnLog.w(TAG, "bad frame text: " + text);
            return;
        }
        if (busBuf instanceof JSONObject) {
            consumer.accept((JSONObject) busBuf);
        } else if (busBuf instanceof JSONArray) {
            JSONArray array = (JSONArray) busBuf;
            // Array entries that are not objects are skipped, so an array of only such entries
            // calls the consumer zero times.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    consumer.accept(item);
                }
            }
        }
    }
}
