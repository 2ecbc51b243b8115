/*
 * Checks that DevNull behaves as an always-empty channel: reads report end of stream, writes take
 * nothing, and the size stays zero after a position change.
 */
package net.selsania.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class DevNullTest {
    @Test
    void readsNothingAndTakesNothing() {
        final var devNull = new DevNull();
        final var buffer = ByteBuffer.wrap(new byte[] {1, 2, 3});

        assertEquals(-1, devNull.read(buffer));
        assertEquals(-1L, devNull.read(new ByteBuffer[] {buffer}));
        // Writing reports zero bytes taken, and the buffer position stays 0, so no data was
        // consumed.
        assertEquals(0, devNull.write(buffer));
        assertEquals(0L, devNull.write(new ByteBuffer[] {buffer}, 0, 1));
        assertEquals(0, buffer.position());
        // position returns the channel itself, whose size is still 0.
        assertEquals(0L, devNull.position(10).size());
    }
}
