/*
 * Checks ByteData, an immutable byte sequence: conversion to and from hex, Base64, arrays and
 * buffers; ranges clamped to the data; signed and unsigned ordering; byte mapping; and Collector,
 * which gathers bytes into a new ByteData. Each operation returns a new value, so the shared DATA
 * stays "00ff7f" across all tests.
 */
package net.selsania.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.List;

import net.selsania.io.ByteData.IndexRange;

import org.junit.jupiter.api.Test;

class ByteDataTest {
    /**
     * The bytes 0, -1 and 127, as the array check below confirms.
     */
    private static final ByteData DATA = ByteData.fromHexString("00ff7f");

    @Test
    void convertsBothWays() {
        assertEquals("00ff7f", DATA.toHexString());
        assertEquals("AP9/", DATA.toBase64String());
        assertEquals(DATA, ByteData.fromBase64String("AP9/"));
        assertEquals(DATA, ByteData.fromByteArray((byte) 0, (byte) -1, (byte) 127));
        assertEquals(DATA, ByteData.fromByteBuffer(DATA.toByteBuffer()));
        // The buffer is read-only, so a caller cannot change the data through it.
        assertTrue(DATA.toByteBuffer().isReadOnly());
        assertEquals(List.of(0, -1, 127), DATA.stream().boxed().toList());

        final var array = DATA.toByteArray();
        // toByteArray returns a copy, so changing it leaves DATA as it was.
        array[0] = 1;
        assertEquals("00ff7f", DATA.toHexString());
        // toString lists the bytes as signed numbers.
        assertEquals("[0, -1, 127]", DATA.toString());
    }

    @Test
    void clampsRanges() {
        // The end is clamped to the length 3, so FromTo(1, 10) copies indexes 1 and 2.
        assertEquals("ff7f", DATA.copyOf(new IndexRange.FromTo(1, 10)).toHexString());
        // The offset 2 plus the length 5 runs past the end and is cut down to one byte.
        assertEquals("7f", DATA.copyOf(new IndexRange.OfOffsetAndLenght(2, 5)).toHexString());
        assertEquals("00ff7f", DATA.copyOf(new IndexRange.OfLenght(9)).toHexString());
        // A range that starts past the end of the array gives empty data instead of throwing.
        assertEquals("", ByteData.fromByteArray(DATA.toByteArray(), new IndexRange.FromTo(5, 9)).toHexString());
        // Copying to a larger length pads with zero bytes.
        assertEquals("00ff7f0000", DATA.copyOf(5).toHexString());
        // Only indexes 1 and 2 are set to 1. The result is a new value, and DATA is unchanged.
        assertEquals("000101", DATA.filled(new IndexRange.FromTo(1, 3), (byte) 1).toHexString());
        // An end before its start throws IndexOutOfBoundsException, while a negative length or
        // offset throws IllegalArgumentException.
        assertThrows(IndexOutOfBoundsException.class, () -> new IndexRange.FromTo(2, 1));
        assertThrows(IllegalArgumentException.class, () -> new IndexRange.OfLenght(-1));
        assertThrows(IllegalArgumentException.class, () -> new IndexRange.OfOffsetAndLenght(-1, 1));
    }

    @Test
    void ordersSignedAndUnsigned() {
        final var high = ByteData.fromHexString("ff");
        final var low = ByteData.fromHexString("01");

        // Signed, ff is -1 and sorts below 1. Unsigned it is 255 and sorts above.
        assertTrue(high.compareTo(low) < 0);
        assertTrue(high.compareUnsigned(low) > 0);
        // The sort is signed: -1, 0, 127 gives ff 00 7f.
        assertEquals("ff007f", DATA.sorted().toHexString());
        assertEquals("ff007f", DATA.parallelSorted().toHexString());
        // Sorting a one-byte range changes nothing.
        assertEquals("00ff7f", DATA.sorted(new IndexRange.FromTo(0, 1)).toHexString());
        // In the sorted data ff007f, 127 is at index 2.
        assertEquals(2, DATA.sorted().binarySearch((byte) 127));
        // Indexes 1 to 3 of DATA hold ff7f, which equals the first two bytes of the other data, so
        // the comparison gives 0.
        assertEquals(0, DATA.compare(new IndexRange.FromTo(1, 3), new IndexRange.OfLenght(2), ByteData.fromHexString("ff7f")));
        // Index 0 matches and index 1 does not (ff against 00), so the first mismatch is at 1.
        assertEquals(1, DATA.mismatch(ByteData.fromHexString("0000")));
        assertTrue(DATA.isEqualTo(new IndexRange.FromTo(2, 3), new IndexRange.OfLenght(1), (byte) 127));
    }

    @Test
    void mapsAndCollects() {
        // Byte arithmetic wraps: 127 + 1 becomes -128, which is 80 in hex, and -1 + 1 becomes 0.
        assertEquals("010080", DATA.mapBytes(b -> (byte) (b + 1)).toHexString());
        // The two-argument form receives each index and here writes it as the byte.
        assertEquals("000102", DATA.mapBytes((int index, byte b) -> (byte) index).toHexString());
        // Each byte comes from its index: 10, 11, 12.
        assertEquals("0a0b0c", ByteData.filled(3, index -> (byte) (10 + index)).toHexString());

        final var collector = new ByteData.Collector();
        collector.add(1);
        collector.write(new byte[] {2, 3});
        final var other = new ByteData.Collector(4);
        other.add(4);
        // combine appends the other collector's bytes after its own.
        collector.combine(other);
        assertEquals("01020304", collector.toByteData().toHexString());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, readAll(collector));
    }

    /**
     * IOException is a checked exception, so it is turned into an AssertionError and fails the
     * test.
     */
    private static byte[] readAll(final ByteData.Collector collector) {
        try (var in = collector.toInputStream()) {
            return in.readAllBytes();
        } catch (final java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
