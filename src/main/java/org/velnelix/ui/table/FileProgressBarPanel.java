/*
 * Fixed-size 144 by 19 pixel container. It wraps a FileProgressBar built from the given min and
 * max, stretches it to fill the panel and forwards setValue to it.
 */
package org.velnelix.ui.table;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FileProgressBarPanel extends JPanel {
	private FileProgressBar fileProgressBar;

	public FileProgressBarPanel(final int min, final int max) {
		super(new MigLayout("insets 0"));
		fileProgressBar = new FileProgressBar(min, max);

		// Used as both preferred and minimum size, so layouts cannot shrink the panel below this.
		Dimension dimmension = new Dimension(144, 19);
		setPreferredSize(dimmension);
		setMinimumSize(dimmension);

		add(fileProgressBar, "pad -1 -1 0 0, gapleft 0px, gaptop 0px, grow, wrap 0px, w :max:, h :max:");
		setBorder(BorderFactory.createLineBorder(Color.BLUE));

		setBackground(Color.YELLOW);
		setForeground(Color.RED);

		init();
	}

	public void setValue(int value) {
		fileProgressBar.setValue(value);
	}

	private void init() {
	}
}
