/*
 * Header renderer for the first column. Each call puts the header value into one shared panel that
 * holds a bold 13-point, left-aligned label with a 10-pixel left gap. The panel is drawn with a
 * 1-pixel gray line along its bottom edge.
 */
package org.velnelix.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

public class FileManagerFirstColumnHeaderRenderer extends DefaultTableCellRenderer {
	/**
	 * Bottom-only line, shared by every instance of this renderer.
	 */
	public final static MatteBorder MATTE_BORDER_FOR_FIRST_COLUMN = BorderFactory.createMatteBorder(0,0,1,0,new Color(153, 153, 153));

	private CustomHeaderElement customHeaderElement = new CustomHeaderElement();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The same panel is returned for every header paint. The value must be non-null, because
		// setText calls toString on it.
		customHeaderElement.setText(value);
		return customHeaderElement;
	}


	private class CustomHeaderElement extends JPanel {
		private final JLabel label;

		private CustomHeaderElement() {
			super(new MigLayout("insets 0"));
			setBackground(Color.WHITE);
			label = new JLabel();
			label.setSize(190, 20);
			label.setFont(label.getFont().deriveFont(Font.BOLD, 13));
			label.setHorizontalAlignment(SwingConstants.LEFT);
			setBorder(MATTE_BORDER_FOR_FIRST_COLUMN);

			add(label, "grow, w :max:, h :max:, gapleft 10px");
		}

		public void setText(Object text) {
			label.setText(text.toString());
		}
	}
}
