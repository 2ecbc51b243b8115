/*
 * Checks the Basic authorization scheme: writing challenges and credentials as header values, and
 * parsing credentials back into either a Credentials value or a CredentialsParseException. Both
 * outcomes share one result type with Optional-like fallbacks, so a failed parse is returned, not
 * thrown.
 */
package net.selsania.apputils.web.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.selsania.apputils.web.authorization.BasicScheme.Challenge;
import net.selsania.apputils.web.authorization.BasicScheme.Credentials;
import net.selsania.apputils.web.authorization.BasicScheme.CredentialsParseException;

import org.junit.jupiter.api.Test;

class BasicSchemeTest {
    /**
     * The password contains a colon, so a round trip only works if parsing splits at the first
     * colon.
     */
    private static final Credentials ALICE = new Credentials("alice", "se:cret");

    @Test
    void writesAndReadsTheHeaders() {
        assertEquals("Basic realm=\"x\"", new Challenge("x").toString());
        // A charset parameter, when given, is added after the realm and quoted the same way.
        assertEquals("Basic realm=\"x\", charset=\"UTF-8\"", new Challenge("x", StandardCharsets.UTF_8).toString());
        assertEquals("Basic YTpi", new Credentials("a", "b").toString());

        assertEquals(ALICE, Credentials.parse(ALICE.toString()));
        // The scheme name is matched without regard to case.
        assertEquals(new Credentials("a", "b"), Credentials.parse("basic YTpi"));
        // A bare scheme with no encoded part parses to the shared EMPTY credentials.
        assertEquals(Credentials.EMPTY, Credentials.parse("Basic"));
        // A colon in the user name is rejected, because parsing could not tell where the name
        // ends.
        assertThrows(IllegalArgumentException.class, () -> new Credentials("a:b", ""));
    }

    @Test
    void tellsTheTwoFailures() {
        // The scheme is checked before any decoding, and the failure keeps the scheme it saw.
        final var otherScheme = assertInstanceOf(CredentialsParseException.InvalidSchemeException.class,
            Credentials.parse("Bearer token"));
        assertEquals("Bearer", otherScheme.scheme());
        // "!!" is not valid Base64, so decoding fails, and the failure keeps the undecoded part.
        final var badBase64 = assertInstanceOf(CredentialsParseException.DecodingFailedException.class,
            Credentials.parse("Basic !!"));
        assertEquals("!!", badBase64.credentials());
        // A missing header counts as a wrong scheme.
        assertInstanceOf(CredentialsParseException.InvalidSchemeException.class, Credentials.parse((String) null));
    }

    @Test
    void fallsBackOnlyOnFailure() throws CredentialsParseException {
        final var failure = Credentials.parse("Bearer token");

        // On success, or and orElse return the credentials themselves and never call the fallback.
        assertSame(ALICE, ALICE.or(() -> Credentials.EMPTY));
        assertSame(Credentials.EMPTY, failure.or(() -> Credentials.EMPTY));
        assertSame(ALICE, ALICE.orElse(Credentials.EMPTY));
        assertSame(Credentials.EMPTY, failure.orElseGet(() -> Credentials.EMPTY));
        assertSame(ALICE, ALICE.orElseThrow());
        // orElseThrow on a failure throws that same exception instance.
        assertSame(failure, assertThrows(CredentialsParseException.class, failure::orElseThrow));
        assertEquals(Optional.of(ALICE), ALICE.toOptional());
        assertEquals(Optional.empty(), failure.toOptional());
        assertFalse(ALICE.toTry().isFailure());
        assertSame(ALICE, ALICE.toTry().orElseThrow(AssertionError::new));
        assertTrue(failure.toTry().isFailure());
        // toTry keeps the failure, so mapping it with e -> e throws the original exception.
        assertSame(failure, assertThrows(CredentialsParseException.class, () -> failure.toTry().orElseThrow(e -> e)));
    }
}
