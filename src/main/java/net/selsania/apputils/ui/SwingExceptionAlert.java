package net.selsania.apputils.ui;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;
import java.util.concurrent.CompletionException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.selsania.apputils.Exceptions;

/**
 * A modal swing alert regarding an untrapped exception.
 */

public final class SwingExceptionAlert {

    private static final Runnable DO_NOTHING = () -> {
    };

    private final JDialog dialog;

    /**
     * Create a modal swing alert with the given title and text regarding the given {@code Throwable}.
     *
     * @param title
     *            the title
     * @param throwable
     *            the {@code Throwable}
     */
    public SwingExceptionAlert(String title, Throwable throwable) {
        this(title, throwable, DO_NOTHING);
    }

    /**
     * Create a modal swing alert with the given title and text regarding the given {@code Throwable}.
     *
     * @param title
     *            the title
     * @param throwable
     *            the {@code Throwable}
     * @param onClose
     *            the on close action that is run after the dialog is closed.
     */
    public SwingExceptionAlert(String title, Throwable throwable, Runnable onClose) {

        Objects.requireNonNull(throwable);
        Objects.requireNonNull(onClose);

        var optionPane = new JOptionPane();
        // A read-only, unfocusable, word-wrapped text that looks like a label and offers no
        // selection or dragging.
        var contentText = new JTextArea(throwable.getLocalizedMessage());
        contentText.setWrapStyleWord(true);
        contentText.setLineWrap(true);
        contentText.setFocusable(false);
        contentText.setEditable(false);
        contentText.setDragEnabled(false);
        contentText.setHighlighter(null);
        contentText.setOpaque(false);
        contentText.setCaretPosition(0);
        contentText.setTransferHandler(null);
        contentText.setFont(UIManager.getFont("Label.font"));
        var trace = new Exceptions.RootCauseFirstStackTrace(throwable).toString();
        var textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setCaretPosition(0);
        textArea.setText(trace);

        var scroller = new JScrollPane(textArea);
        // Bounds the trace area at 500 by 200; longer traces scroll.
        scroller.setPreferredSize(new Dimension(500, 200));
        optionPane.setMessage(new Object[] { contentText, scroller });
        optionPane.setMessageType(JOptionPane.ERROR_MESSAGE);
        optionPane.setOptionType(JOptionPane.DEFAULT_OPTION);
        // Serves only as the dialog's owner and is never shown; it is disposed once the dialog has
        // closed.
        var frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        dialog = optionPane.createDialog(frame, title);
        dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                // windowClosed only fires after the dialog is disposed. The owner frame is
                // disposed later on the event thread, and onClose runs on the event thread.
                EventQueue.invokeLater(frame::dispose);
                onClose.run();
            }

            @Override
            public void windowOpened(WindowEvent evt) {
                // Scrolls back to the top so the trace opens at its first line.
                scroller.getVerticalScrollBar().setValue(0);
            }
        });
    }

    /**
     * Show the modal dialog and dispose it once it has been closed.
     */
    public void show() {
        // setVisible blocks until the modal dialog is closed. The dispose that follows fires
        // windowClosed, which runs onClose.
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * Show alert with the given title and exception. This opens a modal dialog.
     *
     * @param title
     *            the title
     * @param throwable
     *            the exception
     */
    public static SwingExceptionAlert show(String title, Throwable throwable) {
        return show(title, throwable, DO_NOTHING);
    }

    /**
     * Show alert with the given title and exception. This opens a modal dialog.
     *
     * @param title
     *            the title
     * @param throwable
     *            the exception
     * @param onClose
     *            the action that is run after the dialog is closed.
     */
    public static SwingExceptionAlert show(String title, Throwable throwable, Runnable onClose) {
        final var alert = new SwingExceptionAlert(title, throwable, onClose);
        // The dialog has to be shown on the event thread. Called from elsewhere, this waits until
        // the dialog is closed.
        if (EventQueue.isDispatchThread()) {
            alert.show();
        } else {
            try {
                EventQueue.invokeAndWait(alert::show);
            } catch (InvocationTargetException e) {
                // A failure inside show is rethrown unchecked, with the original as cause.
                throw new CompletionException(e.getMessage(), e);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the alert is returned without waiting for it
                // to close.
                Thread.currentThread().interrupt();
            }
        }
        return alert;
    }
}
