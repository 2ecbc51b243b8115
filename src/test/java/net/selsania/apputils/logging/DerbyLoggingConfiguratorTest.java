/*
 * Boots an in-memory Derby database under each of two configurators and checks where Derby's error
 * text goes: to the "derby" java.util.logging logger at FINEST, or nowhere. In both cases no
 * derby.log is written to the system home. A handler collects the records. Setup and teardown set
 * and clear the system properties and shut the engine down, so each test boots it afresh.
 */
package net.selsania.apputils.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DerbyLoggingConfiguratorTest {
    private static final Logger DERBY = Logger.getLogger("derby");

    private final List<LogRecord> records = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(final LogRecord record) {
            records.add(record);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @TempDir
    Path home;

    @BeforeEach
    void listen() {
        // Points Derby's home at a temporary folder, so the tests can check that no derby.log
        // appears there.
        System.setProperty("derby.system.home", home.toString());
        DERBY.setLevel(Level.ALL);
        DERBY.addHandler(handler);
    }

    @AfterEach
    void shutDownDerby() {
        DERBY.removeHandler(handler);
        // Removes the settings each test made, so none are left for later tests.
        System.clearProperty("derby.stream.error.field");
        System.clearProperty("derby.system.home");
        try {
            // An empty database name shuts down the whole engine, and deregister=false keeps the
            // driver registered for the next boot. On success this call throws an SQLException.
            DriverManager.getConnection("jdbc:derby:;shutdown=true;deregister=false");
        } catch (final SQLException e) {
            // XJ015 tells that the engine has shut down.
        }
    }

    private static void boot(final String name) throws SQLException {
        DriverManager.getConnection("jdbc:derby:memory:" + name + ";create=true").close();
    }

    @Test
    void logRoutesTheBootTextToTheDerbyLogger() throws Exception {
        DerbyLoggingConfigurator.configureLog();
        // The configurator selects the stream by naming a static field: the class name plus
        // ".STREAM".
        assertEquals(DerbyLoggingConfigurator.Log.class.getName() + ".STREAM", System.getProperty("derby.stream.error.field"));

        boot("logged");
        assertFalse(Files.exists(home.resolve("derby.log")));
        // The supplier lists all logged messages, and only runs if the assertion fails.
        assertTrue(records.stream().anyMatch(r -> r.getLevel() == Level.FINEST && r.getMessage().contains("Derby")),
            () -> records.stream().map(LogRecord::getMessage).toList().toString());
    }

    @Test
    void offWritesNothing() throws Exception {
        DerbyLoggingConfigurator.configureOff();
        assertEquals(DerbyLoggingConfigurator.Off.class.getName() + ".STREAM", System.getProperty("derby.stream.error.field"));

        boot("silent");
        assertFalse(Files.exists(home.resolve("derby.log")));
        assertEquals(List.of(), records);
    }
}
