/*
 * Wraps the AWT system tray behind the peer interfaces, so icons go to the real desktop tray. A
 * single shared instance owns the platform tray, and each icon it creates keeps its own popup
 * menu, which its menu items fill as they are made. Showing an icon adds it to the tray and hiding
 * removes it, while closing hides every icon the instance has handed out.
 */
package net.selsania.apputils.ui.systemtray;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class AwtSystemTrayPeer implements SystemTrayPeer {
	/**
	 * Holder class, so the shared instance and its tray are only built on the first call to
	 * create().
	 */
	private static final class Lazy {
		static final AwtSystemTrayPeer INSTANCE = new AwtSystemTrayPeer();
	}
	
	private final class TrayIconPeerImpl implements TrayIconPeer {
		private final class TrayMenuItemPeerImpl implements TrayMenuItemPeer {
			private final MenuItem awtMenuItem;
			
			TrayMenuItemPeerImpl(String title, Runnable handler) {
				this.awtMenuItem = new MenuItem(title);
				this.awtMenuItem.addActionListener(evt -> handler.run());
				// Items are appended to the popup as they are built, so the order of addMenuItem
				// calls is the order in the menu.
				TrayIconPeerImpl.this.awtPopupMenu.add(this.awtMenuItem);
			}
			
			@Override
			public TrayMenuItemPeer disable() {
				this.awtMenuItem.setEnabled(false);
				return this;
			}

			@Override
			public TrayMenuItemPeer enable() {
				this.awtMenuItem.setEnabled(true);
				return this;
			}
		}
		
		private final TrayIcon awtTrayIcon;
		private final PopupMenu awtPopupMenu;
		private final List<TrayMenuItemPeerImpl> menuItems = new ArrayList<>();
		
		TrayIconPeerImpl(URL image) {
			// A null image fails here with NullPointerException, before any AWT image is made.
			this.awtTrayIcon = new TrayIcon(Toolkit.getDefaultToolkit().getImage(Objects.requireNonNull(image)));
			this.awtPopupMenu = new PopupMenu();
			this.awtTrayIcon.setPopupMenu(this.awtPopupMenu);
		}
		
		@Override
		public TrayMenuItemPeer addMenuItem(String title, Runnable handler) {
			TrayMenuItemPeerImpl ret = new TrayMenuItemPeerImpl(title, handler);
			this.menuItems.add(ret);
			return ret;
		}

		@Override
		public TrayIconPeer hide() {
			AwtSystemTrayPeer.this.awtSystemTray.remove(this.awtTrayIcon);
			return this;
		}

		@Override
		public TrayIconPeer setTooltip(String text) {
			this.awtTrayIcon.setToolTip(text);
			return this;
		}

		@Override
		public TrayIconPeer show() {
			try {
				AwtSystemTrayPeer.this.awtSystemTray.add(this.awtTrayIcon);
			} catch (AWTException ignored) {
			}
			return this;
		}
	}
	
	/**
	 * SystemTray.getSystemTray() throws UnsupportedOperationException on platforms without a tray,
	 * so call isSupported() before create().
	 */
	private final SystemTray awtSystemTray = SystemTray.getSystemTray();
	private final List<TrayIconPeerImpl> trayIcons = new ArrayList<>();

	@Override
	public TrayIconPeer addIcon(URL image) {
		TrayIconPeerImpl ret = new TrayIconPeerImpl(image);
		this.trayIcons.add(ret);
		return ret;
	}

	@Override
	public void close() {
		// Hides all icons ever added; they stay in the list and can be shown again.
		this.trayIcons.forEach(TrayIconPeerImpl::hide);
	}
	
	/**
	 * Every call returns the same instance, so close() from one caller hides icons added by all
	 * callers.
	 */
	public static SystemTrayPeer create() {
		return Lazy.INSTANCE;
	}
	
	public static boolean isSupported() {
		return SystemTray.isSupported();
	}
}
