/*
 * Imitates a system tray inside a JavaFX window, where each icon is a button laid out in a row.
 * The peer takes over the given stage's scene on construction and shows it at once. Each icon
 * holds a context menu that its menu items add themselves to, and show and hide add or remove the
 * button from the shared row.
 */
package net.selsania.apputils.ui.systemtray;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

public final class JavafxSystemTrayPeer implements SystemTrayPeer {
	private final class TrayIconPeerImpl implements TrayIconPeer {
		private final class TrayMenuItemPeerImpl implements TrayMenuItemPeer {
			private final MenuItem menuItem;
			
			TrayMenuItemPeerImpl(String title, Runnable handler) {
				this.menuItem = new MenuItem(title);
				this.menuItem.setOnAction(evt -> handler.run());
				TrayIconPeerImpl.this.contextMenu.getItems().add(this.menuItem);
			}
			
			@Override
			public TrayMenuItemPeer disable() {
				this.menuItem.setDisable(true);
				return this;
			}

			@Override
			public TrayMenuItemPeer enable() {
				this.menuItem.setDisable(false);
				return this;
			}
		}
		
		private final Button button;
		private final ContextMenu contextMenu;
		private final List<TrayMenuItemPeerImpl> menuItems = new ArrayList<>();
		
		TrayIconPeerImpl(URL image) {
			this.button = new Button();
			this.contextMenu = new ContextMenu();
			
			// The URL's string form is passed to Image, which loads it; a null image throws
			// NullPointerException here.
			this.button.setGraphic(new ImageView(new Image(image.toString())));
		}
		
		@Override
		public TrayMenuItemPeer addMenuItem(String title, Runnable handler) {
			TrayMenuItemPeerImpl ret = new TrayMenuItemPeerImpl(title, handler);
			this.menuItems.add(ret);
			// The menu is attached only once the first item exists, so an icon with no items has
			// no context menu at all.
			if (this.button.getContextMenu() == null)
				this.button.setContextMenu(this.contextMenu);
			return ret;
		}

		@Override
		public TrayIconPeer hide() {
			JavafxSystemTrayPeer.this.panel.getChildren().remove(this.button);
			return this;
		}

		@Override
		public TrayIconPeer setTooltip(String text) {
			// Each call builds a new Tooltip that replaces the previous one.
			this.button.setTooltip(new Tooltip(text));
			return this;
		}

		@Override
		public TrayIconPeer show() {
			JavafxSystemTrayPeer.this.panel.getChildren().add(this.button);
			return this;
		}
	}
	
	private final HBox panel;
	private final List<TrayIconPeerImpl> trayIcons = new ArrayList<>();

	public JavafxSystemTrayPeer(Stage stage) {
		// Fails before anything is changed when the stage is null.
		Objects.requireNonNull(stage);
		this.panel = new HBox();
		// Replaces whatever scene the stage had before.
		stage.setScene(new Scene(this.panel));
		stage.show();
	}
	
	@Override
	public TrayIconPeer addIcon(URL image) {
		TrayIconPeerImpl ret = new TrayIconPeerImpl(image);
		this.trayIcons.add(ret);
		return ret;
	}

	@Override
	public void close() {
		this.trayIcons.forEach(TrayIconPeerImpl::hide);
	}
	
	/**
	 * Unlike the AWT peer, every call makes a new peer that takes over the stage again.
	 */
	public static SystemTrayPeer create(Stage stage) {
		return new JavafxSystemTrayPeer(stage);
	}
}
