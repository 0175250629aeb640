/*
 * Binds one RC4 key to the two per-message directions: encrypt runs RC4 alone, while
 * decryptAndUnZip runs RC4 and then Gzip.unzip; any exception is rethrown unchecked.
 */
package com.wellara.luban.comm.conn.core.crypto;

import com.wellara.luban.comm.conn.core.util.Gzip;

public class Rc4Manager {
    private final String key;

    public Rc4Manager(final String key) {
        this.key = key;
    }

    public byte[] decryptAndUnZip(byte[] data) {
        try {
            return Gzip.unzip(Rc4.base(data, key));
        } catch (Exception e) {
            throw new RuntimeException("impossible", e);
        }
    }

    public byte[] encrypt(byte[] data) {
        try {
            return Rc4.base(data, key);
        } catch (Exception e) {
            throw new RuntimeException("impossible", e);
        }
    }
}
