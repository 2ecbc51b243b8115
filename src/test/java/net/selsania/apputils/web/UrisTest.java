package net.selsania.apputils.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.URI;
import java.net.URL;

import org.junit.jupiter.api.Test;

class UrisTest {
    @Test
    void resolvesAgainstTheBase() {
        assertEquals(URI.create("http://host/a/b"), Uris.resolve(URI.create("http://host"), "a/b"));
        assertEquals(URI.create("http://host/dir/file?q=1"), Uris.resolve(URI.create("http://host/dir/file?x=0"), "?q=1"));
        assertEquals(URI.create("http://host/dir/other"), Uris.resolve(URI.create("http://host/dir/file"), "other"));
        assertEquals(URI.create("http://host/top"), Uris.resolve(URI.create("http://host/dir/file"), URI.create("/top")));
    }

    @Test
    void serviceNotAvailableKeepsTheUrl() throws Exception {
        final var url = new URL("http://host/service");
        final var e = new ServiceNotAvailableException(url);

        assertSame(url, e.getUrl());
        assertEquals("", e.getMessage());
        assertEquals("down", new ServiceNotAvailableException(url, "down").getMessage());
    }
}
