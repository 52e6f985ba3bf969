/*
 * Hashes a string's UTF-8 bytes with MD5 and hex-encodes the digest, rethrowing any checked
 * failure as a RuntimeException.
 */
package com.evdavan.pay.util;

import java.security.MessageDigest;

public final class Md5Util {

    /**
     * UTF-8 字节的 md5，32 位小写十六进制
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask stops sign extension, so byte -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
