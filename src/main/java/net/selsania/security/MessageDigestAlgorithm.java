package net.selsania.security;

import java.security.MessageDigest;

/**
 * Represents one of the message digest algorithms described in the JCA reference guide.
 */
@FunctionalInterface
public interface MessageDigestAlgorithm {

    /**
     * Creates a new message digest for the selected algorithm.
     *
     * @return A new message digest instance
     *
     * @throws IllegalStateException If the selected algorithm is not found even though its name is a constant in the
     *                               JCA reference guide
     */
    MessageDigest createMessageDigest();

}
