package com.wellara.luban.comm.conn.core.crypto;

/**
 * The RSA public key the handshake encrypts with, and its id.
 */
public interface RsaManager {
    RsaKey getPublicKey();

    void setPublicKey(RsaKey key);

    byte[] encrypt(byte[] data);
}
