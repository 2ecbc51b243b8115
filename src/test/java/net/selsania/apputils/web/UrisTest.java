/*
 * Checks that Uris.resolve follows relative reference rules, and that a query-only reference keeps
 * the base path and only swaps the query. Escapes in the base or the reference stay as they are.
 * It also checks that ServiceNotAvailableException keeps the URL it was given.
 */
package net.selsania.apputils.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;
import java.net.URL;

import org.junit.jupiter.api.Test;

class UrisTest {
    @Test
    void resolvesAgainstTheBase() {
        assertEquals(URI.create("http://host/a/b"), Uris.resolve(URI.create("http://host"), "a/b"));
        // A query-only reference keeps the whole base path, including the file part, and replaces
        // only the query: x=0 becomes q=1.
        assertEquals(URI.create("http://host/dir/file?q=1"), Uris.resolve(URI.create("http://host/dir/file?x=0"), "?q=1"));
        assertEquals(URI.create("http://host/dir/other"), Uris.resolve(URI.create("http://host/dir/file"), "other"));
        assertEquals(URI.create("http://host/top"), Uris.resolve(URI.create("http://host/dir/file"), URI.create("/top")));
        assertEquals(URI.create("http://host/up"), Uris.resolve(URI.create("http://host/dir/file"), "../up"));
        // A base without a path gains the root path "/" before the new query.
        assertEquals(URI.create("http://host/?q=1"), Uris.resolve(URI.create("http://host"), "?q=1"));
        // A space is not allowed in a URI reference, so parsing the string fails with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Uris.resolve(URI.create("http://host"), "a b"));
    }

    @Test
    void rewritesOnlyAQueryReferenceAndKeepsEscapes() {
        final var base = URI.create("http://h.example/dir/file?x=1");
        // A fragment-only reference keeps the base query and adds the fragment.
        assertEquals("http://h.example/dir/file?x=1#sec", Uris.resolve(base, "#sec").toString());
        // Percent escapes in the new query are kept as written, not decoded and not escaped twice.
        assertEquals("http://h.example/dir/file?next=%2Fhome%3Fa%3D1%26b%3D2",
            Uris.resolve(base, "?next=%2Fhome%3Fa%3D1%26b%3D2").toString());
        assertEquals("https://other.example", Uris.resolve(base, "https://other.example").toString());
        assertEquals("mailto:someone@example.org", Uris.resolve(base, "mailto:someone@example.org").toString());
        // A reference starting with "//" takes only the base scheme, and nothing of the base path
        // or query.
        assertEquals("http://o.example?z", Uris.resolve(base, "//o.example?z").toString());
        // The escaped slash in the base path survives the query rewrite.
        assertEquals("http://h.example/a%2Fb/file?q=1", Uris.resolve(URI.create("http://h.example/a%2Fb/file"), "?q=1").toString());
    }

    @Test
    void serviceNotAvailableKeepsTheUrl() throws Exception {
        final var url = new URL("http://host/service");
        final var e = new ServiceNotAvailableException(url);

        assertSame(url, e.getUrl());
        // Without a message the exception reports an empty string, not null.
        assertEquals("", e.getMessage());
        assertEquals("down", new ServiceNotAvailableException(url, "down").getMessage());
    }
}
