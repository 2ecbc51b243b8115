package net.selsania.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

/**
 * A {@code Reader} for a {@code UnicodeInputStream}, that is, an input stream that attempts to detect its encoding.
 *
 * <p>The underlying {@link InputStreamReader} is created lazily on first access, using the detected encoding.</p>
 */
public class UnicodeReader extends Reader {

    private final UnicodeInputStream base;
    /**
     * Null until the first read, ready() or getEncoding() call. It is then set once under the lock
     * and never replaced.
     */
    private @Nullable InputStreamReader reader;
    private final Function<@Nullable Charset, InputStreamReader> readerSource;

    /**
     * Wraps the given input stream for auto-detecting its encoding.
     *
     * <p>If the encoding cannot be detected, the platform default encoding is used.</p>
     *
     * @param base Input stream to wrap
     */
    public UnicodeReader(InputStream base) {
        this.base = new UnicodeInputStream(base);
        // A null charset means no encoding was found, so the one-argument constructor falls back
        // to the platform default.
        this.readerSource = encoding -> encoding == null
                ? new InputStreamReader(this.base)
                : new InputStreamReader(this.base, encoding);
    }

    /**
     * Wraps the given input stream for auto-detecting its encoding.
     *
     * <p>If the encoding cannot be detected, the given default encoding is used.</p>
     *
     * @param base Input stream to wrap
     * @param defaultEncoding The encoding to use if the true encoding cannot be determined
     */
    public UnicodeReader(InputStream base, Charset defaultEncoding) {
        this.base = new UnicodeInputStream(base);
        this.readerSource = encoding -> encoding == null
                ? new InputStreamReader(this.base, defaultEncoding)
                : new InputStreamReader(this.base, encoding);
    }

    @Override
    public void close() throws IOException {
        // Closes only the wrapped stream. It does not go through reader(), so closing never
        // creates a reader or fixes an encoding.
        synchronized (this.lock) {
            this.base.close();
        }
    }

    /**
     * Calling this creates the reader, so the encoding is fixed from here on.
     */
    public String getEncoding() throws IOException {
        return reader().getEncoding();
    }

    @Override
    public int read() throws IOException {
        return reader().read();
    }

    @Override
    public int read(char[] cbuf) throws IOException {
        return reader().read(cbuf);
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return reader().read(cbuf, off, len);
    }

    @Override
    public int read(CharBuffer target) throws IOException {
        return reader().read(target);
    }

    @Override
    public boolean ready() throws IOException {
        return reader().ready();
    }

    /**
     * Every read path comes through here, so the encoding is chosen once, before any character is
     * decoded. The lock makes concurrent first calls share one reader.
     */
    private InputStreamReader reader() throws IOException {
        synchronized (this.lock) {
            if (this.reader == null) {
                // An empty Optional becomes null here, which selects the fallback branch of
                // readerSource.
                this.reader = this.readerSource.apply(this.base.encoding().orElse(null));
            }
            return this.reader;
        }
    }
}
