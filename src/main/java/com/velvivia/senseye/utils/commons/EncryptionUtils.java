/*
 * Hashes a string's UTF-8 bytes with a named MessageDigest algorithm and returns the digest as
 * hex, with the two constants giving names the JDK accepts.
 */
package com.velvivia.senseye.utils.commons;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests in lower-case hex; passwords go to the server as SHA1(MD5(password)).
 */
public class EncryptionUtils {

    public static final String MD5 = "MD5";
    public static final String SHA1 = "SHA-1";

    public static String getStringMessageDigest(String message, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps each byte's leading zero, so MD5 always yields 32 characters and
                // SHA-1 40.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name becomes an unchecked exception carrying that name.
            throw new IllegalArgumentException(algorithm, e);
        }
    }
}
