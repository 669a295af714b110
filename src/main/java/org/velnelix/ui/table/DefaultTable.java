/*
 * Read-only, single-selection JTable with fixed styling: white background, 22-pixel rows, no grid
 * or cell spacing, a 30-pixel header and custom header renderers. When it has no rows it paints a
 * localized message. Tracking the viewport height gives that message space to appear inside a
 * scroll pane.
 */
package org.velnelix.ui.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import org.velnelix.i18n.I18NMessages;

public class DefaultTable extends JTable {

	public DefaultTable(TableModel dm) {
		super(dm);
		initStyles();
	}

	/**
	 * Column 0 is fetched directly, so the model must have at least one column when the table is
	 * built. The header width is taken from the column widths at that moment.
	 */
	private void initStyles() {
		setBackground(Color.WHITE);
		setRowHeight(22);

		getTableHeader().setPreferredSize(new Dimension(getColumnModel().getTotalColumnWidth(), 30));

		setShowHorizontalLines(false);
		setShowVerticalLines(false);
		setShowGrid(false);
		getColumnModel().setColumnSelectionAllowed(false);
		getTableHeader().setReorderingAllowed(false);
		setIntercellSpacing(new Dimension(0, 0));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setBorder(BorderFactory.createEmptyBorder());

		getTableHeader().setDefaultRenderer(new FileManagerHeaderRenderer());
		getColumnModel().getColumn(0).setHeaderRenderer(new FileManagerFirstColumnHeaderRenderer());
		getColumnModel().getColumn(0).setPreferredWidth(190);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Stretches to fill the viewport while the rows are shorter than it. For example, a 400 px
	 * viewport and 5 rows of 22 px gives 110 < 400, so this returns true. With no rows the
	 * preferred height is 0, and without this the table would have no area to paint the empty
	 * message.
	 */
	public boolean getScrollableTracksViewportHeight() {
		if (getParent() instanceof JViewport) {
			return ((JViewport)getParent()).getHeight() > getPreferredSize().height;
		}

		return super.getScrollableTracksViewportHeight();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Drawn after the normal painting, so the text at (10, 20) sits over the cleared
		// background.
		if (getRowCount() == 0) {
			g.setColor(Color.BLACK);
			g.drawString(I18NMessages.get("NOTHING_FOUND"), 10, 20);
		}
	}
}
