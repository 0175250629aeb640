/*
 * Holds the RSA public key that the handshake encrypts with, both in memory and in
 * SharedPreferences "conn_rsa". It starts from the built-in key until a key has been saved.
 * setPublicKey replaces the key and saves its id and base64 text, so the next construction loads
 * that key instead of the default. encrypt parses the current key on every call and encrypts with
 * RSA and PKCS#1 padding.
 */
package com.wellara.luban.comm.conn.core.rsa;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wellara.luban.comm.conn.core.crypto.RsaKey;
import com.wellara.luban.comm.conn.core.crypto.RsaManager;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The public half of the long connection's key pair ships here (id and base64 X.509 key); a key
 * the server hands out later replaces it and is kept across launches.
 */
public class InKeRsaManager implements RsaManager {

    /**
     * Built-in key with id 1, used only while no key string is saved.
     */
    public static final RsaKey DEFAULT_KEY = new RsaKey(1,
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA12wsWclIREJyDn22rhlo0OkDfFYJ9468LypRQ5ZXDM+s9XoQfceesgdRgxRtUcg+kYAsCIYChuzSVUL31uAwBufzOKlLqSFrANtuDvLrta/pfohriBniQEqYD+hV8sIZDCy1jPEUyWvuZ6/0qw2ELFHsBnvGehYYXzbImqeNioXLUxrZFVwGwJu5x2dpp1m4E6JxG+H9KHrh8AB68TPHYcvir4Rtb0FJAYCTS9U8+x/KNYRCguJuIx44YE0GhY7fHK/6LhwFBC4KYQNsxYo4d6q4hGVE13C76mIoLpGgYHWlrc8c5+7rPnUPJCyvzjhGd/zkaSjZ1Ws9oQ8Zdr/XnwIDAQAB");

    private static final String KEY_ID = "public_id";
    private static final String KEY_KEY = "public_key";

    private final SharedPreferences store;
    /**
     * Volatile, so a key set on one thread is seen by encrypt and getPublicKey on another without
     * locking.
     */
    private volatile RsaKey key;

    public InKeRsaManager(Context context) {
        store = context.getSharedPreferences("conn_rsa", Context.MODE_PRIVATE);
        String saved = store.getString(KEY_KEY, null);
        // The saved key string decides which key is used: when it exists, its id is read with 0 as
        // fallback; otherwise the default key, id included, is used.
        key = saved == null ? DEFAULT_KEY : new RsaKey(store.getInt(KEY_ID, 0), saved);
    }

    @Override
    public RsaKey getPublicKey() {
        return key;
    }

    @Override
    public void setPublicKey(RsaKey key) {
        this.key = key;
        // apply writes to disk asynchronously, but the in-memory key is already current for every
        // caller of this instance.
        store.edit().putInt(KEY_ID, key.publicId).putString(KEY_KEY, key.publicKey).apply();
    }

    @Override
    public byte[] encrypt(byte[] data) {
        try {
            // The key is decoded from base64 and parsed as X.509 on every call, so a key swapped
            // in by setPublicKey applies to the next encrypt.
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key.publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any failure, such as a malformed key or data too long for the key size, surfaces as
            // an unchecked exception with the cause attached.
            throw new RuntimeException("rsa encrypt failed", e);
        }
    }
}
