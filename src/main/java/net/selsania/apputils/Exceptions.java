package net.selsania.apputils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jspecify.annotations.Nullable;

/**
 * Exception utilities.
 */
public final class Exceptions {

    /**
     * Exception extension, representing the given exception.
     */
    public static record ExceptionExtension(
        Throwable exception) implements Serializable {

        /**
         * Constructor, taking the throwable to extend.
         */
        public ExceptionExtension {
            Objects.requireNonNull(exception);
        }

        /**
         * Return a stream of exception causes.
         */
        public Stream<Throwable> causes() {
            // Lazily walks the getCause chain, starting with the exception itself, so the stream
            // is never empty. It is sequential and cannot be split.
            return StreamSupport.stream(new Spliterator<>() {
                private @Nullable Throwable current = ExceptionExtension.this.exception;

                @Override
                public int characteristics() {
                    return
                        Spliterator.NONNULL
                            | Spliterator.IMMUTABLE
                            | Spliterator.DISTINCT
                            | Spliterator.ORDERED
                            ;
                }

                @Override
                public long estimateSize() {
                    // The spliterator does not report SIZED, so this value means the size is
                    // unknown.
                    return Long.MAX_VALUE;
                }

                @Override
                public boolean tryAdvance(final Consumer<? super Throwable> action) {
                    Objects.requireNonNull(action);
                    // The next cause is fetched before the action runs, and the stream ends once
                    // the current value is null.
                    final var maybe = Optional.ofNullable(this.current);
                    this.current = maybe.map(Throwable::getCause).orElse(null);
                    maybe.ifPresent(action);
                    return maybe.isPresent();
                }

                @Override
                public @Nullable Spliterator<Throwable> trySplit() {
                    return null;
                }
            }, false);
        }

        /**
         * Print the root cause first.
         */
        public void printStackTraceRootCauseFirst(final PrintStream output) {
            this.rootCauseFirstStackTrace().appendTo(output);
        }

        /**
         * Print the root cause first.
         */
        public void printStackTraceRootCauseFirst(final PrintWriter writer) {
            this.rootCauseFirstStackTrace().appendTo(writer);
        }

        /**
         * Return the root cause.
         */
        public Throwable rootCause() {
            // Keeps the last element of the chain. Example: A caused by B caused by C gives C, and
            // an exception without a cause gives itself.
            return this.causes().reduce(this.exception, (first, second) -> second);
        }

        /**
         * Return the exception lines with the root cause first.
         */
        public Stream<String> rootCauseFirstLines() {
            // Each line is its elements concatenated, without a line separator.
            return this.rootCauseFirstStackTrace().lines().map(Object::toString);
        }

        /**
         * Return the root cause first stack trace of the given throwable.
         *
         * <p>The stack trace {@linkplain RootCauseFirstStackTrace object}
         * can be printed by {@link PrintStream}, {@link PrintWriter} etc,
         * its string representation can be retrieved by
         * {@link RootCauseFirstStackTrace#toString}.</p>
         *
         * @return the root cause first stack trace
         */
        public RootCauseFirstStackTrace rootCauseFirstStackTrace() {
            return new RootCauseFirstStackTrace(this.exception);
        }

        @Override
        public String toString() {
            return this.exception.toString();
        }

        /**
         * Transforms itself.
         */
        public <R> R transform(final Function<? super ExceptionExtension, ? extends R> transformation) {
            return transformation.apply(this);
        }
    }

    /**
     * A stack trace where the root cause is printed first.
     */
    public static record RootCauseFirstStackTrace(Throwable exception) implements Serializable {

        /**
         * Line source.
         */
        private static interface LineSource {

            /**
             * Empty line source.
             */
            enum Empty implements LineSource {
                INSTANCE;

                @Override
                public LineSource andThen(final LineSource other) {
                    // An empty head vanishes here and the default andThen drops an empty tail, so
                    // a Combination never holds Empty and toString adds no stray newline.
                    return other;
                }

                @Override
                public Stream<Simple> lines() {
                    return Stream.empty();
                }

                @Override
                public String toString() {
                    return "";
                }
            }

            /**
             * Combination.
             *
             * @param first the first line source
             * @param second the second line source
             */
            public static record Combination(
                LineSource first,
                LineSource second)
                    implements LineSource {

                @Override
                public Stream<Simple> lines() {
                    // Appending a line nests one Combination on the left, so the chain is walked in
                    // a loop: recursing once a frame would overflow the stack on deep traces.
                    final var sources = new ArrayDeque<LineSource>();
                    LineSource source = this;
                    while (source instanceof Combination combination) {
                        sources.addFirst(combination.second);
                        source = combination.first;
                    }
                    sources.addFirst(source);
                    return sources.stream().flatMap(LineSource::lines);
                }

                @Override
                public String toString() {
                    // Lines are joined with a bare newline and no trailing one, whatever separator
                    // appendTo uses.
                    return this.lines().map(Simple::toString).collect(Collectors.joining("\n"));
                }
            }

            /**
             * Simple line.
             *
             * @param elements elements making up the line; there has to be at least one element at all time.
             */
            public static record Simple(
                List<Object> elements)
                    implements LineSource {

                @Override
                public Stream<Simple> lines() {
                    return Stream.of(this);
                }

                public void forEach(final Consumer<Object> action) {
                    this.elements.forEach(action);
                }

                @Override
                public String toString() {
                    return this.elements.stream().map(Object::toString).collect(Collectors.joining());
                }
            }

            /**
             * The empty line source.
             */
            public final static LineSource EMPTY = Empty.INSTANCE;

            /**
             * Returns a combination of this line source and another line source.
             *
             * @param other the other line source to combine the line source with
             * @return a combination of this line source and the other line source
             */
            public default LineSource andThen(final LineSource other) {
                return other == Empty.INSTANCE ? this : new Combination(this, other);
            }

            /**
             * Return the lines.
             *
             * @return the lines
             */
            public Stream<Simple> lines();

            /**
             * Return a line source appending a line consisting of the given elements to this line source.
             *
             * @param elements the line elements to append
             * @return the line source with the given elements appended
             */
            public default LineSource withAppendedLine(final Object... elements) {
                return this.andThen(LineSource.of(elements));
            }

            /**
             * Return a line source for the given line elements.
             *
             * @param elements the line elements
             * @return a line source for the given line elements
             */
            public static LineSource of(final Object... elements) {
                // Arrays.asList is backed by the given array and does not copy it.
                return new Simple(Arrays.asList(elements));
            }
        }

        /**
         * Constructor, taking the exception the stack trace belongs to.
         *
         * @param exception the exception the stack trace belongs to
         */
        public RootCauseFirstStackTrace {
            Objects.requireNonNull(exception);
        }

        /**
         * Appends itself to the given output writer.
         */
        public void appendTo(final PrintStream output) {
            // The wrapper is dropped without closing, which leaves the PrintStream open; the flush
            // after every line gets the text out of the wrapper's buffer.
            this.appendTo(new PrintWriter(output));
        }

        /**
         * Appends itself to the given writer.
         */
        public void appendTo(final PrintWriter writer) {
            this.lines().forEach(line -> {
                /* because finally we accept objects as line elements ... */
                line.forEach(writer::print);
                writer.println();
                writer.flush();
            });
        }

        /**
         * Return the lines of the stack trace.
         */
        public Stream<LineSource.Simple> lines() {
            // Tracks throwables by identity, not equals, so one met twice is printed as a circular
            // reference instead of being expanded forever.
            final var dejaVu = Collections.<Throwable>newSetFromMap(new IdentityHashMap<>());
            dejaVu.add(this.exception);

            // Print our stack trace
            final var trace = this.exception.getStackTrace();
            // Causes are built first and placed in front, so the deepest cause comes first and
            // this exception last. Example: A caused by B caused by C prints C, then B, then A;
            // each exception printed after its cause is captioned "Wrapped by: ".
            var causeLine = Optional
                .ofNullable(this.exception.getCause())
                .<LineSource>map(cause -> createEnclosedStackTraceLines(trace, "", "", dejaVu, cause))
                .orElse(LineSource.EMPTY);

            var traceLines = LineSource.of(this.exception.getCause() == null ? "" : "Wrapped by: ", this.exception);
            // The outermost exception lists every frame; only nested ones leave out frames shared
            // with the trace that encloses them.
            for (final var traceElement : trace) {
                traceLines = traceLines.withAppendedLine("\tat ", traceElement);
            }

            // Print suppressed exceptions, if any
            var suppressedTraceLines = LineSource.EMPTY;
            for (final var se : this.exception.getSuppressed()) {
                suppressedTraceLines = suppressedTraceLines.andThen(
                    createEnclosedStackTraceLines(trace, "Suppressed: ", "\t", dejaVu, se));
            }
            // The order is causes, then the exception's own trace, then its suppressed exceptions.
            return causeLine.andThen(traceLines).andThen(suppressedTraceLines).lines();
        }

        @Override
        public String toString() {
            final var trace = new StringWriter();
            this.appendTo(new PrintWriter(trace));
            return trace.toString();
        }

        /**
         * Print our stack trace as an enclosed exception for the specified
         * stack trace.
         */
        private static LineSource createEnclosedStackTraceLines(
            final StackTraceElement[] enclosingTrace,
            final String caption,
            final String prefix,
            final Set<Throwable> dejaVu,
            final Throwable throwable) {
            // An already printed throwable yields a single marker line and is not expanded again.
            if (dejaVu.contains(throwable)) {
                return LineSource.of("\t[CIRCULAR REFERENCE:", throwable, "]");
            } else {
                dejaVu.add(throwable);
                final var trace = throwable.getStackTrace();
                var causeLine = Optional
                    .ofNullable(throwable.getCause())
                    .<LineSource>map(cause -> createEnclosedStackTraceLines(trace, "", prefix, dejaVu, cause))
                    .orElse(LineSource.EMPTY);

                // Compute number of frames in common between this and enclosing trace
                var index = trace.length - 1;
                var enclosingIndex = enclosingTrace.length - 1;
                while (index >= 0 && enclosingIndex >= 0 && trace[index].equals(enclosingTrace[enclosingIndex])) {
                    index--;
                    enclosingIndex--;
                }

                final var framesInCommon = trace.length - 1 - index;

                // Print our stack trace
                var traceLines = LineSource.of(prefix, caption, throwable.getCause() == null ? "" : "Wrapped by: ", throwable);
                for (var i = 0; i <= index; i++) {
                    traceLines = traceLines.withAppendedLine(prefix, "\tat ", Objects.toString(trace[i]));
                }
                // There is no elision line when the traces share no trailing frame.
                if (framesInCommon != 0) {
                    traceLines = traceLines.withAppendedLine(prefix, "\t... ", Integer.toString(framesInCommon), " more");
                }

                // Print suppressed exceptions, if any
                var suppressedTraceLines = LineSource.EMPTY;
                // Suppressed exceptions are indented one tab deeper than their owner and compared
                // against its trace.
                for (final var se : throwable.getSuppressed()) {
                    suppressedTraceLines = suppressedTraceLines.andThen(
                        createEnclosedStackTraceLines(
                            trace,
                            "Suppressed: ",
                            prefix + "\t",
                            dejaVu,
                            se));
                }
                return causeLine.andThen(traceLines).andThen(suppressedTraceLines);
            }
        }
    }

    /**
     * Private constructor.
     *
     * <p>This class holds only static members and therefore cannot be instantiated.</p>
     */
    private Exceptions() {}

    /**
     * Return all causes for the given exception.
     */
    public static Stream<Throwable> allCausesOf(final Throwable exception) {
        // The stream starts with the exception itself.
        return extend(exception).causes();
    }

    /**
     * Return an exception extension for the given throwable.
     */
    public static ExceptionExtension extend(final Throwable exception) {
        return new ExceptionExtension(exception);
    }

    /**
     * Return the root cause of the given exception.
     */
    public static Throwable rootCauseOf(final Exception exception) {
        // Returns the exception itself when it has no cause.
        return extend(exception).rootCause();
    }
}
