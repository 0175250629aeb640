/*
 * Implements the RC4 stream cipher: a 256-byte state box is scrambled by the key, then each input
 * byte is XORed with the next keystream byte, so the same call both encrypts and decrypts. Each
 * call builds its own box, so calls share no state.
 */
package com.wellara.luban.comm.conn.core.crypto;

/**
 * RC4加密, thread safe
 */
public class Rc4 {

    public static byte[] base(final byte[] input, final String key) {
        int i = 0;
        int j = 0;
        byte[] box = initKey(key);
        byte[] cipher = new byte[input.length];
        for (int offset = 0; offset < input.length; offset++) {
            i = (i + 1) & 0xff;
            j = (box[i] & 0xff) + j & 0xff;
            byte temp = box[i];
            box[i] = box[j];
            box[j] = temp;
            int t = ((box[i] & 0xff) + (box[j] & 0xff)) & 0xff;
            cipher[offset] = (byte) (input[offset] ^ box[t]);
        }
        return cipher;
    }

    private static byte[] initKey(final String key) {
        byte[] box = new byte[256];
        for (int j = 0; j < 256; j++) {
            box[j] = (byte) j;
        }
        // 计算加密密钥
        int j = 0;
        byte[] keyBytes = key.getBytes();
        // An empty key yields null instead of a box.
        if (keyBytes.length == 0) {
            return null;
        }
        for (int i = 0; i < 256; i++) {
            j = (keyBytes[i % keyBytes.length] & 0xff) + (box[i] & 0xff) + j & 0xff;
            byte temp = box[i];
            box[i] = box[j];
            box[j] = temp;
        }
        return box;
    }
}
