package net.selsania.apputils.ui;

import java.io.PrintWriter;
import java.io.Serial;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.selsania.i18n.I18n;
import net.selsania.i18n.I18nFactory;
import net.selsania.util.Lazy;
import net.selsania.util.Try;

import org.apache.commons.cli.AlreadySelectedException;
import org.apache.commons.cli.AmbiguousOptionException;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.UnrecognizedOptionException;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * A command line options parser, which can parse command line arguments and options according to a predefined set of
 * options in a {@link Options} definition. The {@link Options} can be either constructed by hand:
 *
 * <pre><code>
 * var options = CommandLine.Options.of(
 *     CommandLine.option('b'),
 *     CommandLine.option('c', "count").withArg(Option.ArgConstraints.REQUIRED).withRequired(true),
 *     CommandLine.option("version").withDescription("Show the current program version")
 * );
 * </code></pre>
 *
 * or built from a number of {@link OptionEnum} enumerations (see {@link CommandLine.OptionEnum} and {@link
 * #optionsOf(Class...)}).
 *
 * <p>Empty instances of {@link CommandLine} can also be obtained through {@link #empty()}.
 *
 * <p>The {@link Options} can be then {@link Options#parse(String... ) parsed} to get a {@link CommandLine}
 * object:
 *
 * <pre><code>
 * var commandLine = options.parse("-b", "--count", "42");
 * </code></pre>
 *
 * The {@link CommandLine} instances store the command line arguments together with the parsed command line
 * options and therefore offer a convenient access through the following API:
 *
 * <pre><code>
 * if (commandLine.hasOption('b')) {
 *     // do something with the option "-b" if present
 * }
 *
 * // the value of option "--count" if present
 * int count = commandLine.optionValueOf("count")
 *   .map(Integer::parseInt)
 *   .orElse(0);
 * </code></pre>
 */
public final class CommandLine implements Serializable {
    /**
     * An option/switch entry of a {@link CommandLine}.
     *
     * @param opt            the one-character option string value.
     * @param longOpt        the long option name.
     * @param required       <code>true</code> if the option is mandatory, otherwise <code>false</code>.
     * @param description    a description of the option providing a more in-depth explanation of the provided option.
     * @param argConstraints the specification of arguments for this option.
     */
    public record Option(
        String opt,
        String longOpt,
        boolean required,
        String description,
        CommandLine.Option.ArgConstraints argConstraints
    ) implements Serializable {
        /**
         * Constructs a new instance of {@link Option}.
         *
         * @param opt the one-character option string value.
         * @param longOpt the long option name.
         */
        public Option(final String opt, final String longOpt) {
            // Defaults: not required, no description and no arguments.
            this(opt, longOpt, false, "", ArgConstraints.NONE);
        }

        /**
         * Constructs a new instance of {@link Option} sharing the option names of another one.
         *
         * @param opt         the {@link CommandLine.Option} providing the {@link #opt} and {@link #longOpt}.
         * @param required    <code>true</code> if the option is mandatory, otherwise <code>false</code>.
         * @param description a description of the option providing a more in-depth explanation of the provided option.
         * @param args        the specification of arguments for this option.
         */
        public Option(
            final Option opt,
            final boolean required,
            final String description,
            final ArgConstraints args
        ) {
            this(opt.opt, opt.longOpt, required, description, args);
        }

        /**
         * Constructs a new instance; none of the object components may be <code>null</code>.
         */
        public Option {
            // Absent names and descriptions are stored as "", never null. The other code relies on
            // this when it tests isEmpty.
            Objects.requireNonNull(opt);
            Objects.requireNonNull(longOpt);
            Objects.requireNonNull(description);
            Objects.requireNonNull(argConstraints);
        }

        /**
         * Specifies if this {@link Option} has any argument.
         *
         * @return <code>true</code> if there are arguments for this option, <code>false</code> otherwise.
         */
        public boolean hasArg() {
            return !argConstraints.isNone();
        }

        /**
         * Returns the key of this {@link Option} which is either the non-empty {@link #opt one-character option
         * string value} or the {@link #longOpt long option name} if the one character option string doesn't exist.
         *
         * @return either {@link #opt} or {@link #longOpt}.
         */
        public String key() {
            // The short name wins when both exist. option('c', "count") has key "c", and
            // longOption("version") has key "version". With both names empty the key is "".
            return opt.isEmpty() ? longOpt : opt;
        }

        /**
         * Returns this {@link Option}'s {@link #key() key}.
         *
         * @return the {@link #key()}.
         */
        @Override
        public String toString() {
            return key();
        }

        /**
         * Transforms this {@link Option} into a {@link R value}.
         *
         * @param transformation to convert this {@link Option} into an {@code R} value, never <code>null</code>
         * @param <R>            the result type.
         * @return the result.
         */
        public <R> R transform(final Function<? super Option, ? extends R> transformation) {
            return transformation.apply(this);
        }

        /**
         * Creates a copy of this {@link Option} having the given {@link ArgConstraints argument specification}.
         *
         * @param args the {@link ArgConstraints} to use.
         * @return the adapted {@link Option}.
         */
        public Option withArg(final ArgConstraints args) {
            return new Option(this, required, description, Objects.requireNonNull(args));
        }

        /**
         * Creates a copy of this {@link Option} having the given description.
         *
         * @param description the description to use.
         * @return the adapted {@link Option}.
         */
        public Option withDescription(final String description) {
            return new Option(this, required, Objects.requireNonNull(description), argConstraints);
        }

        /**
         * Creates a copy of this {@link Option} having the given description, followed by the default value if that
         * one isn't empty.
         *
         * @param description  the description to use.
         * @param defaultValue the default value, or the empty string.
         * @return the adapted {@link Option}.
         */
        public Option withDescription(final String description, final String defaultValue) {
            return withDescription(
                defaultValue.isEmpty()
                    ? description
                    : I18N.tr("{0}. The default value is: {1}", description, defaultValue)
            );
        }

        /**
         * Creates a copy of this {@link Option} with the given {@code required} property.
         *
         * @param required <code>true</code> if the option is mandatory, otherwise <code>false</code>.
         * @return the adapted {@link Option}.
         */
        public Option withRequired(final boolean required) {
            return new Option(this, required, description, argConstraints);
        }

        /**
         * The argument specification for {@link Option}s.
         *
         * @param optionalArg <code>true</code> if the argument is optional; otherwise <code>false</code>.
         * @param args the number of arguments (−2 signifies an unlimited amount of arguments, 0 and −1 signify no
         *     argument).
         * @param valueSeparator the char used to separate argument values, or '\0' if there is no value separator.
         * @param name the argument name.
         */
        public record ArgConstraints(
            boolean optionalArg,
            int args,
            char valueSeparator,
            String name
        ) implements Serializable {
            /**
             * Does not accept any arguments.
             */
            public static final ArgConstraints NONE = new ArgConstraints(false, ArgConstraints.UNINITIALIZED);

            /**
             * Any number of arguments is accepted, but at least one argument is required.
             */
            public static final ArgConstraints ONE_OR_MANY = new ArgConstraints(false, ArgConstraints.UNLIMITED_VALUES);

            /**
             * Accepts one optional argument.
             */
            public static final ArgConstraints OPTIONAL = new ArgConstraints(true, 1);

            /**
             * Requires one argument.
             */
            public static final ArgConstraints REQUIRED = new ArgConstraints(false, 1);

            /**
             * Any number of arguments are accepted; but none is also an option.
             */
            public static final ArgConstraints ZERO_OR_MANY = new ArgConstraints(true, ArgConstraints.UNLIMITED_VALUES);

            /**
             * Matches commons-cli's value for an option whose argument count is unset.
             * ArgConstraints.args is passed unchanged to setArgs, so the meaning of -1 must stay
             * the same on both sides.
             */
            private static final int UNINITIALIZED = -1;
            
            /**
             * Matches commons-cli's value for an unlimited number of argument values. NONE,
             * ONE_OR_MANY and ZERO_OR_MANY rely on -1 and -2 keeping these meanings.
             */
            private static final int UNLIMITED_VALUES = -2;

            /**
             * {@link #ArgConstraints(boolean, int, char, String) Construct} a new instance of this type with the {@link
             * #valueSeparator} pre-set to '\0' and the {@link #name} to the empty string.
             */
            public ArgConstraints(final boolean optionalArg, final int args) {
                this(optionalArg, args, '\0', "");
            }

            /**
             * Returns a string representation of this option.
             *
             * @return <code>「」</code> or <code>「[name(valueSeparator)…]」</code> according to {@link #isNone()}.
             */
            @Override
            public String toString() {
                return isNone() ? "" : stringify();
            }

            /**
             * Transforms this {@link ArgConstraints} into a {@link R value}.
             *
             * @param transformation to convert this {@link ArgConstraints} into an {@code R} value, never
             *     <code>null</code>
             * @param <R> the result type.
             * @return the result.
             */
            public <R> R transform(final Function<? super ArgConstraints, ? extends R> transformation) {
                return transformation.apply(this);
            }

            /**
             * Creates a copy of this {@link ArgConstraints} with the {@link #valueSeparator} set to the default
             * value of '='.
             *
             * @return the adapted {@link ArgConstraints}.
             *
             * @see #withValueSeparator(char)
             */
            public ArgConstraints withDefaultValueSeparator() {
                return withValueSeparator('=');
            }

            /**
             * Creates a copy of this {@link ArgConstraints} with the given {@link #name}.
             *
             * @param name the {@link #name}.
             * @return the adapted {@link ArgConstraints}.
             */
            public ArgConstraints withName(final String name) {
                return new ArgConstraints(optionalArg, args, valueSeparator, Objects.requireNonNull(name));
            }

            /**
             * Creates a copy of this {@link ArgConstraints} with the given {@link #valueSeparator}.
             *
             * @param valueSeparator the {@link #valueSeparator}.
             * @return the adapted {@link ArgConstraints}.
             */
            public ArgConstraints withValueSeparator(final char valueSeparator) {
                return new ArgConstraints(optionalArg, args, valueSeparator, name);
            }

            /**
             * Specifies if the current option specification is supposed to represent <em>no</em> argument.
             *
             * @return <code>true</code> if this instance represents no argument; <code>false</code> otherwise.
             * @see #NONE
             */
            boolean isNone() {
                // Both 0 and -1 mean no argument. Any other count, including -2 for unlimited,
                // counts as having an argument.
                return args == 0 || args == UNINITIALIZED;
            }

            private String stringify() {
                // Builds the argument placeholder. REQUIRED gives "arg" and OPTIONAL gives
                // "[arg]". ONE_OR_MANY gives "arg...". ZERO_OR_MANY with name "file" and separator
                // '=' gives "[file=...]". An empty or null name falls back to "arg".
                return (optionalArg ? "[" : "")
                    + Optional.ofNullable(name)
                    .filter(Predicate.not(String::isEmpty))
                    .orElse("arg")
                    + (valueSeparator == '\0' ? "" : String.valueOf(valueSeparator))
                    + ((args > 1 || args == UNLIMITED_VALUES) ? "..." : "")
                    + (optionalArg ? "]" : "");
            }

            /**
             * Returns the specification of one required argument.
             *
             * @return {@link #REQUIRED}
             */
            public static ArgConstraints hasArg() {
                return REQUIRED;
            }

            /**
             * Returns the specification of one required argument or of no argument.
             *
             * @param hasArg <code>true</code> {@link #REQUIRED} is returned, {@link #NONE} otherwise.
             * @return {@link #REQUIRED} or {@link #NONE}.
             */
            public static ArgConstraints hasArg(final boolean hasArg) {
                return hasArg ? hasArg() : NONE;
            }
        }
    }

    /**
     * Specifies the options parsed by the {@link CommandLine}.
     *
     * @see CommandLine
     */
    @FunctionalInterface
    public interface OptionEnum extends Serializable {
        /**
         * Returns this option as {@link CommandLine.Option}.
         * 
         * @return the corresponding {@link CommandLine.Option}, never <code>null</code>.
         */
        Option toCommandLineOption();

        /**
         * Converts the values of the given enum classes into a {@link Stream}.
         *
         * @param enumClasses the {@link Class enum classes} to process.
         * @param <T>         the {@link Enum} / {@link OptionEnum} implementing base class
         * @return the {@link CommandLine.Option}s, never <code>null</code>.
         */
        @SafeVarargs
        static <T extends Enum<?> & OptionEnum> Stream<Option> streamOf(final Class<? extends T>... enumClasses) {
            // Classes are read in the given order, and each enum's constants in declaration order.
            // The explicit cast to OptionEnum gives the stream an element type on which
            // toCommandLineOption can be called.
            return Stream.of(enumClasses)
                .map(Class::getEnumConstants)
                .flatMap(Stream::of)
                .map(OptionEnum.class::cast)
                .map(OptionEnum::toCommandLineOption);
        }
    }

    /**
     * Defines {@link Option}s which can be parsed into {@link CommandLine} instances.
     *
     * <p>Provides methods for combining and printing {@link Option}s.
     * 
     * @see CommandLine
     */
    public static final class Options implements Serializable {
        /**
         * The shared empty instance returned for every empty collection of options. equals
         * compares bags, so any empty Options also equals it.
         */
        private static final Options NONE = new Options(List.of());

        @Serial
        private static final long serialVersionUID = 6385926111584664000L;
        // It is unmodifiable and therefore safe to be used internally
        // without defensive copying.
        private final List<Option> bag;
        /**
         * Derived once from bag and shared by every parse and toString call. It is transient
         * because the commons-cli Options are not kept in the serialized form. readResolve
         * rebuilds it through the constructor; a plain deserialized instance would leave this
         * field null.
         */
        private transient Lazy<org.apache.commons.cli.Options> cliOptions;

        private Options(final List<Option> options) {
            this.bag = options;
            this.cliOptions = Lazy.of(this::toCliOptions);
        }

        /**
         * Combines (appends) this with the given {@link Options}.
         *
         * @return new {@link Options} containing the options of this followed by those of {@code options}.
         *
         * @see #with(CommandLine.Option)
         */
        public Options combined(final Options options) {
            // Appends without removing duplicates. Both copies end up in the bag, and both are
            // handed to commons-cli when it is built.
            return appended(options.bag.stream());
        }

        @Override
        public boolean equals(@Nullable final Object obj) {
            // Order-sensitive: the same options in a different order are not equal. Duplicate
            // entries count as well.
            return this == obj || (obj instanceof Options other && bag.equals(other.bag));
        }

        @Override
        public int hashCode() {
            return bag.hashCode();
        }

        /**
         * Gets a {@link Stream} of all {@link Option}s of this {@link Options} object.
         *
         * @return all {@link Option}s known.
         */
        public Stream<Option> options() {
            return bag.stream();
        }

        /**
         * Parses the given list of command line {@code args} and creates a new
         * {@link CommandLine} containing its {@link ParsedOption}s, these {@link Options}, and the {@code args}.
         *
         * <p>These {@link Options} are not altered.
         * 
         * @param args an array of command line arguments.
         * @return a {@link CommandLine} containing its {@link ParsedOption}s, these {@link Options}, and the
         *     {@code args}.
         * @throws ParseException if parsing fails.
         */
        public CommandLine parse(final String... args) throws ParseException {
            try {
                // The snapshot is both handed to the parser and stored. A caller changing its
                // array after parse cannot make args() disagree with the parsed options. A null
                // args array fails here with a NullPointerException.
                final var argsSnapshot = args.clone();
                // A new DefaultParser per call, because the parser keeps per-parse state in its
                // fields. The cliOptions are built on first use, so an invalid option definition
                // first surfaces here.
                return new CommandLine(this, argsSnapshot, new DefaultParser().parse(cliOptions(), argsSnapshot));
            } catch (final AlreadySelectedException e) {
                throw failure(
                    e,
                    I18N.tr(
                        "The option '{0}' was specified but an option from this group has already been selected: '{1}'",
                        CliOption.keyOf(e.getOption()),
                        e.getOptionGroup().getSelected()
                    )
                );
            } catch (final MissingArgumentException e) {
                throw failure(
                    e,
                    I18N.tr(
                        "Parsing of command line options failed. Missing argument for option: {0}",
                        CliOption.keyOf(e.getOption())
                    )
                );
            } catch (final MissingOptionException e) {
                // The list can hold option keys as Strings as well as OptionGroups, so each entry
                // is rendered with toString. For two missing options "a" and "b", the message
                // reads "Missing required options: a, b".
                final List<?> opts = e.getMissingOptions();
                throw failure(
                    e,
                    I18N.tr(
                        "Missing required {0, plural, one {option} other {options}}: {1}",
                        opts.size(),
                        opts
                            .stream()
                            .map(Objects::toString)
                            .collect(Collectors.joining(", "))
                    )
                );
            } catch (final AmbiguousOptionException e) {
                throw failure(
                    e,
                    I18N.tr(
                        "Ambiguous option: '{0}'  (could be: {1})",
                        e.getOption(),
                        e
                            .getMatchingOptions()
                            .stream()
                            .map(s -> "'" + s + "'")
                            .collect(Collectors.joining(", "))
                    )
                );
            } catch (final UnrecognizedOptionException e) {
                throw failure(e, I18N.tr("Unrecognized option: {0}", e.getOption()));
            } catch (final org.apache.commons.cli.ParseException e) {
                throw failure(e, I18N.tr("Parsing of command line options failed: {0}", e.getMessage()));
            }
        }

        /**
         * Returns a String containing a help text listing all {@link Option}s, as printed by a {@link HelpFormatter}.
         * <p>
         * The representation may contain newline characters.
         * 
         * @return the help text of these {@link Options}
         *
         * @see Object#toString()
         */
        @Override
        public String toString() {
            // Prints only the option rows, without a usage line, using the formatter's default
            // width and paddings. Building the commons-cli options can fail here as well as in
            // parse.
            final HelpFormatter formatter = new HelpFormatter();
            final StringWriter writer = new StringWriter();
            formatter.printOptions(new PrintWriter(writer), formatter.getWidth(), cliOptions(),
                formatter.getLeftPadding(), formatter.getDescPadding());
            return writer.toString();
        }

        /**
         * Transforms this {@link Options} into a {@link R value}.
         *
         * @param transformation to convert this {@link Options} into an {@code R} value, never <code>null</code>.
         * @param <R> the result type.
         *
         * @return the result.
         */
        public <R> R transform(final Function<? super Options, ? extends R> transformation) {
            return transformation.apply(this);
        }

        /**
         * Creates a copy of this {@link Options} with the given {@link Option} appended.
         *
         * @return The adapted {@link Options}.
         */
        public Options with(final Option option) {
            Objects.requireNonNull(option);
            return appended(option);
        }

        private Options appended(final Option option) {
            return appended(Stream.of(option));
        }

        /**
         * Always produces a new instance through toOptions, leaving this one unchanged.
         */
        private Options appended(final Stream<Option> toAppend) {
            return Stream.concat(bag.stream(), toAppend)
                .collect(toOptions());
        }

        private org.apache.commons.cli.Options cliOptions() {
            return cliOptions.get();
        }

        @Serial
        private Object readResolve() {
            // Runs after deserialization to restore cliOptions through the constructor. An empty
            // bag maps back to the shared NONE instance.
            return bag.isEmpty() ? NONE : new Options(bag);
        }

        /**
         * Builds the commons-cli form in bag order, one CliOption per Option.
         */
        private org.apache.commons.cli.Options toCliOptions() {
            final var ret = new org.apache.commons.cli.Options();
            bag.stream().map(CliOption::of).forEach(ret::addOption);
            return ret;
        }

        /**
         * Converts the {@link List list of provided options} to these {@link Options}.
         *
         * @param options the {@link List list of provided options} to convert.
         * @return the corresponding {@link Options}, never <code>null</code>.
         */
        public static Options of(final List<Option> options) {
            // Goes through the shared collector, so an empty list yields NONE.
            return options
                .stream()
                .collect(CommandLine.toCommandLineOptions());
        }

        /**
         * Collects the {@link Option}s into a {@link List} and create a new instance of {@link Options}.
         *
         * @param options the {@link CommandLine.Option} array to process.
         * @return the {@link CommandLine.Options}.
         */
        @SafeVarargs
        public static Options of(final Option... options) {
            return Stream.of(options).collect(CommandLine.toCommandLineOptions());
        }

        /**
         * Every empty result maps to the shared NONE instance. A non-empty list comes fresh from
         * Collectors.toList and is reachable only through the wrapper, which is why bag needs no
         * defensive copy.
         */
        static Collector<Option, ?, Options> toOptions() {
            return Collectors.collectingAndThen(
                Collectors.toList(),
                list -> list.isEmpty()
                    ? NONE
                    : new Options(Collections.unmodifiableList(list))
            );
        }

        /**
         * Keeps the commons-cli exception as cause alongside the translated message.
         */
        private static ParseException failure(final Exception e, final String message) {
            return new ParseException(message, e);
        }
    }
    
    /**
     * A {@link CommandLine.Option} that was {@link Options#parse(String...) parsed}.
     *
     * @see Option
     * @see CommandLine
     * @see Options#parse(String...)
     */
    public static final class ParsedOption implements Serializable {
        @Serial
        private static final long serialVersionUID = -926268935321048707L;
        private final Option base;
        private final List<String> values;

        /* default */ ParsedOption(final Option base, final List<String> values) {
            this.base = base;
            this.values = values;
        }

        @Override
        public boolean equals(@Nullable final Object obj) {
            return this == obj || (obj instanceof ParsedOption other && (base.equals(other.base) && values.equals(other.values)));
        }

        @Override
        public int hashCode() {
            return Objects.hash(base, values);
        }

        /**
         * Specifies if the {@link Option#opt one-character option string value or the long name} of this {@link
         * CommandLine.ParsedOption} matches the one-character option string value {@code opt}.
         *
         * @param opt the one character name to check.
         *
         * @return <code>true</code> if {@code opt} equals the {@link Option#opt one-character option string value}
         *     or the {@link Option#longOpt long name} of this {@link ParsedOption}.
         */
        public boolean hasKey(final char opt) {
            return hasKey(String.valueOf(opt));
        }

        /**
         * Specifies if the {@link Option#opt one-character option string value or the long name} of this {@link
         * CommandLine.ParsedOption} matches the one-character option string value or long name {@code opt}.
         *
         * @param opt the one character or long name to check.
         *
         * @return <code>true</code> if this {@link ParsedOption} represents the {@link Option#opt one-character option
         *     string value} or {@link Option#longOpt the long name}.
         */
        public boolean hasKey(final String opt) {
            // Absent names are stored as "", so an empty key matches any option lacking an opt or
            // a longOpt. For example, resolveOption("-") strips to "" and matches such an option.
            return base.opt.equals(opt) || base.longOpt.equals(opt);
        }

        /**
         * Specifies if this instance is based on {@code opt}.
         *
         * @param opt the option to look for.
         *
         * @return <code>true</code> if this instance is based on an {@link Option} equal to the given one.
         */
        public boolean isBasedOn(final Option opt) {
            return base.equals(opt);
        }

        /**
         * Specifies if this instance is based on {@code opt}.
         *
         * @param opt the option to look for.
         *
         * @return <code>true</code> if this instance is based on the given {@link OptionEnum}.
         * @see #isBasedOn(Option)
         */
        public boolean isBasedOn(final OptionEnum opt) {
            // Compares against a freshly built Option. toCommandLineOption must therefore return
            // an equal Option on every call, or lookups by enum will miss.
            return base.equals(opt.toCommandLineOption());
        }

        /**
         * The {@link Option#key() name} of this {@link CommandLine.ParsedOption}.
         *
         * @return the name.
         *
         * @see Option#key()
         */
        public String key() {
            return base.key();
        }

        /**
         * Returns the {@link CommandLine.Option} this parsed option is based on.
         *
         * @return the {@link CommandLine.Option} this parsed option is based on, never <code>null</code>.
         */
        public Option option() {
            return base;
        }

        /**
         * Returns the {@link #option() option} as a string.
         *
         * @return the {@link #option()}
         */
        @Override
        public String toString() {
            return base.toString();
        }

        /**
         * Transforms this {@link ParsedOption} into a {@link R value}.
         *
         * @param transformation to convert this {@link ParsedOption} into an {@code R} value, never <code>null</code>.
         * @param <R> the result type.
         *
         * @return the result.
         */
        public <R> R transform(final Function<? super ParsedOption, ? extends R> transformation) {
            return transformation.apply(this);
        }

        /**
         * Returns the {@link #values() first value} as an {@link Optional}.
         *
         * @return the first value as an {@link Optional} or {@link Optional#empty()}.
         */
        public Optional<String> value() {
            return values().findFirst();
        }

        /**
         * Transforms the {@link #value() first value} into an instance of {@link Try} using the provided function. If
         * the transformation fails, then the cause is wrapped in an instance of {@code ParseException}.
         *
         * @param fromStringMapping the transformation function.
         * @param <T> the result type.
         *
         * @return the transformed first value, or {@link Optional#empty()} if there is no value.
         */
        public <T> Optional<Try<T>> valueAs(
            final Try.FailableFunction<String, T> fromStringMapping
        ) {
            // Only the first value is converted. A failing conversion is wrapped as ParseException
            // inside the Try rather than thrown.
            return values()
                .findFirst()
                .map(
                    str -> Try.of(str)
                        .map(fromStringMapping)
                        .mapFailure(ParseException::new)
                );
        }

        /**
         * All values of this {@link CommandLine.ParsedOption}.
         *
         * @return a {@link Stream} of all values.
         *
         * @see #value()
         * @see #valueAs(Try.FailableFunction)
         * @see #valuesAs(Try.FailableFunction)
         */
        public Stream<String> values() {
            return values.stream();
        }

        /**
         * Transforms all {@link #values() values} into instances of {@link Try} using the provided function. If a
         * value transformation fails, then the cause is wrapped in an instance of {@code ParseException}.
         *
         * @param fromStringMapping the transformation function.
         * @param <T> the result type.
         *
         * @return a {@link Stream} of {@link Try} instances; never <code>null</code>.
         */
        public <T> Stream<Try<T>> valuesAs(final Try.FailableFunction<String, T> fromStringMapping) {
            // Each value is converted independently, so one failure does not stop the others.
            return values()
                .map(
                    str -> Try.of(str)
                        .map(fromStringMapping)
                        .mapFailure(ParseException::new)
                );
        }
    }

    /**
     * Signals the failure of a command line parsing attempt.
     */
    public static final class ParseException extends RuntimeException {
        @Serial
        private static final long serialVersionUID = 3874823431109481306L;

        /**
         * {@link RuntimeException#RuntimeException() Construct} a new instance of this type.
         */
        public ParseException() {}

        /**
         * {@link RuntimeException#RuntimeException(String) Construct} a new instance of this type.
         */
        public ParseException(final String message) {
            super(message);
        }

        /**
         * {@link RuntimeException#RuntimeException(String, Throwable) Construct} a new instance of this type.
         */
        public ParseException(final String message, final Throwable cause) {
            super(message, cause);
        }

        /**
         * {@link RuntimeException#RuntimeException(Throwable) Construct} a new instance of this type.
         */
        public ParseException(final Throwable cause) {
            super(cause);
        }
    }

    /**
     * Carries the originating Option into the parse so that each parsed entry can be mapped back
     * to it without looking it up by key.
     */
    private static final class CliOption extends org.apache.commons.cli.Option {
        @Serial
        private static final long serialVersionUID = 2310867072331332833L;

        Option base;

        CliOption(
            final Option base,
            @Nullable final String opt,
            @Nullable final String longOpt,
            final boolean hasArg,
            @Nullable final String description
        ) throws IllegalArgumentException {
            // commons-cli validates the names here and may throw IllegalArgumentException. That
            // happens when the commons-cli options are first built, not when the Option record is
            // created.
            super(opt, longOpt, hasArg, description);
            this.base = base;
        }

        @Override
        public boolean equals(@Nullable final Object obj) {
            // Extends the commons-cli equality with the originating Option. Two CliOptions with
            // the same names but different descriptions or constraints are therefore not equal.
            return this == obj || (super.equals(obj) && obj instanceof CliOption other &&
                base.equals(other.base));
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), base);
        }

        ParsedOption toParsedOption() {
            // For an option declared without arguments the values list is empty, so value() is
            // then empty.
            return new ParsedOption(base, getValuesList());
        }

        static String keyOf(final org.apache.commons.cli.Option option) {
            return Optional
                .ofNullable(option.getOpt())
                .or(() -> Optional.ofNullable(option.getLongOpt()))
                .orElse("");
        }

        static CliOption of(final Option option) {
            // The Option record uses "" for an absent opt, longOpt or description, whereas
            // commons-cli treats null as absent, so empty strings become null. hasArg is passed as
            // false here; the argument settings are applied by the setters below.
            final CliOption ret = new CliOption(
                option,
                option.opt().isEmpty() ? null : option.opt(),
                option.longOpt().isEmpty() ? null : option.longOpt(),
                false,
                option.description().isEmpty() ? null : option.description()
            );
            ret.setRequired(option.required());
            ret.setOptionalArg(option.argConstraints().optionalArg());
            // The count goes over unchanged, so -1, 0 and -2 keep the meanings shared with
            // commons-cli.
            ret.setArgs(option.argConstraints().args());
            // commons-cli treats a separator of '\0' as no value separator, which is the
            // ArgConstraints default.
            ret.setValueSeparator(option.argConstraints().valueSeparator());
            // null lets commons-cli use its own default argument name in help output.
            ret.setArgName(option.argConstraints().name().isEmpty() ? null : option.argConstraints().name());
            return ret;
        }
    }

    /**
     * Static fields initialise in declaration order, so I18N is still null while EMPTY is built.
     * The constructor must not use I18N.
     */
    private static final CommandLine EMPTY = new CommandLine(Options.NONE, List.of(), List.of(), List.of());

    /**
     * Used by Option.withDescription and by parse for the user-visible texts.
     */
    private static final I18n I18N = I18nFactory.getI18n(CommandLine.class);

    @Serial
    private static final long serialVersionUID = -1152588381894034469L;

    private final List<String> args;
    private final List<String> leftOverArgs;
    private final Options options;
    private final List<ParsedOption> parsedOptions;

    /* default */ CommandLine(final Options options, final String[] args, final org.apache.commons.cli.CommandLine cl) {
        // DefaultParser registers a clone of an option each time it records an occurrence. A clone
        // keeps the runtime class CliOption and its base field, so the cast and toParsedOption
        // recover the originating Option. Entries follow the order in which the options were met
        // on the command line.
        this(
            options,
            StreamSupport.stream(
                Spliterators.spliteratorUnknownSize(cl.iterator(), Spliterator.ORDERED),
                false
            )
                .map(CliOption.class::cast)
                .map(CliOption::toParsedOption)
                .toList(),
            List.of(args),
            List.copyOf(cl.getArgList())
        );
    }

    /**
     * Stores the lists without copying. Callers pass lists that are already unmodifiable: List.of,
     * Stream.toList and List.copyOf.
     */
    private CommandLine(
        final Options options,
        final List<ParsedOption> parsedOptions,
        final List<String> args,
        final List<String> leftOverArgs
    ) {
        this.parsedOptions = parsedOptions;
        this.options = options;
        this.args = args;
        this.leftOverArgs = leftOverArgs;
    }

    /**
     * Returns the command line arguments that were parsed.
     *
     * @return an unmodifiable {@link List} of the command line arguments parsed when {@link
     *     Options#parse(String...) parsing the command line arguments}.
     */
    public List<String> args() {
        return args;
    }

    /**
     * Returns true if an option with the given one-character option string value or long name was parsed.
     * The comparison is case-sensitive.
     *
     * @param opt the one character name to check.
     *
     * @return <code>true</code> if the option is present in the given command line arguments.
     *
     * @see #resolveOption(String)
     * @see Options#parse(String...)
     */
    public boolean hasOption(final char opt) {
        return hasOption(String.valueOf(opt));
    }

    /**
     * Returns true if the given {@link Option} is present in the given command line arguments.
     *
     * @param opt the option to check.
     *
     * @return <code>true</code> if an option equal to {@code opt} was parsed.
     *
     * @see #resolveOption(Option)
     */
    public boolean hasOption(final Option opt) {
        return resolveOption(opt).isPresent();
    }

    /**
     * Returns true if the {@link OptionEnum#toCommandLineOption() Option} derived from the given
     * {@link OptionEnum} is present in the given command line arguments.
     *
     * @param opt the option to check.
     * @return <code>true</code> if the derived option was parsed.
     * @see #hasOption(Option)
     */
    public boolean hasOption(final OptionEnum opt) {
        return hasOption(opt.toCommandLineOption());
    }

    /**
     * Returns true if an option with the given one-character option string value or long name was parsed.
     * A leading "--" or "-" is stripped from {@code opt} first; the comparison is case-sensitive.
     *
     * @param opt the option key to check.
     *
     * @return <code>true</code> if the option is present in the given command line arguments.
     *
     * @see #resolveOption(String)
     * @see Options#parse(String...)
     */
    public boolean hasOption(final String opt) {
        return resolveOption(opt).isPresent();
    }

    /**
     * Returns all leftover arguments that were parsed, but were not used as an argument of an {@link
     * Option}.
     *
     * @return an unmodifiable {@link List} of all leftover command line arguments parsed during
     *     {@link Options#parse(String...)}.
     */
    public List<String> leftOverArgs() {
        return leftOverArgs;
    }

    /**
     * Returns the {@link Options} this {@link CommandLine} provides the parsing results for.
     *
     * @see Options
     */
    public Options options() {
        return options;
    }

    /**
     * Returns the first value of the option with the given one-character option string value or long name.
     *
     * @param opt the one-character option string value to look for.
     *
     * @return the value of the parsed option—{@link Optional#empty()} if the option didn't have a value or
     *     if the option wasn't present at all.
     *
     * @see #resolveOption(String)
     * @see ParsedOption#value()
     */
    public Optional<String> optionValueOf(final char opt) {
        return optionValueOf(String.valueOf(opt));
    }

    /**
     * Returns the first value of the parsed option equal to the given {@link Option}.
     *
     * @param opt the {@link Option} to look for.
     *
     * @return the value of the parsed option—{@link Optional#empty()} if the option didn't have a value or
     *     if the option wasn't present at all.
     *
     * @see #optionValuesOf(Option)
     */
    public Optional<String> optionValueOf(final Option opt) {
        return resolveOption(opt).flatMap(ParsedOption::value);
    }

    /**
     * Returns the first value of the parsed option derived from the given {@link OptionEnum}.
     *
     * @param opt the {@link OptionEnum} to look for.
     *
     * @return the value of the parsed option—{@link Optional#empty()} if the option didn't have a value or
     *     if the option wasn't present at all.
     *
     * @see #optionValuesOf(OptionEnum)
     */
    public Optional<String> optionValueOf(final OptionEnum opt) {
        return optionValueOf(opt.toCommandLineOption());
    }

    /**
     * Returns the first value of the option with the given one-character option string value or long name.
     * A leading "--" or "-" is stripped from {@code opt} first.
     *
     * @param opt the option key to look for.
     *
     * @return the value of the parsed option—{@link Optional#empty()} if the option didn't have a value or
     *     if the option wasn't present at all.
     *
     * @see #optionValuesOf(String)
     */
    public Optional<String> optionValueOf(final String opt) {
        return resolveOption(opt).flatMap(ParsedOption::value);
    }

    /**
     * Returns the values of the parsed option for the one-character option string value if present, or an empty
     * {@link Stream}.
     * <p>
     * The comparison is case-sensitive.
     *
     * @param opt the name of the option to look for.
     *
     * @return the values as a {@link Stream} if present, or an empty one.
     *
     * @see #resolveOption(String)
     * @see ParsedOption#values()
     */
    public Stream<String> optionValuesOf(final char opt) {
        return optionValuesOf(String.valueOf(opt));
    }

    /**
     * Returns the values of the parsed option equal to the given {@link Option} if present, or an empty
     * {@link Stream}.
     *
     * @param opt the option to look for.
     *
     * @return the values as a {@link Stream} if present, or an empty one.
     *
     * @see #optionValueOf(Option)
     */
    public Stream<String> optionValuesOf(final Option opt) {
        return resolveOption(opt)
            .map(ParsedOption::values)
            .orElseGet(Stream::empty);
    }

    /**
     * Returns the values of the parsed option derived from the given {@link OptionEnum} if present, or an empty
     * {@link Stream}.
     *
     * @param opt the option to look for.
     *
     * @return the values as a {@link Stream} if present, or an empty one.
     *
     * @see #optionValueOf(OptionEnum)
     */
    public Stream<String> optionValuesOf(final OptionEnum opt) {
        return optionValuesOf(opt.toCommandLineOption());
    }

    /**
     * Returns the values of the parsed option for the given key if present, or an empty {@link Stream}.
     * <p>
     * A leading "--" or "-" is stripped from {@code opt} first; the comparison is case-sensitive.
     *
     * @param opt the name of the option to look for.
     *
     * @return the values as a {@link Stream} if present, or an empty one.
     *
     * @see #resolveOption(String)
     * @see ParsedOption#values()
     */
    public Stream<String> optionValuesOf(final String opt) {
        return resolveOption(opt)
            .map(ParsedOption::values)
            .orElseGet(Stream::empty);
    }

    /**
     * Searches the parsed options for one whose one-character option string value or long name matches {@code opt}.
     *
     * @param opt the name of the option to look for.
     * @return the {@link ParsedOption} for the given {@code opt}, filled or empty
     *
     * @see #resolveOption(String)
     * @see ParsedOption#value()
     */
    public Optional<ParsedOption> resolveOption(final char opt) {
        return resolveOption(String.valueOf(opt));
    }

    /**
     * Searches the parsed options for one based on an {@link Option} equal to the given one.
     *
     * @param opt the option to look for.
     * @return the {@link ParsedOption} for the given {@code opt}, filled or empty
     *
     * @see ParsedOption#isBasedOn(Option)
     * @see ParsedOption#value()
     */
    public Optional<ParsedOption> resolveOption(final Option opt) {
        // Uses full record equality. An Option differing only in description, required flag or
        // ArgConstraints does not match, so look it up by key in that case. When an option occurs
        // more than once, only its first occurrence is returned.
        return parsedOptions
            .stream()
            .filter(po -> po.isBasedOn(opt))
            .findFirst();
    }

    /**
     * Searches the parsed options for one based on the {@link Option} derived from the given {@link OptionEnum}.
     *
     * @param opt the option to look for.
     * @return the {@link ParsedOption} for the given {@code opt}, filled or empty
     *
     * @see #resolveOption(Option)
     * @see ParsedOption#value()
     */
    public Optional<ParsedOption> resolveOption(final OptionEnum opt) {
        return resolveOption(opt.toCommandLineOption());
    }

    /**
     * Searches for the option key in the parsed command line arguments.
     * <p>
     * A leading "--" or "-" is stripped from {@code opt}, then the first {@link ParsedOption} whose
     * one-character option string value or long name equals the rest is returned.
     *
     * @param opt the name of the option to look for.
     * @return the {@link ParsedOption} for the given {@code opt}, filled or empty
     *
     * @see ParsedOption#hasKey(String)
     */
    public Optional<ParsedOption> resolveOption(final String opt) {
        // Only one prefix is removed: "--count" becomes "count", "-c" becomes "c", "---x" becomes
        // "-x" and "c" stays "c".
        final String key = stripLeadingHyphens(opt);
        return parsedOptions
            .stream()
            .filter(po -> po.hasKey(key))
            .findFirst();
    }

    /**
     * Transforms this {@link CommandLine} into a {@link R value}.
     *
     * @param transformation to convert this {@link CommandLine} into an {@code R} value, never <code>null</code>.
     * @param <R> the result type.
     *
     * @return the result.
     */
    public <R> R transform(final Function<? super CommandLine, ? extends R> transformation) {
        return transformation.apply(this);
    }

    /**
     * An empty instance without options, arguments or parsed options.
     */
    public static CommandLine empty() {
        return EMPTY;
    }

    /**
     * Creates a long name {@link Option} instance.
     * @return the {@link Option}, never <code>null</code>.
     * @see Option#longOpt()
     * @throws NullPointerException if <code>longOpt</code> is <code>null</code>.
     */
    public static Option longOption(final String longOpt) {
        // An empty opt makes key() fall back to longOpt.
        return new Option("", Objects.requireNonNull(longOpt));
    }

    /**
     * Creates a one character {@link Option} instance.
     * @return the {@link Option}, never <code>null</code>.
     * @see Option#opt()
     */
    public static Option option(final char opt) {
        return option(String.valueOf(opt));
    }

    /**
     * Creates a one character {@link Option} instance with a long name.
     * @return the {@link Option}, never <code>null</code>.
     * @see #option(String,String)
     */
    public static Option option(final char opt, final String longOpt) {
        return option(String.valueOf(opt), longOpt);
    }

    /**
     * Creates an {@link Option} instance without a long name.
     * @return the {@link Option}, never <code>null</code>.
     * @see Option#opt()
     * @throws NullPointerException if <code>opt</code> is <code>null</code>.
     */
    public static Option option(final String opt) {
        return new Option(Objects.requireNonNull(opt), "");
    }

    /**
     * Creates an {@link Option} instance.
     * @return the {@link Option}, never <code>null</code>.
     * @see Option#opt()
     * @see Option#longOpt()
     * @throws NullPointerException if <code>opt</code> or <code>longOpt</code> is <code>null</code>.
     */
    public static Option option(final String opt, final String longOpt) {
        return new Option(Objects.requireNonNull(opt), Objects.requireNonNull(longOpt));
    }

    /**
     * Converts the values of the given enum classes into {@link Options}.
     *
     * @param enumClasses the {@link Class enum classes} to process.
     * @param <T>         the {@link Enum} / {@link OptionEnum} implementing base class
     * @return the {@link CommandLine.Options}, never <code>null</code>.
     */
    @SafeVarargs
    public static <T extends Enum<?> & OptionEnum> Options optionsOf(final Class<? extends T>... enumClasses) {
        return OptionEnum
            .streamOf(enumClasses)
            .collect(CommandLine.toCommandLineOptions());
    }

    /**
     * Collects {@link Option}s into {@link Options} instances.
     *
     * @return a {@link Collector} converting {@link Option} streams into {@link Options} instances; never
     *     <code>null</code>
     */
    public static Collector<Option, @NonNull ?, Options> toCommandLineOptions() {
        return Options.toOptions();
    }

    private static String stripLeadingHyphens(final String str) {
        // "--" is tested first. Otherwise "--count" would lose only one hyphen and be looked up as
        // "-count".
        return str.startsWith("--") ? str.substring(2) : stripOneLeadingHyphen(str);
    }

    private static String stripOneLeadingHyphen(final String str) {
        return str.startsWith("-") ? str.substring(1) : str;
    }
}
