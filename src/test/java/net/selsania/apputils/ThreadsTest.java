/*
 * Tests that a ThreadDefinition builds threads with the configured name, daemon flag, priority and
 * uncaught exception handler. It also checks that Threads.activeThreads includes a live started
 * thread and the current thread, and that adding to the result throws.
 */
package net.selsania.apputils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import net.selsania.apputils.Threads.ThreadDefinition;

import org.junit.jupiter.api.Test;

class ThreadsTest {
    @Test
    void buildsThreadsAsDefined() {
        final Thread.UncaughtExceptionHandler handler = (t, e) -> { };
        // Per the asserts, the name function gets a number per factory starting at 1. mapPriority
        // works on the priority set before it, so MIN_PRIORITY becomes MIN_PRIORITY + 1.
        final var factory = ThreadDefinition.of()
            .withNameWithNumber(n -> "worker-" + n)
            .withDaemon(true)
            .withPriority(Thread.MIN_PRIORITY)
            .mapPriority(p -> p + 1)
            .withUncaughtExceptionHandler(handler);

        final var first = factory.newThread(() -> { });
        final var second = factory.newThread(() -> { });
        assertEquals("worker-1", first.getName());
        assertEquals("worker-2", second.getName());
        assertTrue(first.isDaemon());
        assertEquals(Thread.MIN_PRIORITY + 1, first.getPriority());
        assertSame(handler, first.getUncaughtExceptionHandler());

        assertEquals("named!", ThreadDefinition.of("named").mapName(n -> n + "!").newThread(() -> { }).getName());
        // ofType wraps an existing factory, and withName replaces the name that factory would have
        // given.
        assertEquals("pooled", ThreadDefinition.ofType(Executors.defaultThreadFactory()).withName("pooled")
            .newThread(() -> { }).getName());
    }

    @Test
    void listsTheLiveThreads() throws InterruptedException {
        // The latch keeps the thread alive during the asserts. The finally block releases and
        // joins it, so the thread ends even when an assert fails.
        final var release = new CountDownLatch(1);
        final var thread = new Thread(() -> {
            try {
                release.await();
            } catch (final InterruptedException e) {
                // Restores the interrupt flag, which is cleared when InterruptedException is
                // thrown.
                Thread.currentThread().interrupt();
            }
        });
        thread.start();
        try {
            final var threads = Threads.activeThreads();
            assertTrue(threads.contains(thread));
            assertTrue(threads.contains(Thread.currentThread()));
            assertThrows(UnsupportedOperationException.class, () -> threads.add(thread));
        } finally {
            release.countDown();
            thread.join();
        }
    }
}
