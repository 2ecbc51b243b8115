/*
 * Tests that Trampoline.run handles deep tail recursion and mapped recursion without stack
 * overflow. It also checks how map, flatMap, get and getOrElse treat finished and unfinished
 * values.
 */
package net.selsania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TrampolineTest {
    private static Trampoline<Long> sum(final long from, final long to, final long sum) {
        // Each step adds from into sum, so sum(1, n, 0) yields n(n+1)/2.
        return from > to ? Trampoline.done(sum) : Trampoline.more(() -> sum(from + 1, to, sum + from));
    }

    @Test
    void runsAMillionStepsWithoutOverflow() {
        assertEquals(500_000_500_000L, sum(1, 1_000_000, 0).run());
    }

    private static Trampoline<Long> sumAfter(final long from, final long to) {
        // The addition happens in map after the deferred step, as in non-tail recursion: 1 to
        // 100,000 sums to 5,000,050,000.
        return from > to ? Trampoline.done(0L) : Trampoline.more(() -> sumAfter(from + 1, to)).map(s -> s + from);
    }

    @Test
    void runsNonTailRecursionByMapWithoutOverflow() {
        assertEquals(5_000_050_000L, sumAfter(1, 100_000).run());
    }

    @Test
    void mapsOnlyTheFinalValue() {
        final var steps = sum(1, 3, 0);

        assertEquals("6", steps.map(String::valueOf).run());
        // The result 6 seeds a second 1..3 sum, giving 6 + 6 = 12.
        assertEquals(12L, steps.flatMap(s -> sum(1, 3, s)).run());
        // steps is an unfinished more step, so get throws and getOrElse returns the fallback
        // without running it.
        assertEquals(-1L, steps.getOrElse(-1L));
        assertThrows(IllegalStateException.class, steps::get);
        assertEquals(6L, Trampoline.done(6L).get());
    }
}
