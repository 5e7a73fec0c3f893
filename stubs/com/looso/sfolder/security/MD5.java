// Stand-in for com.looso's MD5 helper (library not available): hands on to java.security.MessageDigest.
package com.looso.sfolder.security;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {
    /** The MD5 digest as lower-case hex, as a number (no leading zeros). */
    public static String toMd5(byte[] data) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
