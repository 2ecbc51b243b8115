package net.selsania.apputils.ui;

import java.util.Objects;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import net.selsania.apputils.Exceptions;

/**
 * A modal javafx alert regarding an untrapped exception.
 */

public final class JavafxExceptionAlert extends Alert {
    private static final Runnable DO_NOTHING = () -> {
    };

    /**
     * Create a modal javafx alert with the given title and text regarding the given {@code Throwable}.
     *
     * @param title
     *            the title
     * @param throwable
     *            the {@code Throwable}
     */
    public JavafxExceptionAlert(String title, Throwable throwable) {
        this(title, throwable, DO_NOTHING);
    }

    /**
     * Create a modal javafx alert with the given title and text regarding the given {@code Throwable}.
     *
     * @param title
     *            the title
     * @param throwable
     *            the {@code Throwable}
     * @param onClose
     *            the on close action that is run after the dialog is closed.
     */
    public JavafxExceptionAlert(String title, Throwable throwable, Runnable onClose) {
        // An error alert; the short message goes in the content text and the full trace in the
        // expandable area.
        super(Alert.AlertType.ERROR);
        Objects.requireNonNull(throwable);
        Objects.requireNonNull(onClose);
        setTitle(title);
        setContentText(throwable.getLocalizedMessage());
        var trace = new Exceptions.RootCauseFirstStackTrace(throwable).toString();
        var textArea = new TextArea(trace);
        textArea.setEditable(false);

        getDialogPane().setExpandableContent(textArea);
        // Runs onClose whenever the dialog is hidden, whichever way it was closed.
        setOnHidden(event -> onClose.run());
        // Expanding or collapsing changes the needed size. The resize is deferred so layout sees
        // the new content before the stage is fitted to the scene.
        getDialogPane().expandedProperty().addListener(observable -> {
            Platform.runLater(() -> {
                getDialogPane().requestLayout();
                Stage stage = (Stage) getDialogPane().getScene().getWindow();
                stage.sizeToScene();
            });
        });
    }

    /**
     * Show alert with the given title and exception. This opens a modal dialog.
     *
     * @param title
     *            the title
     * @param throwable
     *            the exception
     */
    public static JavafxExceptionAlert show(String title, Throwable throwable) {
        return show(title, throwable, DO_NOTHING);
    }

    /**
     * Show alert with the given title and exception. This open a modal dialog.
     *
     * @param title
     *            the title
     * @param throwable
     *            the exception
     * @param onClose
     *            the action that is run after the dialog is closed.
     */
    public static JavafxExceptionAlert show(String title, Throwable throwable, Runnable onClose) {
        final var alert = new JavafxExceptionAlert(title, throwable, onClose);
        // Showing must happen on the JavaFX thread. This returns at once, before the alert is
        // shown.
        Platform.runLater(alert::show);
        return alert;
    }
}
