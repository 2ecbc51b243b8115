/*
 * Makes Derby's error output go either to java.util.logging or nowhere, by setting the system
 * property derby.stream.error.field to the name of a public static STREAM field. Building a Log or
 * Off instance, directly or through configureLog or configureOff, sets the property as a side
 * effect. That must happen before the code that reads the property looks it up.
 */
package net.selsania.apputils.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

import org.jspecify.annotations.Nullable;

/**
 * Derby logging configurator.
 */
public interface DerbyLoggingConfigurator
{
    public static final class Log implements DerbyLoggingConfigurator
    {
        /**
         * Bytes become text with the platform default charset. Each chunk Derby writes becomes its
         * own FINEST record.
         */
        public static final @SuppressWarnings("null") OutputStream STREAM =
                new OutputStream()
                {
                    // Records go to the logger named "derby", so its level and handlers decide
                    // whether anything appears.
                    private final @SuppressWarnings("null") Logger log = Logger.getLogger("derby");

                    @Override
                    public void write(final byte @Nullable [ ] b) throws IOException
                    {
                        // The Supplier overload builds the String only if FINEST is enabled for
                        // this logger.
                        this.log.finest(() -> new String(b));
                    }

                    @Override
                    public void write(final byte @Nullable [ ] b,
                                      final int off,
                                      final int len) throws IOException
                    {
                        this.log.finest(() -> new String(b, off, len));
                    }

                    @Override
                    public void write(final int b)
                    {
                        // Single-byte writes are logged one character each; multi-byte characters
                        // are not put back together here.
                        this.log.finest(() -> String.valueOf((char)b));
                    }
                };

        public Log()
        {
            // getClass() is Log here, so the property names this class's STREAM field.
            configure(getClass());
        }

        @Override
        public String toString()
        {
            return getClass().getCanonicalName();
        }
    }

    public static final class Off implements DerbyLoggingConfigurator
    {
        /**
         * Discards everything, which silences Derby's error output.
         */
        public static final OutputStream STREAM = OutputStream.nullOutputStream();

        public Off()
        {
            configure(getClass());
        }

        @Override
        public String toString()
        {
            return getClass().getCanonicalName();
        }
    }

    /**
     * The named field is found by reflection, so both nested classes must keep a public static
     * field called exactly STREAM.
     */
    public static void configure(final Class<? extends DerbyLoggingConfigurator> cls)
    {
        // getName gives the binary name, e.g.
        // "net.selsania.apputils.logging.DerbyLoggingConfigurator$Log.STREAM" for the nested Log
        // class.
        System.setProperty("derby.stream.error.field", cls.getName() + ".STREAM");
    }

    public static void configureLog()
    {
        new Log();
    }

    public static void configureOff()
    {
        new Off();
    }
}
