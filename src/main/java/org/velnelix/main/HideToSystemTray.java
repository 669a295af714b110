package org.velnelix.main;

import java.awt.AWTException;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.velnelix.ui.UiHelper;
import org.velnelix.ui.localization.LocalizedMenuItem;

/**
 * Frame that hides to the system tray when minimized. Where a tray is supported it puts an icon
 * there whose menu opens the window again or closes it through dispose(); elsewhere it is a plain
 * frame.
 */
@SuppressWarnings("serial")
public abstract class HideToSystemTray extends JFrame {

	protected HideToSystemTray() {
		if (!SystemTray.isSupported()) {
			return;
		}
		PopupMenu menu = new PopupMenu();
		LocalizedMenuItem openItem = new LocalizedMenuItem("OPEN");
		openItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFromTray();
			}
		});
		LocalizedMenuItem exitItem = new LocalizedMenuItem("EXIT");
		exitItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		menu.add(openItem);
		menu.add(exitItem);

		TrayIcon trayIcon = new TrayIcon(UiHelper.getImg("images/favicon.png"), null, menu);
		trayIcon.setImageAutoSize(true);
		trayIcon.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFromTray();
			}
		});
		try {
			SystemTray.getSystemTray().add(trayIcon);
		} catch (AWTException e) {
			e.printStackTrace();
			return;
		}
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowIconified(WindowEvent e) {
				setVisible(false);
			}
		});
	}

	private void showFromTray() {
		setVisible(true);
		setExtendedState(NORMAL);
		toFront();
	}
}
