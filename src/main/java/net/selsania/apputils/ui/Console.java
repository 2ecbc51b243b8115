package net.selsania.apputils.ui;

import java.io.BufferedReader;
import java.io.Flushable;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Formatter;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;

import net.selsania.apputils.Exceptions;
import net.selsania.conversion.Conversion;
import net.selsania.i18n.I18n;
import net.selsania.i18n.I18nFactory;

import org.jspecify.annotations.Nullable;

/**
 * Console I/O.
 */

public final class Console {

    /**
     * The application's information.
     */
    public record ApplicationInfo(String name, String version, String execCall) implements Serializable {

        /**
         * All three parts are required but may be empty; the default and shared no-peer consoles
         * use empty strings.
         */
        public ApplicationInfo {
            Objects.requireNonNull(name);
            Objects.requireNonNull(version);
            Objects.requireNonNull(execCall);
        }

        /**
         * Applies the function to this record so a value can be derived in a chain, e.g.
         * info.transform(ApplicationInfo::name) yields the name.
         */
        public <R> R transform(Function<? super ApplicationInfo, ? extends R> transformation) {
            return transformation.apply(this);
        }
    }

    /**
     * Retrieves values from the peer of operating system's command prompt.
     */
    @SuppressWarnings ("exports")
    public interface Peer extends Flushable {

        PrintWriter error();

        void flush();

        void format(final String fmt, final Object... args);

        Reader reader();

        Optional<String> readLine(final String fmt, final Object... args);

        Optional<char[]> readPassword(final String fmt, final Object... args);

        PrintWriter writer();

        /**
         * An {@linkplain IoPeer} writing both to {@linkplain Writer#nullWriter()} and reading from
         * {@linkplain Reader#nullReader()}.
         *
         * @return an {@linkplain IoPeer} writing both to {@linkplain Writer#nullWriter()} and reading from
         *         {@linkplain Reader#nullReader()}
         */
        public static Peer none() {
            return IoPeer.none();
        }

        /**
         * Creates an {@linkplain IoPeer} wrapping the given streams with the default character set.
         *
         * @param out
         *            the output stream
         * @param err
         *            the error stream
         * @param in
         *            the input stream
         *
         * @return the peer wrapping the given streams
         */
        public static Peer of(
                final OutputStream out,
                final OutputStream err,
                final InputStream in) {
            return new IoPeer(out, err, in);
        }

        /**
         * Creates an {@linkplain IoPeer} wrapping the given streams.
         *
         * @param out
         *            the output stream
         * @param err
         *            the error stream
         * @param in
         *            the input stream
         *
         * @return the peer wrapping the given streams
         */
        public static Peer of(
                final Writer out,
                final Writer err,
                final Reader in) {
            return new IoPeer(out, err, in);
        }

        /**
         * Creates a peer wrapping the system defined streams.
         *
         * @return a peer wrapping the system defined streams
         */
        public static Peer ofSystem() {
            // System.console() is null when the process has no interactive terminal. The plain
            // process streams are wrapped in that case.
            return Optional.ofNullable(System.console())
                    .map(Peer::wrapSystem)
                    .orElseGet(() -> Peer.of(System.out, System.err, System.in));
        }

        public static Peer wrapSystem(java.io.Console console) {
            return new SystemPeer(console);
        }
    }

    /**
     * IO \-access implementation.
     */
    private static final class IoPeer implements Peer {

        /**
         * One instance is shared by every none() call. It discards all output, and its reader is
         * at end of input at once, so readLine always yields an empty Optional.
         */
        private static final IoPeer NULL_IO_PEER = new IoPeer(
                Writer.nullWriter(),
                Writer.nullWriter(),
                Reader.nullReader());

        private final PrintWriter err;
        private final Formatter   formatter;
        private final BufferedReader in;
        private final PrintWriter out;

        IoPeer(
                final OutputStream out,
                final OutputStream err,
                final InputStream in) {
            // Output and input are decoded with the stdout encoding property; the error stream
            // uses the stderr one.
            this(out, err, in,
                    CHARSET_NAME.convert(System.getProperty("sun.stdout.encoding")),
                    CHARSET_NAME.convert(System.getProperty("sun.stderr.encoding")));
        }

        IoPeer(
                final Writer out,
                final Writer err,
                final Reader in) {
            // Auto-flush is on, so println and format on these writers flush at once.
            this.out = new PrintWriter(out, true);
            this.err = new PrintWriter(err, true);
            this.in = new BufferedReader(in);
            // The formatter writes to the raw writer rather than to the PrintWriter, so format()
            // has to flush it itself.
            this.formatter = new Formatter(out);
        }

        private IoPeer(
                final OutputStream out,
                final OutputStream err,
                final InputStream in,
                final Charset cs,
                final Charset errcs) {
            this(
                    new OutputStreamWriter(out, cs),
                    new OutputStreamWriter(err, errcs),
                    new InputStreamReader(in, cs));
        }

        @Override
        public PrintWriter error() {
            return err;
        }

        @Override
        public void flush() {
            // The error stream is flushed before the output stream.
            err.flush();
            out.flush();
        }

        @Override
        public void format(final String fmt, final Object... args) {
            formatter.format(fmt, args).flush();
        }

        @Override
        public Reader reader() {
            return in;
        }

        @Override
        public Optional<String> readLine(final String fmt, final Object... args) {
            @Nullable String line = null;
            // The lock order is always out, then in, here and in readPassword; taking them the
            // other way round elsewhere could deadlock. Holding both keeps a prompt and its answer
            // together when several threads prompt.
            synchronized (out) {
                synchronized (in) {
                    // An empty format prints no prompt; Console.readLine() relies on this.
                    if (fmt.length() != 0) {
                        out.format(fmt, args);
                    }
                    try {
                        line = in.readLine();
                    } catch (IOException e) {
                        // A checked read failure becomes an unchecked IOError.
                        throw new IOError(e);
                    }
                }
            }
            // End of input gives an empty Optional.
            return Optional.ofNullable(line);
        }

        @Override
        public Optional<char[]> readPassword(final String fmt, final Object... args) {
            Optional<char[]> passwd;
            synchronized (out) {
                synchronized (in) {
                    try {
                        if (fmt.length() != 0) {
                            out.format(fmt, args);
                        }
                        // The line is read like in readLine and handed back as its characters.
                        passwd = Optional.ofNullable(in.readLine()).map(String::toCharArray);
                    } catch (IOException e) {
                        throw new IOError(e);
                    }
                    // Ends the prompt line after the entry, also at end of input, but not when
                    // reading failed.
                    out.println();
                }
            }
            return passwd;
        }

        @Override
        public PrintWriter writer() {
            return out;
        }

        public static IoPeer none() {
            return NULL_IO_PEER;
        }
    }

    /**
     * System console\-based implementation.
     */
    private static final class SystemPeer implements Peer {

        private final java.io.Console console;
        private final PrintWriter err;

        SystemPeer(java.io.Console console) {
            this.console = Objects.requireNonNull(console);
            // java.io.Console has no error writer, so an auto-flushing one on System.err is built
            // with the stderr encoding property.
            this.err = new PrintWriter(
                    new OutputStreamWriter(
                            System.err,
                            CHARSET_NAME.convert(System.getProperty("sun.stderr.encoding"))),
                    true);
        }

        @Override
        public PrintWriter error() {
            return err;
        }

        @Override
        public void flush() {
            err.flush();
            console.flush();
        }

        @Override
        public void format(final String fmt, final Object... args) {
            this.console.format(fmt, args);
        }

        @Override
        public Reader reader() {
            return console.reader();
        }

        @Override
        public Optional<String> readLine(final String fmt, final Object... args) {
            // java.io.Console returns null at end of input, which is mapped to an empty Optional.
            return Optional.ofNullable(console.readLine(fmt, args));
        }

        @Override
        public Optional<char[]> readPassword(final String fmt, final Object... args) {
            return Optional.ofNullable(console.readPassword(fmt, args));
        }

        @Override
        public PrintWriter writer() {
            return console.writer();
        }
    }

    private static final Conversion<@Nullable String, Charset> CHARSET_NAME =
            Conversion.of(Charset::forName, Charset::defaultCharset);

    private static final I18n      I18N         = I18nFactory.getI18n(Console.class);
    /**
     * Writes to the no-peer, has empty application info, and prints root cause first without
     * verbosity: the same defaults as of(Peer).
     */
    private static final Console   NULL_CONSOLE = new Console(IoPeer.none(), new ApplicationInfo("", "", ""), true, false);

    private final ApplicationInfo applicationInfo;
    private final Peer            peer;
    private final boolean         rootCauseFirst;
    private final boolean         verbose;

    /**
     * Instances never change; every with-method returns a copy sharing the same peer.
     */
    private Console(
            Peer peer,
            ApplicationInfo applicationInfo,
            boolean rootCauseFirst,
            boolean verbose) {
        this.peer = peer;
        this.applicationInfo = applicationInfo;
        this.rootCauseFirst = rootCauseFirst;
        this.verbose = verbose;
    }

    /**
     * Returns the root cause first option state of this console.
     *
     * @return the root cause first option state of this console
     */
    public boolean isRootCauseFirst() {
        return rootCauseFirst;
    }

    /**
     * Returns the verbosity state of this console.
     *
     * @return the verbosity state of this console
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Stores the given configuration to the console of this instance. The {@code configuration} content is
     * written to this console's output writer using the {@code store}-method of {@code configuration}.
     *
     * @param configuration
     *            the configuration
     *
     * @return this instance
     */
    public Console printConfig(Properties configuration) {
        try {
            // Writes the header as a comment line, followed by a timestamp comment and one line
            // per entry.
            configuration.store(
                    peer.writer(),
                    I18N.tr("Configuration of {0} {1}", applicationInfo.name(), applicationInfo.version()));
            return this;
        } catch (IOException e) {
            // Wrapped like the peer's read failures, so callers get no checked exception.
            throw new IOError(e);
        }
    }

    /**
     * Prints the i18n variant of {@code done} to the output console of this instance.
     *
     * @return this instance
     */
    public Console printDone() {
        peer.writer().println(I18N.tr("done"));
        return this;
    }

    /**
     * Prints the error message to the error console of this instance.
     *
     * @return this instance
     */
    public Console printError(String description) {
        peer.error().println(description);
        return this;
    }

    /**
     * Prints the stack trace of the given {@code Throwable} to the error console of this instance if this
     * console is verbose, otherwise only its message (or its root cause's message).
     *
     * @param e
     *            the {@code Throwable}
     *
     * @return this instance
     */
    public Console printException(Throwable e) {
        // Goes to the error writer even when printFailed wrote its text to the output writer just
        // before.
        var err = peer.error();
        if (verbose) {
            err.println();
            // In verbose mode the flag only changes the order of the trace. In short mode it picks
            // whose message is printed.
            if (rootCauseFirst) {
                Exceptions.extend(e).printStackTraceRootCauseFirst(err);
            } else {
                e.printStackTrace(err);
            }
        } else {
            // getMessage may be null, in which case "null" is printed.
            err.println((rootCauseFirst ? Exceptions.extend(e).rootCause() : e).getMessage());
        }
        return this;
    }

    /**
     * Prints the i18n variant of {@code failed} and the given description to the output console of this
     * instance, followed by the given {@code Throwable} as {@linkplain #printException(Throwable) printed
     * by printException}.
     *
     * @param description
     *            the description
     * @param e
     *            the {@code Throwable}
     *
     * @return this instance
     */
    public Console printFailed(String description, Throwable e) {
        // The "failed" line and the reason prefix go to the output writer; the exception itself
        // goes to the error writer through printException.
        var out = peer.writer();
        out.println(I18N.tr("failed"));
        // An empty description is left out. For example, "Saving" gives "Saving. Reason: " after
        // the "failed" line.
        if (!description.isEmpty()) {
            out.append(description).append(". ");
        }
        out.append(I18N.tr("Reason")).append(": ").flush();
        printException(e);
        return this;
    }

    /**
     * Prints the i18n variant of {@code failed} to the output console of this instance, followed by the
     * given {@code Throwable} as {@linkplain #printException(Throwable) printed by printException}.
     *
     * @param e
     *            the {@code Throwable}
     *
     * @return this instance
     */
    public Console printFailed(Throwable e) {
        return printFailed("", e);
    }

    /**
     * Prints the help message to the output console of this instance.
     *
     * @param options
     *            the options
     *
     * @return this instance
     */
    public Console printHelp(String options) {
        PrintWriter out = peer.writer();
        // The help starts with the version line. With execCall "app" the syntax line reads " app
        // [OPTIONS]".
        printVersion();
        out.println();
        out.append(I18N.tr("Syntax")).println(":");
        out.println();
        out.append(" ").append(applicationInfo.execCall()).append(" [").append(I18N.tr("OPTIONS")).println("]");
        out.println();

        // With an empty string, the whole options section, heading included, is left out.
        if (!options.isEmpty()) {
            out.append(I18N.tr("Options")).println(":");
            out.println();
            out.println(options);
        }
        return this;
    }

    /**
     * Prints the message to the output console of this instance.
     *
     * @param message
     *            the message
     * @return this instance
     */
    public Console printMessage(String message) {
        peer.writer().println(message);
        return this;
    }

    /**
     * Prints the starting message to the output console of this instance.
     *
     * @param description
     *            the description
     *
     * @return this instance
     */
    public Console printStarting(String description) {
        // No line break here. The text is flushed so it shows before the work starts, and
        // printDone or printFailed completes the line, e.g. "Loading ... done".
        peer.writer().append(description).append(" ... ").flush();
        return this;
    }

    /**
     * Prints this program's version.
     *
     * @return this instance
     */
    public Console printVersion() {
        peer.writer()
                .append(applicationInfo.name()).append(" ").append(applicationInfo.version())
                .println();
        return this;
    }

    /**
     * Delegates the call to the wrapped peer.
     *
     * @return the delegated result
     * @see Peer#readLine(String, Object...)
     */
    public Optional<String> readLine() {
        // The empty format prints no prompt.
        return peer.readLine("");
    }

    /**
     * Delegates the call to the wrapped peer.
     *
     * @return the delegated result
     * @see Peer#readLine(String, Object...)
     */
    public Optional<String> readLine(final String fmt, final Object... args) {
        return peer.readLine(fmt, args);
    }

    /**
     * Creates a console identical with the current but with the given application info.
     *
     * @param value
     *            the application info value
     *
     * @return a console identical with the current but with the given application info
     */
    public Console withApplicationInfo(ApplicationInfo value) {
        return new Console(this.peer, value, rootCauseFirst, verbose);
    }

    /**
     * Creates a console identical with the current but with the given application info.
     *
     * @param name
     *            the name
     * @param version
     *            the version
     * @param execCall
     *            the exec call
     *
     * @return a console identical with the current but with the given application info
     */
    public Console withApplicationInfo(String name, String version, String execCall) {
        return withApplicationInfo(new ApplicationInfo(name, version, execCall));
    }

    /**
     * Creates a console identical with the current but with the given
     * {@linkplain #isRootCauseFirst() root cause first} value.
     *
     * @param value
     *            the root cause first value
     *
     * @return a console identical with the current but with the given
     *         {@linkplain #isRootCauseFirst() root cause first} value
     */
    public Console withRootCauseFirst(boolean value) {
        return new Console(this.peer, applicationInfo, value, verbose);
    }

    /**
     * Creates a console identical with the current but with the given {@linkplain #isVerbose() verbose}
     * value.
     *
     * @param value
     *            the verbose value
     *
     * @return a console identical with the current but with the given {@linkplain #isVerbose() verbose}
     *         value
     */
    public Console withVerbose(boolean value) {
        return new Console(this.peer, applicationInfo, rootCauseFirst, value);
    }

    /**
     * The shared {@linkplain Peer#none() no-peer}-console.
     *
     * @return the shared {@linkplain Peer#none() no-peer}-console
     */
    public static Console none() {
        return NULL_CONSOLE;
    }

    /**
     * Creates a default configured Console using the given peer.
     *
     * @param peer
     *            the peer
     *
     * @return the new console
     */
    public static Console of(Peer peer) {
        // Gets empty application info, root cause first, and is not verbose.
        return new Console(peer, new ApplicationInfo("", "", ""), true, false);
    }

    /**
     * Creates a default configured console using the system IO.
     *
     * @return the new console
     */
    public static Console ofSystem() {
        return of(Peer.ofSystem());
    }
}
