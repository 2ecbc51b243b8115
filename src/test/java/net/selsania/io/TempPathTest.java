/*
 * Checks that TempPath deletes a temporary directory together with everything inside it when
 * closed, and that a temporary file still exists after clear and is deleted only on close.
 */
package net.selsania.io;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class TempPathTest {
    @Test
    void removesTheTreeWhenClosed() throws IOException {
        // Kept outside the try block so the path can be checked after close.
        final TempPath dir;
        try (var temp = TempPath.createTempDirectory("apputils")) {
            dir = temp;
            // The nested directories and the files at two levels make sure deletion recurses
            // instead of removing only an empty directory.
            final var nested = Files.createDirectories(temp.toPath().resolve("a/b"));
            Files.writeString(nested.resolve("file.txt"), "text");
            Files.writeString(temp.toPath().resolve("top.txt"), "text");
        }
        assertFalse(Files.exists(dir.toPath()));

        final var file = TempPath.createTempFile("apputils", ".txt");
        file.clear();
        // clear leaves the file in place.
        assertTrue(Files.exists(file.toPath()));
        file.close();
        assertFalse(Files.exists(file.toPath()));
    }
}
