/*
 * Tests that Lazy runs its supplier only on the first get, and that Lazy.Reference caches until
 * reset. The counter both counts supplier calls and is the computed value.
 */
package net.selsania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class LazyTest {
    private final AtomicInteger computed = new AtomicInteger();

    @Test
    void computesOnce() {
        final var lazy = Lazy.of(computed::incrementAndGet);
        assertEquals(0, computed.get());

        assertEquals(1, lazy.get());
        assertEquals(1, lazy.get());
        assertEquals(11, lazy.map(i -> i + 10).get());
        assertEquals(2, lazy.flatMap(i -> Lazy.of(() -> i * 2)).get());
        // The count is still 1 after map and flatMap, so both work from the cached value instead
        // of rerunning the supplier.
        assertEquals(1, computed.get());
    }

    @Test
    void recomputesAfterAReset() {
        final var reference = Lazy.Reference.<Integer>create();

        assertEquals(1, reference.getOrCompute(computed::incrementAndGet));
        assertEquals(1, reference.getOrCompute(computed::incrementAndGet));
        reference.reset();
        assertEquals(2, reference.getOrCompute(computed::incrementAndGet));
    }
}
