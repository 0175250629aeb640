/*
 * Computes a file's MD5 digest by streaming it through MessageDigest in 8192-byte chunks, and
 * renders bytes as lowercase hex. getMd5Digest returns null on any failure, so a caller must check
 * its result before passing it to encodeToString, which would throw on null. LogUploader uses the
 * digest differently: it Base64-encodes the raw bytes.
 */
package com.quavatro.ingkee.file.upload.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class IKUploadMd5Utils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 整个文件的 MD5 摘要，出错时返回 null
     */
    public static byte[] getMd5Digest(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return digest.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 十六进制小写字符串
     */
    public static String encodeToString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Shifting a negative byte sign-extends it, so the mask keeps only the high nibble:
            // byte 0xAB gives 10 then 11, written "ab".
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            chars[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(chars);
    }
}
