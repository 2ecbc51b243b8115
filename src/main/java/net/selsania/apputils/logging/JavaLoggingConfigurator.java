/*
 * Sets or clears the standard java.util.logging configuration system properties. A null argument
 * removes the property; otherwise it is set to the class name or file name.
 */
package net.selsania.apputils.logging;

import org.jspecify.annotations.Nullable;

public final class JavaLoggingConfigurator
{
    private JavaLoggingConfigurator()
    {
    }

    public static void setJavaUtilLoggingConfigClass(final @Nullable Class<?> cls)
    {
        // Clearing rather than setting an empty value removes the property, so it counts as unset.
        if(cls == null)
        {
            System.clearProperty("java.util.logging.config.class");
        }
        else
        {
            System.setProperty("java.util.logging.config.class", cls.getName());
        }
    }

    public static void setJavaUtilLoggingConfigFile(final @Nullable String name)
    {
        if(name == null)
        {
            System.clearProperty("java.util.logging.config.file");
        }
        else
        {
            System.setProperty("java.util.logging.config.file", name);
        }
    }
}
