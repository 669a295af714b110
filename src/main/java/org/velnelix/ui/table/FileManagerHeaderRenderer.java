package org.velnelix.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Header renderer for every column but the first: a bold centred caption with a grey line on its
 * left and along the bottom edge, next to FileManagerFirstColumnHeaderRenderer.
 */
@SuppressWarnings("serial")
public class FileManagerHeaderRenderer extends DefaultTableCellRenderer {

	public FileManagerHeaderRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createCompoundBorder(FileManagerFirstColumnHeaderRenderer.MATTE_BORDER_FOR_FIRST_COLUMN,
				BorderFactory.createMatteBorder(0, 1, 0, 0, new Color(153, 153, 153))));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);
		label.setFont(label.getFont().deriveFont(Font.BOLD, 12));
		return label;
	}
}
