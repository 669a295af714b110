/*
 * Wraps the download table panel in a borderless MigLayout panel and forwards each added entity to
 * it, repainting afterwards.
 */
package org.velnelix.download.panels;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.velnelix.entities.UpDownloadEntity;

public class DownloadMainPanel extends JPanel {

	private DownloadTablePanel downloadTablePanel;

	public DownloadMainPanel() {
		// Zero insets let the table panel fill the container edge to edge.
		super(new MigLayout("insets 0"));
		init();
	}

	private void init() {
		downloadTablePanel = new DownloadTablePanel();
		add(downloadTablePanel);
	}

	public void addEntity(UpDownloadEntity upDownloadEntity) {
		downloadTablePanel.addEntity(upDownloadEntity);
		repaint();
	}

	public DownloadTablePanel getDownloadTablePanel() {
		return downloadTablePanel;
	}
}
