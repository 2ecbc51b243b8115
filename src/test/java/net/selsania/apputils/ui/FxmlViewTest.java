/*
 * Checks that an FxmlView subclass loads an FXML resource named after its class, with its texts,
 * controller and stylesheet, and then acts as the parent of the loaded root. Views that load FXML
 * are built on the FX thread through Fx.call.
 */
package net.selsania.apputils.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Function;

import javafx.scene.Scene;
import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FxmlViewTest {
    /**
     * Left empty: the tests only check which instance the view hands back as its controller.
     */
    public static final class Controller {
    }

    static final class SampleView extends FxmlView {
        SampleView() {
        }

        /**
         * The function supplies the controller for a requested class, so a test can inject a known
         * instance.
         */
        SampleView(final Function<Class<?>, Object> controlerSource) {
            super(controlerSource);
        }
    }

    /**
     * Has no FXML of its own, so constructing it fails.
     */
    static final class MissingView extends FxmlView {
    }

    @BeforeAll
    static void startToolkit() throws InterruptedException {
        Fx.start();
    }

    @Test
    void loadsTheFxmlWithTextsControllerAndStylesheet() {
        final var controller = new Controller();
        final var view = Fx.call(() -> new SampleView(cls -> controller));

        final var label = assertInstanceOf(Label.class, Fx.call(view::getView));
        assertEquals("Hello from the bundle", label.getText());
        assertSame(controller, view.getControler());
        // The check uses endsWith because the stylesheet entry is a full URL whose start depends
        // on where the test resources are found. The supplier prints the whole list if the check
        // fails.
        assertTrue(label.getStylesheets().get(0).endsWith("net/selsania/apputils/ui/sample.css"), label.getStylesheets()::toString);

        // Without a controller source the view still yields a Controller, so it is created from
        // the FXML rather than passed in.
        assertInstanceOf(Controller.class, Fx.call(() -> new SampleView().<Controller>getControler()));
    }

    @Test
    void showsTheLoadedRootOncePlacedInAScene() {
        final var view = Fx.call(SampleView::new);

        assertSame(view, Fx.call(() -> new Scene(view)).getRoot());
        // The view's only child is the root it loaded.
        assertEquals(List.of(Fx.call(view::getView)), view.getChildren());
    }

    @Test
    void aViewWithoutItsFxmlFailsAtConstruction() {
        // The error comes from the constructor and names the resource path it derived from the
        // class name.
        assertEquals("Can't load resource net/selsania/apputils/ui/missing.fxml",
            assertThrows(IllegalStateException.class, MissingView::new).getMessage());
    }
}
