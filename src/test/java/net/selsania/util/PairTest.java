/*
 * Tests Pair's collector, which pairs two collectors' results over one stream, along with its
 * key=value text and side-by-side mapping, and Pipe's two conversion directions.
 */
package net.selsania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class PairTest {
    @Test
    void collectsMapsAndPrints() {
        // Counting 1, 2, 3 gives 3L and summing them gives 6, hence Pair(3L, 6).
        final var pair = Stream.of(1, 2, 3).collect(Pair.pairing(Collectors.counting(), Collectors.summingInt(i -> i)));

        assertEquals(new Pair<>(3L, 6), pair);
        assertEquals("3=6", pair.toString());
        assertEquals(new Pair<>("3", 12), pair.map(String::valueOf, i -> i * 2));
        assertEquals("a=1", new Pair<>("a", 1).toString());
    }

    @Test
    void pipesBothWays() {
        final var pipe = new Pipe<String, Integer>(Integer::parseInt, String::valueOf);

        assertEquals(4, pipe.to("4"));
        assertEquals("4", pipe.from(4));
    }
}
