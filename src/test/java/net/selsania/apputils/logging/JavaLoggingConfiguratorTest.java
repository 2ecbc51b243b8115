/*
 * Tests that JavaLoggingConfigurator's setters steer LogManager.readConfiguration, by file or by
 * class, and that passing null clears the system property again. After each test both are reset
 * and the configuration is read again, so later tests see the default setup.
 */
package net.selsania.apputils.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaLoggingConfiguratorTest {
    /**
     * A configuration class as LogManager instantiates it.
     */
    public static final class Config {
        /**
         * Static, because LogManager creates the instance itself through the public no-argument
         * constructor, and the test can only observe that through this counter.
         */
        static final AtomicInteger CREATED = new AtomicInteger();

        public Config() {
            CREATED.incrementAndGet();
        }
    }

    private static final Logger LOGGER = Logger.getLogger("net.selsania.configured");

    @AfterEach
    void restore() throws Exception {
        JavaLoggingConfigurator.setJavaUtilLoggingConfigFile(null);
        JavaLoggingConfigurator.setJavaUtilLoggingConfigClass(null);
        LogManager.getLogManager().readConfiguration();
    }

    @Test
    void readConfigurationAppliesTheFile(@TempDir final Path dir) throws Exception {
        // The file sets one logger's level, so its effect is visible on LOGGER.
        final var file = Files.writeString(dir.resolve("logging.properties"), "net.selsania.configured.level = FINE\n");

        JavaLoggingConfigurator.setJavaUtilLoggingConfigFile(file.toString());
        LogManager.getLogManager().readConfiguration();
        assertEquals(Level.FINE, LOGGER.getLevel());

        JavaLoggingConfigurator.setJavaUtilLoggingConfigFile(null);
        assertNull(System.getProperty("java.util.logging.config.file"));
    }

    @Test
    void readConfigurationInstantiatesTheClass() throws Exception {
        final int before = Config.CREATED.get();

        JavaLoggingConfigurator.setJavaUtilLoggingConfigClass(Config.class);
        LogManager.getLogManager().readConfiguration();
        // Compared with the value read before, because the static counter outlives test instances.
        assertEquals(before + 1, Config.CREATED.get());

        JavaLoggingConfigurator.setJavaUtilLoggingConfigClass(null);
        assertNull(System.getProperty("java.util.logging.config.class"));
    }
}
