/*
 * Checks that Conversion composes functions before and after itself and replaces failing or null
 * results with fallbacks. It also checks that lifting a conversion to null or Optional inputs
 * skips the call, and that a pipe pairs a conversion with its inverse and maps both directions
 * together.
 */
package net.selsania.conversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class ConversionTest {
    /**
     * Integer.parseInt throws NumberFormatException on text that is not a number, which the
     * fallback tests rely on.
     */
    private static final Conversion<String, Integer> PARSE = Conversion.of(Integer::parseInt);

    @Test
    void composesAndFallsBack() {
        // andThen runs after the parse: "21" gives 21, then 42.
        assertEquals(42, PARSE.andThen(i -> i * 2).convert("21"));
        // compose runs before the parse, so the spaces are trimmed before parseInt sees them.
        assertEquals(7, PARSE.compose(String::trim).convert(" 7 "));
        assertEquals("8", PARSE.mapTarget(i -> String.valueOf(i + 1)).convert("7"));
        assertThrows(NumberFormatException.class, () -> PARSE.convert("x"));
        // mapFailureTo catches the parse exception and returns the fixed value.
        assertEquals(-1, PARSE.mapFailureTo(-1).convert("x"));
        assertEquals(0, PARSE.onFailureGet(() -> 0).convert("x"));

        final Conversion<String, String> none = Conversion.of(s -> null);
        assertEquals("none", none.mapNullTo("none").convert("a"));
        assertEquals("none", none.onNullGet(() -> "none").convert("a"));
        // The supplier given to of covers a null result here and a thrown exception on the next
        // line.
        assertEquals("fallback", Conversion.<String, String>of(s -> null, () -> "fallback").convert("a"));
        assertEquals(0, Conversion.<String, Integer>of(Integer::parseInt, () -> 0).convert("x"));

        // forNullable passes null through without calling parseInt, which would throw on null.
        assertNull(PARSE.forNullable().convert(null));
        // When the filter rejects the input, the result is null and parseInt is never called on
        // the empty string.
        assertNull(PARSE.forNullableFilter(s -> !s.isEmpty()).convert(""));
        assertEquals(Optional.of(3), PARSE.forOptional().convert(Optional.of("3")));
        // An Optional whose value fails the filter comes back empty.
        assertEquals(Optional.empty(), PARSE.forOptionalFilter(s -> !s.isEmpty()).convert(Optional.of("")));
    }

    @Test
    void pipesBothWays() {
        final var pipe = PARSE.pipe(String::valueOf);
        assertEquals(5, pipe.to("5"));
        assertEquals("5", pipe.from(5));

        // The first function maps the target going to, the second going back: "5" gives 5 and then
        // 10, while from(10) halves to 5 and writes "5".
        final var doubled = pipe.mapTarget(i -> i * 2, i -> i / 2);
        assertEquals(10, doubled.to("5"));
        assertEquals("5", doubled.from(10));

        // The source functions wrap the pipe: " 5" is trimmed before parsing, and from(5) writes
        // "5" and then pads it to " 5 ".
        final ConversionPipe<String, Integer> trimmed = pipe.mapSource(String::trim, s -> " " + s + " ");
        assertEquals(5, trimmed.to(" 5"));
        assertEquals(" 5 ", trimmed.from(5));
    }
}
