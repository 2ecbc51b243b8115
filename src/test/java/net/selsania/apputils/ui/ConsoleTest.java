/*
 * Tests Console over a Peer backed by in-memory writers and a reader. It covers the help layout,
 * progress and messages on out and errors on err, and failure reports using the root or the outer
 * cause. It also covers verbose traces, configuration output with a header, and reading lines and
 * a password until input ends.
 */
package net.selsania.apputils.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Optional;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ConsoleTest {
    private final StringWriter out = new StringWriter();
    private final StringWriter err = new StringWriter();

    private Console console(final String input) {
        // The application info feeds the help header and the configuration header.
        return Console.of(Console.Peer.of(out, err, new StringReader(input)))
            .withApplicationInfo("app", "1.0", "app");
    }

    @Test
    void printsHelpVersionProgressAndMessages() {
        // printStarting ends without a line break, so printDone completes the line "Loading ...
        // done".
        console("").printHelp("OPTS").printStarting("Loading").printDone().printMessage("hi").printError("bad");

        assertEquals("app 1.0\n\nSyntax:\n\n app [OPTIONS]\n\nOptions:\n\nOPTS\nLoading ... done\nhi\n", out.toString());
        assertEquals("bad\n", err.toString());
    }

    @Test
    void printsAFailureWithTheRootCauseMessage() {
        final var e = new IllegalStateException("outer", new IllegalArgumentException("inner"));

        console("").printFailed("Saving", e);
        // The text goes to out and the reason to err. By default the reason is the root cause's
        // message, "inner".
        assertEquals("failed\nSaving. Reason: ", out.toString());
        assertEquals("inner\n", err.toString());

        err.getBuffer().setLength(0);
        // With root cause first turned off, the outer message "outer" is printed instead.
        console("").withRootCauseFirst(false).printFailed(e);
        assertEquals("outer\n", err.toString());

        final var bytes = new ByteArrayOutputStream();
        // Peer.of also takes byte streams, and the failure output is the same without application
        // info.
        Console.of(Console.Peer.of(bytes, OutputStream.nullOutputStream(), InputStream.nullInputStream())).printFailed("Saving", e);
        assertEquals("failed\nSaving. Reason: ", bytes.toString());
    }

    @Test
    void printsTheTraceWhenVerbose() {
        final var e = new IllegalStateException("outer", new IllegalArgumentException("inner"));

        console("").withVerbose(true).printException(e);
        // Verbose mode prints a blank line and then the trace, with the root cause first by
        // default.
        assertTrue(err.toString().startsWith("\njava.lang.IllegalArgumentException: inner\n"), err::toString);

        err.getBuffer().setLength(0);
        console("").withVerbose(true).withRootCauseFirst(false).printException(e);
        assertTrue(err.toString().startsWith("\njava.lang.IllegalStateException: outer\n"), err::toString);
    }

    @Test
    void printsTheConfigurationWithAHeader() {
        final var config = new Properties();
        config.setProperty("key", "value");

        console("").printConfig(config);
        final var lines = out.toString().split("\n");
        assertEquals("#Configuration of app 1.0", lines[0]);
        // lines[1] is skipped; it holds the time comment that Properties.store writes after the
        // header.
        assertEquals("key=value", lines[2]);
    }

    @Test
    void readsLinesUntilTheEndOfInput() {
        final var console = console("typed\n");

        assertEquals(Optional.of("typed"), console.readLine());
        // The input had one line, so this read hits end of input and returns empty, but it still
        // prints its formatted prompt.
        assertEquals(Optional.empty(), console.readLine("> %s", "again"));
        assertEquals("> again", out.toString());

        final var peer = Console.Peer.of(out, err, new StringReader("secret\n"));
        assertArrayEquals("secret".toCharArray(), peer.readPassword("pw: ").orElseThrow());
        // readPassword prints its prompt and then a line break after reading.
        assertEquals("> againpw: \n", out.toString());
    }
}
