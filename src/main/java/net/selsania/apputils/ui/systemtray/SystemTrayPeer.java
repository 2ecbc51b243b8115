/*
 * Entry point for a tray backend: adds icons, and close() hides them.
 */
package net.selsania.apputils.ui.systemtray;

import java.net.URL;

public interface SystemTrayPeer extends AutoCloseable {
	TrayIconPeer addIcon(URL image);

	@Override
	void close();
}
