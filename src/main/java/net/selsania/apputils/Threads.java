package net.selsania.apputils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.IntUnaryOperator;
import java.util.function.UnaryOperator;

import org.jspecify.annotations.Nullable;

/**
 * Thread utilities.
 */
public class Threads {

    /**
     * A ThreadFactory whose with and map methods each wrap the previous factory. Modifications run
     * in the order they were added, so a later one overrides an earlier one on the same property.
     */
    @FunctionalInterface
    public static interface ThreadDefinition extends ThreadFactory {

        /**
         * Returns an altered thread factory, which modifies a new thread created by
         * this thread factory as defined by the given thread definition.
         *
         * @param modification the thread modifications to apply to a new thread on thread creation
         * @return the altered thread factory
         */
        public default ThreadDefinition andThen(final Consumer<Thread> modification) {
            final var base = this;
            // The modification runs after the base has created the thread and before it is
            // returned, which is before start as long as the base does not start it.
            return (target) -> {
                final var thread = base.newThread(target);
                modification.accept(thread);
                return thread;
            };
        }

        /**
         * Returns an altered thread factory, which modifies the context class loader of a new thread
         * created by this thread factory with the given context class loader mapping.
         *
         * @param contextClassLoaderMapping the context class loader mapping
         * @return the altered thread factory
         */
        public default ThreadDefinition mapContextClassLoader(
            final UnaryOperator<@Nullable ClassLoader> contextClassLoaderMapping) {
            // The current loader handed to the mapping may be null.
            return this.andThen(
                thread -> thread.setContextClassLoader(
                    contextClassLoaderMapping.apply(
                        thread.getContextClassLoader())));
        }

        /**
         * Returns an altered thread factory, which modifies the name of a new thread created by this
         * thread factory with the given thread name mapping.
         *
         * @param nameMapping the thread name mapping
         * @return the altered thread factory
         */
        @SuppressWarnings("null")
        public default ThreadDefinition mapName(
            final UnaryOperator<@Nullable String> nameMapping) {
            return this.andThen(
                thread -> thread.setName(
                    nameMapping.apply(
                        thread.getName())));
        }

        /**
         * Returns an altered thread factory, which modifies the priority of a new thread created by
         * this thread factory with the given priority mapping.
         *
         * <p>The priority is altered by the given priority mapping.</p>
         *
         * @param priorityMapping the priority mapping
         * @return the altered thread factory
         */
        public default ThreadDefinition mapPriority(
            final IntUnaryOperator priorityMapping) {
            // Thread.setPriority rejects values outside MIN_PRIORITY to MAX_PRIORITY with
            // IllegalArgumentException and lowers values above the thread group's maximum.
            return this.andThen(
                thread -> thread.setPriority(
                    priorityMapping.applyAsInt(
                        thread.getPriority())));
        }

        /**
         * Returns an altered thread factory, which modifies the uncaught exception handler of a
         * new thread created by this thread factory with the given uncaught exception handler mapping.
         *
         * @param uncaughtExceptionHandlerMapping the uncaught exception handler mapping
         * @return the altered thread factory
         */
        public default ThreadDefinition mapUncaughtExceptionHandler(
            final Function<Thread.UncaughtExceptionHandler, @Nullable ? extends Thread.@Nullable UncaughtExceptionHandler> uncaughtExceptionHandlerMapping) {
            // When no handler is set, Thread.getUncaughtExceptionHandler returns the thread group;
            // a null result clears the thread's own handler.
            return this.andThen(
                thread -> thread.setUncaughtExceptionHandler(
                    uncaughtExceptionHandlerMapping.apply(
                        thread.getUncaughtExceptionHandler())));
        }

        /**
         * Returns an altered thread factory, which sets the context class loader of a new thread
         * created by this thread factory to the given context class loader.
         *
         * @param contextClassLoader the context class loader to set to a new thread
         * @return the altered thread factory
         */
        public default ThreadDefinition withContextClassLoader(
            final @Nullable ClassLoader contextClassLoader) {
            return this.andThen(thread -> thread.setContextClassLoader(contextClassLoader));
        }

        /**
         * Returns an altered thread factory, which sets the daemon behavior to a new thread
         * created by this thread factory.
         *
         * @param on <code>true</code> if the thread should not prevent the JVM
         * from exiting as long as other non-daemon threads are running;
         * <code>false</code> if the thread should prevent the JVM from
         * exiting if the thread is alive
         * @return the altered thread factory
         */
        public default ThreadDefinition withDaemon(final boolean on) {
            // Thread.setDaemon throws IllegalThreadStateException once the thread has been
            // started.
            return this.andThen(thread -> thread.setDaemon(on));
        }

        /**
         * Returns an altered thread factory, which sets the name of a new thread created by this
         * thread factory to the given name.
         *
         * @param name the name to set to a new thread
         * @return the altered thread factory
         */
        public default ThreadDefinition withName(
            final String name) {
            return this.andThen(thread -> thread.setName(name));
        }

        /**
         * Returns an altered thread factory setting the name of a new thread created by this
         * thread factory, which name is computed from a thread number counting up from 1.
         *
         * @param numberToNameMapping the thread number to name mapping
         * @return the altered thread factory
         */
        @SuppressWarnings("null")
        public default ThreadDefinition withNameWithNumber(final IntFunction<String> numberToNameMapping) {
            // Each call gets its own counter, shared by every thread this factory creates and safe
            // under concurrent creation. The first thread gets 1, and after Integer.MAX_VALUE the
            // number wraps to negative.
            final var threadNumber = new AtomicInteger(1);
            return this.andThen(
                thread -> thread.setName(
                    numberToNameMapping.apply(
                        threadNumber.getAndIncrement())));
        }

        /**
         * Returns an altered thread factory, which sets the priority of a new thread created by
         * this thread factory.
         *
         * @param newPriority the priority to set the thread to
         * @return the altered thread factory
         */
        public default ThreadDefinition withPriority(
            final int newPriority) {
            return this.andThen(thread -> thread.setPriority(newPriority));
        }

        /**
         * Returns an altered thread factory, which sets the uncaught exception handler of a
         * new thread created by this thread factory to the given exception handler.
         *
         * @param uncaughtExceptionHandler the exception handler for the new thread
         * @return the altered thread factory
         */
        public default ThreadDefinition withUncaughtExceptionHandler(final Thread.@Nullable UncaughtExceptionHandler uncaughtExceptionHandler) {
            return this.andThen(thread -> thread.setUncaughtExceptionHandler(uncaughtExceptionHandler));
        }

        /**
         * Returns a thread factory creating plain threads.
         *
         * @return the thread factory
         */
        public static ThreadDefinition of() {
            // Resolves to Thread(Runnable), so threads get the default names.
            return Thread::new;
        }

        /**
         * Returns a thread factory creating threads with the given name.
         *
         * @param name the thread name
         * @return the thread factory
         */
        public static ThreadDefinition of(final String name) {
            return (target) -> new Thread(target, name);
        }

        /**
         * Returns a thread factory creating named threads with a given stack size.
         *
         * @param name the thread name
         * @param stackSize the desired stack size for the new thread, or zero to indicate that this
         *        parameter is to be ignored
         * @return the thread factory
         */
        public static ThreadDefinition of(final String name, final long stackSize) {
            // A null group lets the Thread constructor choose the group, normally that of the
            // creating thread. A stack size of 0 is ignored.
            return (target) -> new Thread(null, target, name, stackSize);
        }

        /**
         * Returns a thread definition factory just forwarding to the given thread factory.
         *
         * @param factory the thread factory to forward the thread creation to
         * @return the thread factory
         */
        public static ThreadDefinition ofType(final ThreadFactory factory) {
            // Adapts a plain factory so that the with and map methods can be chained onto it.
            return factory::newThread;
        }
    }

    /**
     * Private constructor.
     *
     * <p>This class holds only static members and therefore cannot be instantiated.</p>
     */
    private Threads() {}

    /**
     * Returns an up to now snapshot of the currently active threads.
     *
     * @return the currently active threads
     */
    public static List<Thread> activeThreads() {
        // Counts only the current thread's group and its subgroups. activeCount is an estimate and
        // enumerate silently drops threads that do not fit, so a completely filled array triggers
        // a larger retry. Example: a count of 4 gives an array of 7, and if 7 come back, the next
        // array holds 11.
        var count = Thread.activeCount();
        Thread[] threads;
        do {
            // Enlarge the array and re-count until all threads fit into it.
            threads = new Thread[count + count / 2 + 1];
            count = Thread.enumerate(threads);
        } while (count >= threads.length);
        // Trims the unused null slots and returns an unmodifiable copy.
        return List.copyOf(Arrays.asList(threads).subList(0, count));
    }
}
