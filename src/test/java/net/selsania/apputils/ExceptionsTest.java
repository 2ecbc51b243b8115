/*
 * Tests Exceptions on a three-level chain a, b, c, where each is the cause of the one before.
 * Cause walking and the root cause are checked, then the root-cause-first layout: the root first,
 * then "Wrapped by:" captions outward, "... n more" for frames shared with the wrapper, and
 * suppressed captions. Printing to a writer and toString must match the line stream. A very deep
 * trace must render in full, and a cycle in the causes must be marked rather than followed.
 */
package net.selsania.apputils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExceptionsTest {
    /**
     * JUnit makes a new instance for each test method, so suppressed exceptions added to these
     * fields in one test do not appear in another.
     */
    private final Exception c = new IllegalStateException("C");
    private final Exception b = new IllegalArgumentException("B", c);
    private final Exception a = new RuntimeException("A", b);

    @Test
    void walksTheCausesToTheRoot() {
        assertEquals(List.of(a, b, c), Exceptions.allCausesOf(a).toList());
        assertEquals(List.of(a, b, c), Exceptions.extend(a).causes().toList());
        assertSame(c, Exceptions.rootCauseOf(a));
        assertSame(c, Exceptions.extend(a).rootCause());

        final var lone = new Exception("lone");
        assertEquals(List.of(lone), Exceptions.allCausesOf(lone).toList());
        assertSame(lone, Exceptions.rootCauseOf(lone));
    }

    @Test
    void printsTheRootCauseFirst() {
        final var suppressed = new Exception("S");
        a.addSuppressed(suppressed);

        final var lines = Exceptions.extend(a).rootCauseFirstLines().toList();
        // indexOf returns -1 for a missing line, so a missing caption makes the ordering check
        // below fail.
        final int rootLine = lines.indexOf(c.toString());
        final int middleLine = lines.indexOf("Wrapped by: " + b);
        final int outerLine = lines.indexOf("Wrapped by: " + a);
        assertEquals(0, rootLine);
        assertTrue(rootLine < middleLine && middleLine < outerLine, lines::toString);
        // c and b were made one line apart in this class, so all but their first frame are shared.
        assertEquals("\t... " + (c.getStackTrace().length - 1) + " more", lines.get(rootLine + 2));
        assertEquals("\tat " + a.getStackTrace()[0], lines.get(outerLine + 1));
        // Expects all of a's own frames, with no "... more" line, before its suppressed
        // exception's caption.
        assertEquals("\tSuppressed: " + suppressed, lines.get(outerLine + 1 + a.getStackTrace().length));

        final var printed = new StringWriter();
        Exceptions.extend(a).printStackTraceRootCauseFirst(new PrintWriter(printed));
        assertEquals(String.join(System.lineSeparator(), lines) + System.lineSeparator(), printed.toString());
        assertEquals(printed.toString(), Exceptions.extend(a).rootCauseFirstStackTrace().toString());
    }

    @Test
    void printsADeepTraceWithoutOverflowing() {
        StackOverflowError overflow = null;
        try {
            recurse();
        } catch (final StackOverflowError e) {
            overflow = e;
        }
        final var wrapper = new RuntimeException(overflow);

        // The expected count is a header line for the overflow, each of its frames, one "Wrapped
        // by" line and each frame of the wrapper. A caught StackOverflowError carries a trace as
        // deep as the stack allowed.
        assertEquals(1 + overflow.getStackTrace().length + 1 + wrapper.getStackTrace().length,
            new Exceptions.RootCauseFirstStackTrace(wrapper).toString().lines().count());
    }

    /**
     * Has no base case, so it recurses until the stack overflows.
     */
    private static void recurse() {
        recurse();
    }

    @Test
    void captionsASuppressedExceptionThatHasACause() {
        final var suppressed = new Exception("S", new Exception("T"));
        c.addSuppressed(suppressed);

        // A suppressed exception that has a cause of its own is also printed root first, so its
        // caption is the "Wrapped by" line of S.
        assertTrue(Exceptions.extend(c).rootCauseFirstLines().anyMatch(("\tSuppressed: Wrapped by: " + suppressed)::equals));
    }

    @Test
    void marksACircularCause() {
        final var x = new Exception("x");
        final var y = new Exception("y", x);
        // x was built without a cause, so initCause is allowed and closes the loop x, y, x.
        x.initCause(y);

        assertEquals("\t[CIRCULAR REFERENCE:" + x + "]",
            new Exceptions.RootCauseFirstStackTrace(x).lines().findFirst().orElseThrow().toString());
    }
}
