/*
 * POSTs a byte array to a URL over HttpURLConnection and returns the whole response body, throwing
 * for any status other than 200. The connection is disconnected and both streams are closed
 * whether the call returns or throws.
 */
package com.wellara.luban.comm.conn.subscribe.httpback;

import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpBackSender {
    public static byte[] send(int readTimeout, int connectTimeout, String url, byte[] data) throws Exception {
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        byte[] result = null;
        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();

            // Every option must be set before getOutputStream, which opens the connection, and
            // doOutput is required to send a request body.
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            conn.setDoOutput(true);

            os = conn.getOutputStream();
            os.write(data);
            os.flush();

            // Non-200 codes become an exception carrying the code, so callers only ever receive
            // full bodies from successful responses.
            int rspCode = conn.getResponseCode();
            if (rspCode != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("rspCode: " + rspCode);
            }

            is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
            byte[] buffer = new byte[128];
            // Reads in 128-byte chunks until end of stream; an empty body yields an empty array,
            // not null.
            while (true) {
                int read = is.read(buffer);
                if (read == -1) {
                    break;
                }

                baos.write(buffer, 0, read);
            }
            result = baos.toByteArray();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            ConnUtils.closeQuietly(is);
            ConnUtils.closeQuietly(os);
        }
        return result;
    }
}
