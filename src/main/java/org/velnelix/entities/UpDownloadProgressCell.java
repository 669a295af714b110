/*
 * Wraps a 0 to 100 FileProgressBar in a panel so the bar is shown with a fixed height and gaps. It
 * also carries a needToDisplayProgress flag, which the class only stores. setValue and getValue
 * pass straight through to the bar.
 */
package org.velnelix.entities;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.velnelix.ui.table.FileProgressBar;

public class UpDownloadProgressCell extends JPanel {
	private FileProgressBar progressBar;
	
	private boolean needToDisplayProgress;
	
	public UpDownloadProgressCell() {
		super(new MigLayout("insets 0"));
		init();
	}

	private void init() {
		progressBar = new FileProgressBar(0, 100);
		add(progressBar, "hmax 14px, gapleft 10px, gapright 5px, gaptop 3px");
	}
	
	public void setValue(int value) {
		progressBar.setValue(value);
	}

	public boolean isNeedToDisplayProgress() {
		return needToDisplayProgress;
	}

	public void setNeedToDisplayProgress(boolean needToDisplayProgress) {
		this.needToDisplayProgress = needToDisplayProgress;
	}

	public int getValue() {
		return progressBar.getValue();
	}
}
