/*
 * Checks that Effect is lazy: nothing runs until perform is called. It also checks that chained
 * and sequenced effects run in order and return the last result, and that mapping and descriptions
 * keep the underlying effect. Both sample effects append to a shared log, so the log records what
 * ran and how often.
 */
package net.selsania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class EffectTest {
    /**
     * JUnit creates a new test instance for each test method by default, so each test starts with
     * an empty log.
     */
    private final List<String> log = new ArrayList<>();
    private final Effect<Integer> one = () -> {
        log.add("one");
        return 1;
    };
    private final Effect<String> two = () -> {
        log.add("two");
        return "2";
    };

    @Test
    void runsInOrderOnlyWhenPerformed() {
        final var both = one.andThen(two);
        // Building the chain runs nothing.
        assertEquals(List.of(), log);

        assertEquals("2", both.perform());
        assertEquals(List.of("one", "two"), log);
        assertEquals("2", Effect.sequence(one, two).perform());
        assertEquals(List.of("one", "two", "one", "two"), log);
        // An empty sequence performs to null.
        assertNull(Effect.sequence().perform());
    }

    @Test
    void mapsResults() {
        assertEquals(2, one.map(i -> i + 1).perform());
        assertEquals(10, one.flatMap(i -> Effect.value(i * 10)).perform());
        // The Supplier form ignores the value but still runs the effect first.
        assertEquals("s", one.map((Supplier<String>) () -> "s").perform());
        // The Consumer form sees the value and yields null.
        assertNull(one.map((Consumer<Integer>) i -> log.add("saw " + i)).perform());
        // Each of the four performs above ran one once, and only the Consumer form logged the
        // value it saw.
        assertEquals(List.of("one", "one", "one", "one", "saw 1"), log);
    }

    @Test
    void describesItself() {
        final var described = one.withDescription("the one");
        assertEquals("the one", described.toString());
        assertEquals(1, described.perform());
    }
}
