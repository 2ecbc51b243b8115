/*
 * One tray icon with a menu; every method returns the icon for chaining.
 */
package net.selsania.apputils.ui.systemtray;

public interface TrayIconPeer {
	TrayMenuItemPeer addMenuItem(String title, Runnable handler);
	
	TrayIconPeer hide();
	
	TrayIconPeer setTooltip(String text);
	
	TrayIconPeer show();
}
