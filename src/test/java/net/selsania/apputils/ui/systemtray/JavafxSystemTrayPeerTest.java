/*
 * Checks that JavafxSystemTrayPeer stands in for a tray by showing one button per shown icon in a
 * horizontal box on the given stage. Buttons keep their tooltip and context menu, and a button
 * goes away when its icon is hidden or the peer is closed.
 */
package net.selsania.apputils.ui.systemtray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import net.selsania.apputils.ui.Fx;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavafxSystemTrayPeerTest {
    @BeforeAll
    static void startToolkit() throws InterruptedException {
        Fx.start();
    }

    @Test
    void showsAButtonPerIconUntilHiddenOrClosed(@TempDir final Path dir) throws Exception {
        final var url = AwtSystemTrayPeerTest.icon(dir);
        final var clicks = new AtomicInteger();
        Fx.run(() -> {
            final var stage = new Stage();
            // create puts an HBox scene on the stage and shows the stage.
            final var peer = JavafxSystemTrayPeer.create(stage);
            final var panel = (HBox) stage.getScene().getRoot();
            assertTrue(stage.isShowing());

            final var icon = peer.addIcon(url).setTooltip("Tip");
            icon.addMenuItem("Quit", clicks::incrementAndGet);
            // The second icon is shown first, so the buttons follow show order, not add order: the
            // icon with the tooltip ends up at index 1.
            peer.addIcon(url).show();
            icon.show();
            assertEquals(2, panel.getChildren().size());
            final var button = (Button) panel.getChildren().get(1);
            assertEquals("Tip", button.getTooltip().getText());
            // Firing the menu item runs the registered action once.
            button.getContextMenu().getItems().get(0).fire();
            assertEquals(1, clicks.get());

            icon.hide();
            assertEquals(1, panel.getChildren().size());
            // The icon is shown again so that close is tested with a button still present.
            icon.show();
            peer.close();
            assertEquals(List.of(), panel.getChildren());
            // The stage is closed, but the toolkit keeps running because Fx.start turned off
            // implicit exit.
            stage.close();
        });
    }
}
