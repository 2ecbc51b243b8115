/*
 * One menu entry of an icon, toggled on and off by chained calls.
 */
package net.selsania.apputils.ui.systemtray;

public interface TrayMenuItemPeer {
	TrayMenuItemPeer disable();

	TrayMenuItemPeer enable();
}
