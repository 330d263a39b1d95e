/*
 * Hashes the whole byte array with MD5 and returns 32 lowercase hex characters.
 */
package com.rallaria.pandora.srp.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The recorder's file signature: an MD5 digest in hex.
 */
public class SecurityUtil {
    public static String encrypt(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // %02x prints each byte's unsigned value padded to two digits, e.g. -1 as "ff" and 10
            // as "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
