/*
 * Checks that JavafxExceptionAlert shows an error dialog with the message as its content and the
 * root-cause-first trace as expandable text, and that it calls the close callback once the dialog
 * closes.
 */
package net.selsania.apputils.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Alert;
import javafx.scene.control.TextArea;

import net.selsania.apputils.Exceptions;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JavafxExceptionAlertTest {
    @BeforeAll
    static void startToolkit() throws InterruptedException {
        Fx.start();
    }

    @Test
    void showsAnErrorAlertWithTheTraceAndRunsOnCloseWhenClosed() throws InterruptedException {
        final var e = new IllegalStateException("It broke", new IllegalArgumentException("because"));
        final var closed = new CountDownLatch(1);

        // show returns the alert, and the test waits for it to appear before reading it.
        final var alert = Fx.call(() -> JavafxExceptionAlert.show("Failure", e, closed::countDown));
        // isShowing is read on the FX thread. The loop polls because the dialog may not be on
        // screen yet when show returns.
        while (!Fx.call(alert::isShowing)) {
            Thread.sleep(50);
        }

        assertEquals(Alert.AlertType.ERROR, alert.getAlertType());
        assertEquals("Failure", alert.getTitle());
        assertEquals("It broke", alert.getContentText());
        // The expected text is built by the same trace formatter, so the test does not depend on
        // how that formatter lays out the trace.
        assertEquals(new Exceptions.RootCauseFirstStackTrace(e).toString(),
            ((TextArea) alert.getDialogPane().getExpandableContent()).getText());

        Fx.run(alert::close);
        // The callback runs when the alert closes, and the latch turns it into a wait of at most
        // ten seconds.
        assertTrue(closed.await(10, TimeUnit.SECONDS));
    }
}
