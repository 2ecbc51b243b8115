/*
 * Tests Range's factories for closed, open, half-open, one-sided, unbounded and single-value
 * ranges. It also checks contains, compare, interval text, clamp, end replacement by but, filter,
 * map, stream and the AutoDetect factories that accept null limits.
 */
package net.selsania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class RangeTest {
    @Test
    void endsAreOpenOrClosed() {
        final var closed = Range.closed(1, 5);
        assertTrue(closed.contains(1) && closed.contains(5));
        // compare is -1 for a value below the range and 1 for one above it, as with 0 and 6
        // against [1..5].
        assertEquals(-1, closed.compare(0));
        assertEquals(1, closed.compare(6));
        assertFalse(closed.isLowerBoundOpen() || closed.isUpperBoundOpen());

        final var open = Range.open(1, 5);
        assertFalse(open.contains(1) || open.contains(5));
        assertTrue(open.contains(2));
        // An open end leaves its limit outside for compare: 5 is above [1..5) and 1 is below
        // (1..5].
        assertEquals(1, Range.closedOpen(1, 5).compare(5));
        assertEquals(-1, Range.openClosed(1, 5).compare(1));
        assertTrue(Range.openClosed(1, 5).contains(5));

        assertTrue(Range.atLeast(3).contains(3));
        assertEquals(-1, Range.greaterThan(3).compare(3));
        assertTrue(Range.atMost(3).contains(3));
        assertEquals(1, Range.lessThan(3).compare(3));
        assertTrue(Range.<Integer>unlimited().contains(Integer.MIN_VALUE));
        assertTrue(Range.exactly(3).contains(3));
        assertFalse(Range.exactly(3).contains(4));
    }

    @Test
    void printsItsEnds() {
        assertEquals("[1..5]", Range.closed(1, 5).toString());
        assertEquals("(1..5)", Range.open(1, 5).toString());
        assertEquals("[1..5)", Range.closedOpen(1, 5).toString());
        assertEquals("(1..5]", Range.openClosed(1, 5).toString());
        // A missing end prints as a signed infinity with a round bracket.
        assertEquals("[1..+\u221E)", Range.atLeast(1).toString());
        assertEquals("(1..+\u221E)", Range.greaterThan(1).toString());
        assertEquals("(-\u221E..5]", Range.atMost(5).toString());
        assertEquals("(-\u221E..5)", Range.lessThan(5).toString());
        assertEquals("(-\u221E..+\u221E)", Range.unlimited().toString());
    }

    @Test
    void clampsReplacesFiltersAndMaps() {
        // clamp moves an outside value to the nearer limit and keeps an inside one: 7 becomes 5, 0
        // becomes 1, and 3 stays.
        assertEquals(5, Range.closed(1, 5).clamp(7));
        assertEquals(1, Range.closed(1, 5).clamp(0));
        assertEquals(3, Range.closed(1, 5).clamp(3));
        assertEquals(3, Range.atLeast(3).clamp(1));
        assertEquals(3, Range.atMost(3).clamp(8));

        // but takes each end the argument defines, with its bound and openness, and keeps this
        // range's other end: atLeast(1) with lessThan(5) gives [1..5).
        assertEquals(Range.closedOpen(1, 5), Range.atLeast(1).but(Range.lessThan(5)));
        assertEquals(Range.openClosed(0, 5), Range.atMost(5).but(Range.greaterThan(0)));
        assertEquals(Range.openClosed(2, 5), Range.closed(1, 5).but(Range.greaterThan(2)));
        assertEquals(Range.closedOpen(1, 4), Range.closed(1, 5).but(Range.lessThan(4)));
        assertEquals(Range.atLeast(2), Range.<Integer>unlimited().but(Range.atLeast(2)));

        // filter drops each limit the predicate rejects and leaves that side unbounded: in [1..9],
        // x < 5 rejects 9, giving [1..+∞).
        assertEquals(Range.atLeast(1), Range.closed(1, 9).filter(x -> x < 5));
        assertEquals(Range.atMost(9), Range.closed(1, 9).filter(x -> x > 5));
        // When both limits fail, both ends go whatever their openness, and the range is unlimited.
        assertEquals(Range.unlimited(), Range.openClosed(6, 9).filter(x -> x < 5));
        assertEquals(Range.unlimited(), Range.atLeast(6).filter(x -> x < 5));

        // map applies the function to each limit: [1..2] times 10 gives [10..20].
        assertEquals(Range.closed(10, 20), Range.closed(1, 2).map(i -> i * 10));
        // stream yields the present limits, not the values between them: [1..5] gives 1 and 5, and
        // an unlimited range gives nothing.
        assertEquals(List.of(1, 5), Range.closed(1, 5).stream().toList());
        assertEquals(List.of(), Range.unlimited().stream().toList());
        assertEquals(Optional.of(1), Range.closed(1, 5).lowerLimit());
        assertEquals(Optional.empty(), Range.atLeast(1).upperLimit());
    }

    @Test
    void autoDetectsMissingEnds() {
        // The AutoDetect factories read a null limit as a missing end, so two nulls give the
        // unlimited range.
        assertEquals(Range.closed(1, 5), Range.closedAutoDetect(1, 5));
        assertEquals(Range.atLeast(1), Range.closedAutoDetect(1, null));
        assertEquals(Range.atMost(5), Range.closedAutoDetect(null, 5));
        assertEquals(Range.unlimited(), Range.closedAutoDetect(null, null));
        assertEquals(Range.open(1, 5), Range.openAutoDetect(1, 5));
        assertEquals(Range.greaterThan(1), Range.openAutoDetect(1, null));
        assertEquals(Range.lessThan(5), Range.openAutoDetect(null, 5));
        assertEquals(Range.unlimited(), Range.openAutoDetect(null, null));
        assertEquals(Range.exactly(3), Range.exactlyAutoDetect(3));
        assertEquals(Range.unlimited(), Range.exactlyAutoDetect(null));
    }
}
