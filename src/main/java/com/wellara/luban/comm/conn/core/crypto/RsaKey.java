/*
 * Immutable server public key paired with its numeric id, parsed from the JSON the server sends
 * when it reports the RSA key as expired.
 */
package com.wellara.luban.comm.conn.core.crypto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rsa 公钥
 */
public class RsaKey {
    public final int publicId;
    public final String publicKey;

    public RsaKey(final int publicId, final String publicKey) {
        this.publicId = publicId;
        this.publicKey = publicKey;
    }

    @Override
    public String toString() {
        return "RsaKey{" +
                "publicId=" + publicId +
                ", publicKey='" + publicKey + '\'' +
                '}';
    }

    public static RsaKey fromJson(final String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A missing or wrongly typed public_id or public_key raises JSONException, which is
            // rethrown unchecked, so callers never get a partial key.
            final int publicId = object.getInt("public_id");
            final String publicKey = object.getString("public_key");
            return new RsaKey(publicId, publicKey);
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }
}
