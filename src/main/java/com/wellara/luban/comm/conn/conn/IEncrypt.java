package com.wellara.luban.comm.conn.conn;

/**
 * Body crypto of one connection: outgoing text bodies are encrypted, incoming bodies decrypted.
 */
public interface IEncrypt {
    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
