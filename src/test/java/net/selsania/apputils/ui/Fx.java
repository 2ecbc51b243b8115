/*
 * Starts the JavaFX toolkit once per JVM and runs test code on its application thread, returning
 * the result or rethrowing what the code threw. start must be called first, usually from a
 * @BeforeAll, and call and run then block the test thread until the queued code has finished.
 */
package net.selsania.apputils.ui;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once for the tests and runs code on its thread.
 */
public final class Fx {
    private Fx() {
    }

    public static synchronized void start() throws InterruptedException {
        final var started = new CountDownLatch(1);
        try {
            Platform.startup(started::countDown);
        } catch (final IllegalStateException alreadyStarted) {
            // Reached when another test class already started the toolkit, so nothing else will
            // count the latch down.
            started.countDown();
        }
        // Without this the toolkit would exit when its last window closes, such as a stage a test
        // closes, leaving later tests without an FX thread.
        Platform.setImplicitExit(false);
        started.await(10, TimeUnit.SECONDS);
    }

    public static <T> T call(final Supplier<T> code) {
        final var result = new CompletableFuture<T>();
        Platform.runLater(() -> {
            try {
                result.complete(code.get());
            } catch (final RuntimeException | Error e) {
                // Errors are caught too, so a failed assertion inside the code fails the calling
                // test instead of being lost on the FX thread.
                result.completeExceptionally(e);
            }
        });
        // join rethrows a failure wrapped in CompletionException and gives up after ten seconds.
        // Calling this from the FX thread would block that thread, so the queued code could not
        // run and the call would always time out.
        return result.orTimeout(10, TimeUnit.SECONDS).join();
    }

    public static void run(final Runnable code) {
        call(() -> {
            code.run();
            return null;
        });
    }
}
