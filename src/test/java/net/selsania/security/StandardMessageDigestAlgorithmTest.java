/*
 * Checks that the MD5 and SHA1 constants create digests that give the fixed, widely used digest
 * values of the three ASCII bytes "abc", so a constant mapped to the wrong algorithm fails here.
 */
package net.selsania.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class StandardMessageDigestAlgorithmTest {
    @Test
    void digestsAKnownInput() {
        final var input = "abc".getBytes(StandardCharsets.US_ASCII);

        assertEquals("900150983cd24fb0d6963f7d28e17f72",
            HexFormat.of().formatHex(StandardMessageDigestAlgorithm.MD5.createMessageDigest().digest(input)));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
            HexFormat.of().formatHex(StandardMessageDigestAlgorithm.SHA1.createMessageDigest().digest(input)));
    }
}
