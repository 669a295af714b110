/*
 * Opens a new DownloadByUrlDialog for the given main panel and shows it each time this listener's
 * action fires.
 */
package org.velnelix.download.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import org.velnelix.download.dialogs.DownloadByUrlDialog;
import org.velnelix.download.panels.DownloadMainPanel;

public class DownloadByUrlListener implements ActionListener {

	private DownloadMainPanel downloadMainPanel;

	public DownloadByUrlListener(DownloadMainPanel downloadMainPanel) {
		this.downloadMainPanel = downloadMainPanel;
	}

	public void actionPerformed(ActionEvent e) {
		// A fresh dialog is built on every event, so none of its state carries over between
		// clicks.
		JDialog dialog = new DownloadByUrlDialog(downloadMainPanel);
		dialog.setVisible(true);
	}
}
