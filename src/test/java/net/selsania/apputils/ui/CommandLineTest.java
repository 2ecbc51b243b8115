/*
 * Tests CommandLine parsing with options listed directly and declared in an enum. It covers flags,
 * values, values split at '=', left-over arguments, and lookups by char, string, option and enum
 * constant. It also covers converting values into Try, the text of parse errors, and the help rows
 * and argument placeholders.
 */
package net.selsania.apputils.ui;

import static net.selsania.apputils.ui.CommandLine.longOption;
import static net.selsania.apputils.ui.CommandLine.option;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.selsania.apputils.ui.CommandLine.Option;
import net.selsania.apputils.ui.CommandLine.Option.ArgConstraints;
import net.selsania.apputils.ui.CommandLine.Options;
import net.selsania.apputils.ui.CommandLine.ParseException;
import net.selsania.util.Try;

import org.junit.jupiter.api.Test;

class CommandLineTest {
    /**
     * Declares options as enum constants. optionsOf(Opt.class) parses with them, and the constants
     * serve as lookup keys.
     */
    enum Opt implements CommandLine.OptionEnum {
        VERBOSE(option('v', "verbose")),
        NAME(option('n', "name").withArg(ArgConstraints.REQUIRED));

        private final Option option;

        Opt(final Option option) {
            this.option = option;
        }

        @Override
        public Option toCommandLineOption() {
            return option;
        }
    }

    /**
     * Takes a value and is required, so parsing without it fails with "Missing required option".
     */
    private static final Option COUNT = option('c', "count").withArg(ArgConstraints.REQUIRED).withRequired(true);

    @Test
    void parsesFlagsValuesRepeatedValuesAndLeftovers() {
        // With the default separator, "-Dkey=value" is split into the two values "key" and
        // "value".
        final var define = option('D').withArg(ArgConstraints.ONE_OR_MANY.withDefaultValueSeparator());
        final var cl = Options.of(option('b'), COUNT, define)
            .parse("-Dkey=value", "-b", "--count", "42", "left", "over");

        assertTrue(cl.hasOption('b'));
        assertTrue(cl.hasOption("--count"));
        assertTrue(cl.hasOption(COUNT));
        // An option that differs only in its description is not found, so lookup compares more
        // than the short name.
        assertFalse(cl.hasOption(option('b').withDescription("another option")));
        assertEquals("42", cl.optionValueOf("-c").orElseThrow());
        assertEquals(List.of("key", "value"), cl.optionValuesOf('D').toList());
        assertEquals(List.of("left", "over"), cl.leftOverArgs());
        // args returns every original argument in order, left-overs included.
        assertEquals(List.of("-Dkey=value", "-b", "--count", "42", "left", "over"), cl.args());
        // resolveOption gives the parsed option, valueAs gives an Optional Try, and "42" converts
        // to 42.
        assertEquals(42, cl.resolveOption(COUNT).orElseThrow().valueAs(Integer::parseInt).orElseThrow()
            .orElseThrow(AssertionError::new));
    }

    @Test
    void parsesOptionsOfAnEnum() {
        final var cl = CommandLine.optionsOf(Opt.class).parse("--name", "x", "-v");

        assertTrue(cl.hasOption(Opt.VERBOSE));
        assertEquals("x", cl.optionValueOf(Opt.NAME).orElseThrow());
        assertEquals(List.of("x"), cl.optionValuesOf(Opt.NAME).toList());
        // An option without an argument yields an empty stream of values.
        assertEquals(List.of(), cl.optionValuesOf(Opt.VERBOSE).toList());
    }

    @Test
    void aValueThatDoesNotConvertIsAFailedTryHoldingAParseException() {
        final var parsed = Options.of(COUNT).parse("-c", "x").resolveOption('c').orElseThrow();

        // The Optional is present because "-c x" supplied a value. The failed conversion is held
        // in the Try, not thrown.
        final Try<Integer> count = parsed.valueAs(Integer::parseInt).orElseThrow();
        assertTrue(count.isFailure());
        // The NumberFormatException arrives as the cause of a ParseException.
        final var cause = assertInstanceOf(ParseException.class, ((Try.Failure<Integer>) count).cause());
        assertInstanceOf(NumberFormatException.class, cause.getCause());
        // valuesAs converts each value on its own: "1" succeeds and "y" fails, giving [false,
        // true].
        assertEquals(List.of(false, true),
            Options.of(option('D').withArg(ArgConstraints.ONE_OR_MANY)).parse("-D", "1", "y").resolveOption('D')
                .orElseThrow().valuesAs(Integer::parseInt).map(Try::isFailure).toList());
    }

    @Test
    void parseErrorsCarryTheFormattedMessage() {
        final var name = option('n').withArg(ArgConstraints.REQUIRED).withRequired(true);

        // One missing option uses the singular form; several are joined with commas under the
        // plural.
        assertEquals("Missing required option: c",
            assertThrows(ParseException.class, () -> Options.of(COUNT).parse()).getMessage());
        assertEquals("Missing required options: c, n",
            assertThrows(ParseException.class, () -> Options.of(COUNT, name).parse()).getMessage());
        // A missing argument gets a general prefix before the detail, unlike the other messages.
        assertEquals("Parsing of command line options failed. Missing argument for option: c",
            assertThrows(ParseException.class, () -> Options.of(COUNT).parse("--count")).getMessage());
        assertEquals("Unrecognized option: -x",
            assertThrows(ParseException.class, () -> Options.of(COUNT).parse("-x")).getMessage());
        // "--foo" is a prefix of both long options, so it matches neither alone and the candidates
        // are listed.
        final var ambiguous = Options.of(longOption("foobar"), longOption("foobaz"));
        assertEquals("Ambiguous option: '--foo'  (could be: 'foobar', 'foobaz')",
            assertThrows(ParseException.class, () -> ambiguous.parse("--foo")).getMessage());
    }

    @Test
    void printsHelpRows() {
        // The second argument of withDescription is a default value, appended as "The default
        // value is: 1". The name "n" replaces "arg" in the placeholder.
        final var options = Options.of(
            COUNT.withArg(ArgConstraints.REQUIRED.withName("n")).withDescription("How many", "1"),
            option('v').withDescription("Verbose"));

        // Rows are padded to a common column, and each ends with the platform line separator, the
        // last one included.
        assertEquals(String.join(System.lineSeparator(),
            " -c,--count <n>   How many. The default value is: 1",
            " -v               Verbose",
            ""), options.toString());
    }

    @Test
    void argConstraintsRenderTheirPlaceholder() {
        assertEquals("", ArgConstraints.NONE.toString());
        assertEquals("arg", ArgConstraints.REQUIRED.toString());
        assertEquals("[arg]", ArgConstraints.OPTIONAL.toString());
        assertEquals("arg...", ArgConstraints.ONE_OR_MANY.toString());
        // Brackets mark the value as optional, followed by the name, the separator and an ellipsis
        // for repeats.
        assertEquals("[file=...]", ArgConstraints.ZERO_OR_MANY.withName("file").withDefaultValueSeparator().toString());
    }
}
