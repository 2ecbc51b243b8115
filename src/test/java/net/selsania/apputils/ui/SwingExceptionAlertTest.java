/*
 * Checks that SwingExceptionAlert shows a modal dialog with the message and the root-cause-first
 * trace, blocks its caller until the dialog is closed, and then runs the close callback. The
 * dialog runs on a separate thread so the test can find it and close it.
 */
package net.selsania.apputils.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import net.selsania.apputils.Exceptions;

import org.junit.jupiter.api.Test;

class SwingExceptionAlertTest {
    /**
     * Flattens a component hierarchy depth first, with each container before its children, so text
     * areas come out in layout order.
     */
    private static Stream<Component> tree(final Component component) {
        return component instanceof Container container
            ? Stream.concat(Stream.of(component), Arrays.stream(container.getComponents()).flatMap(SwingExceptionAlertTest::tree))
            : Stream.of(component);
    }

    @Test
    void showsAModalDialogUntilItIsClosed() throws Exception {
        final var e = new IllegalStateException("It broke", new IllegalArgumentException("because"));
        final var closed = new CountDownLatch(1);
        // show blocks its caller while the modal dialog is open, so it gets its own thread and the
        // test stays free to inspect the dialog.
        final var showing = new Thread(() -> SwingExceptionAlert.show("Failure", e, closed::countDown));
        showing.start();

        JDialog dialog = null;
        // Polls every 50 ms across all windows for a visible dialog with the expected title, since
        // the test gets no reference to the dialog.
        while (dialog == null) {
            Thread.sleep(50);
            dialog = Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog d && w.isShowing() && "Failure".equals(d.getTitle()))
                .map(JDialog.class::cast).findFirst().orElse(null);
        }
        assertTrue(dialog.isModal());
        // Exactly two text areas are expected, in tree order: the message first, then the trace.
        assertEquals(
            java.util.List.of("It broke", new Exceptions.RootCauseFirstStackTrace(e).toString()),
            tree(dialog).filter(JTextArea.class::isInstance).map(c -> ((JTextArea) c).getText()).toList());
        // The caller is still blocked while the dialog is showing.
        assertTrue(showing.isAlive());

        final var window = dialog;
        // The closing event is posted on the event dispatch thread, as a click on the window's
        // close button would be.
        EventQueue.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        showing.join(10_000);
        // The join is bounded to ten seconds, so a dialog that ignores the event fails here
        // instead of hanging the build.
        assertFalse(showing.isAlive());
        assertTrue(closed.await(10, TimeUnit.SECONDS));
    }
}
