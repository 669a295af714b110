/*
 * Paints one light-grey horizontal line across the panel's full width at half its height, as a
 * visual divider.
 */
package org.velnelix.filemanager.folder.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class AllFilesLineSeparator extends JPanel {

	@Override
	public void paint(Graphics g) {
        Dimension d = getSize();
        g.setColor(new Color(204, 204, 204));
        g.drawLine(0, d.height / 2, d.width, d.height / 2);
    }

}
