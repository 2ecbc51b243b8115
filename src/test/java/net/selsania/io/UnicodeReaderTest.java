/*
 * Checks byte-order-mark handling: UnicodeBOM finds a mark at the start of the bytes,
 * UnicodeInputStream reports the mark's charset and drops the mark, and UnicodeReader decodes with
 * that charset. Without a mark the stream reports nothing and the reader falls back to the charset
 * it was given.
 */
package net.selsania.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class UnicodeReaderTest {
    /**
     * An ASCII letter followed by two non-ASCII characters, so each encoding produces different
     * bytes.
     */
    private static final String TEXT = "h\u00e9\u20ac";

    private static String readAll(final Reader reader) throws IOException {
        final var text = new StringBuilder();
        // Reads one char at a time until -1, so nothing depends on a reader's buffering.
        for (int c = reader.read(); c >= 0; c = reader.read()) {
            text.append((char) c);
        }
        return text.toString();
    }

    @Test
    void detectsAndStripsEachBom() throws IOException {
        // Each mark is placed before the text encoded in that mark's own charset.
        for (final var bom : UnicodeBOM.values()) {
            final var text = TEXT.getBytes(bom.charset());
            final var bytes = new byte[bom.length() + text.length];
            System.arraycopy(bom.bytes(), 0, bytes, 0, bom.length());
            System.arraycopy(text, 0, bytes, bom.length(), text.length);

            assertEquals(Optional.of(bom), UnicodeBOM.find(bytes, 0, bytes.length), bom::name);
            try (var in = new UnicodeInputStream(new ByteArrayInputStream(bytes))) {
                assertEquals(Optional.of(bom.charset()), in.encoding());
                // The returned bytes are the text alone, so the mark has been dropped.
                assertArrayEquals(text, in.readAllBytes(), bom::name);
            }
            // The mark's charset wins over the ISO-8859-1 fallback. Decoding with the fallback
            // would have turned the non-ASCII characters into other characters.
            assertEquals(TEXT, readAll(new UnicodeReader(new ByteArrayInputStream(bytes), StandardCharsets.ISO_8859_1)), bom::name);
        }
    }

    @Test
    void readsTextWithoutBomInTheDefaultCharset() throws IOException {
        final var latin = "h\u00e9".getBytes(StandardCharsets.ISO_8859_1);

        assertEquals(Optional.empty(), UnicodeBOM.find(latin, 0, latin.length));
        // A single leading byte is not enough to match a mark.
        assertEquals(Optional.empty(), UnicodeBOM.find(new byte[] {(byte) 0xEF}, 0, 1));
        try (var in = new UnicodeInputStream(new ByteArrayInputStream(latin))) {
            assertEquals(Optional.empty(), in.encoding());
            assertArrayEquals(latin, in.readAllBytes());
        }
        final var reader = new UnicodeReader(new ByteArrayInputStream(latin), StandardCharsets.ISO_8859_1);
        // The reader reports the fallback by its historical Java name.
        assertEquals("ISO8859_1", reader.getEncoding());
        assertEquals("h\u00e9", readAll(reader));
        // Empty input reads as an empty string.
        assertEquals("", readAll(new UnicodeReader(new ByteArrayInputStream(new byte[0]))));
    }
}
