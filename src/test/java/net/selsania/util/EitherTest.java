/*
 * Checks Either, whose value and operations favour the right side: map, flatMap, orElse and stream
 * act on a right and pass a left through unchanged, while the Left-suffixed operations do the
 * reverse. fold, swap and the ifLeft and ifRight callbacks run only the branch that matches the
 * held side.
 */
package net.selsania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class EitherTest {
    private final Either<String, Integer> left = Either.left("error");
    private final Either<String, Integer> right = Either.right(1);

    @Test
    void leftKeepsItsValueThroughRightOperations() {
        final List<Object> seen = new ArrayList<>();
        assertTrue(left.isLeft());
        assertFalse(left.isRight());
        // map and flatMap return a left unchanged, without calling the function.
        assertEquals(left, left.map(i -> i + 1));
        assertEquals(left, left.flatMap(i -> Either.right(i + 1)));
        assertEquals(Either.left(5), left.mapLeft(String::length));
        // flatMapLeft can turn a left into a right.
        assertEquals(right, left.flatMapLeft(s -> Either.right(1)));
        assertEquals("left error", left.fold(s -> "left " + s, i -> "right " + i));
        assertEquals(0, left.orElse(0));
        // orElseGet computes the fallback from the left value: "error" has length 5.
        assertEquals(5, left.orElseGet(String::length));
        // The function form builds the exception from the left value, so its message is "error".
        assertEquals("error", assertThrows(IllegalStateException.class, () -> left.orElseThrow((String s) -> new IllegalStateException(s))).getMessage());
        assertThrows(IllegalStateException.class, () -> left.orElseThrow(() -> new IllegalStateException()));
        assertEquals(List.of(), left.stream().toList());
        assertEquals(List.of("error"), left.streamLeft().toList());
        assertEquals(Either.right("error"), left.swap());
        assertEquals(Optional.empty(), left.toOptional());
        assertEquals(Optional.of("error"), left.toOptionalLeft());
        left.ifLeft(seen::add);
        left.ifRight(seen::add);
        // Only ifLeft ran its action.
        assertEquals(List.of("error"), seen);
    }

    @Test
    void rightKeepsItsValueThroughLeftOperations() throws Exception {
        final List<Object> seen = new ArrayList<>();
        assertTrue(right.isRight());
        assertFalse(right.isLeft());
        assertEquals(Either.right(2), right.map(i -> i + 1));
        // flatMap can turn a right into a left.
        assertEquals(Either.left("no"), right.flatMap(i -> Either.left("no")));
        assertEquals(right, right.mapLeft(String::length));
        assertEquals(right, right.flatMapLeft(s -> Either.left(0)));
        assertEquals("right 1", right.fold(s -> "left " + s, i -> "right " + i));
        assertEquals(1, right.orElse(0));
        // On a right, orElseGet returns the value and never calls the function.
        assertEquals(1, right.orElseGet(String::length));
        assertEquals(1, right.orElseThrow((String s) -> new IllegalStateException(s)));
        assertEquals(1, right.orElseThrow(() -> new IllegalStateException()));
        assertEquals(List.of(1), right.stream().toList());
        assertEquals(List.of(), right.streamLeft().toList());
        assertEquals(Either.left(1), right.swap());
        assertEquals(Optional.of(1), right.toOptional());
        assertEquals(Optional.empty(), right.toOptionalLeft());
        // A right holding null gives an empty Optional, not an Optional of null.
        assertEquals(Optional.empty(), Either.right(null).toOptional());
        right.ifLeft(seen::add);
        right.ifRight(seen::add);
        // Only ifRight ran its action.
        assertEquals(List.of(1), seen);
    }
}
