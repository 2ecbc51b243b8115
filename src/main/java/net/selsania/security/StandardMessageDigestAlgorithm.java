package net.selsania.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Value class to get a {@link MessageDigest} instance for a well-known standard algorithm as described in the JCA Reference Guide.
 */
public enum StandardMessageDigestAlgorithm implements MessageDigestAlgorithm {

    /**
     * 128 bit MD5 hashing algorithm
     */
    MD5("MD5"),

    /**
     * 160 bit SHA-1 hashing algorithm
     */
    SHA1("SHA-1");

    /**
     * This is the JCA standard name given to getInstance, e.g. "SHA-1", not the constant name
     * SHA1.
     */
    private final String algorithm;

    StandardMessageDigestAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public MessageDigest createMessageDigest() {
        try {
            return MessageDigest.getInstance(this.algorithm);
        }
        catch(NoSuchAlgorithmException exception) {
            // Rethrown unchecked with the original as cause, so callers of createMessageDigest
            // need no try block.
            throw new IllegalStateException(exception.getMessage(), exception);
        }
    }
}
