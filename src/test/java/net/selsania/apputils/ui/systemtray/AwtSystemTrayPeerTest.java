/*
 * Checks that AwtSystemTrayPeer puts one icon with a tooltip and a menu into the desktop tray,
 * forwards menu actions, passes on disabling, and removes its icons on close. It needs a desktop
 * that supports a tray and fails on a headless machine.
 */
package net.selsania.apputils.ui.systemtray;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AwtSystemTrayPeerTest {
    /**
     * Writes a blank 16 by 16 PNG into the test's temporary directory and returns its URL.
     * JavafxSystemTrayPeerTest reuses it as its icon.
     */
    static URL icon(final Path dir) throws IOException {
        final var file = dir.resolve("icon.png").toFile();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", file);
        return file.toURI().toURL();
    }

    @Test
    void showsTheIconWithTooltipAndMenuUntilClosed(@TempDir final Path dir) throws IOException {
        assertTrue(AwtSystemTrayPeer.isSupported());
        final var clicks = new AtomicInteger();

        final var peer = AwtSystemTrayPeer.create();
        final var icon = peer.addIcon(icon(dir)).setTooltip("Tip");
        final var item = icon.addMenuItem("Quit", clicks::incrementAndGet);
        // Nothing is expected in the tray before show is called.
        icon.show();

        // Expects the tray of this JVM to hold only the icon just shown.
        final TrayIcon[] shown = SystemTray.getSystemTray().getTrayIcons();
        assertEquals(1, shown.length);
        assertEquals("Tip", shown[0].getToolTip());
        final var awtItem = shown[0].getPopupMenu().getItem(0);
        assertEquals("Quit", awtItem.getLabel());
        // Dispatching the event straight to the AWT menu item runs its listener before this call
        // returns, so the count can be checked right after.
        awtItem.dispatchEvent(new ActionEvent(awtItem, ActionEvent.ACTION_PERFORMED, "Quit"));
        assertEquals(1, clicks.get());
        item.disable();
        // Disabling the peer's item shows up on the AWT item it wraps.
        assertFalse(awtItem.isEnabled());

        peer.close();
        // After close the tray holds no icons.
        assertArrayEquals(new TrayIcon[0], SystemTray.getSystemTray().getTrayIcons());
    }
}
