/*
 * Gives every table cell the file manager look: alternating row colours, a selection colour, and a
 * different layout for the first column. Column 0 shows the value as text with a file icon and is
 * wrapped in a panel with a 7-pixel left inset. Other columns are centred and get a thin two-line
 * left border. The same renderer instance draws many cells, so each call resets background, border
 * and icon before setting them.
 */
package org.velnelix.commons.ui.table.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.velnelix.table.PasswordableTable;
import org.velnelix.ui.FileIconsRepository;

public class FileManagerDefaultCellRenderer extends DefaultTableCellRenderer {

  public static final Color EVEN_ROW_BACKGROUND = new Color(233, 233, 233);
  public static final Color SELECTED_BACKGROUND = new Color(153, 204, 255);
  public static final Border YELLOW_LINE_BORDER = BorderFactory.createLineBorder(Color.YELLOW);
  public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder();
  private CompoundBorder compoundBorder;

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    setValue(value);
    if (!isSelected) {
      // Unselected rows 0, 2, 4 and so on get the grey background; odd rows get white.
      if (row % 2 == 0 && row != 1) {
        setBackground(EVEN_ROW_BACKGROUND);
      } else {
        setBackground(Color.WHITE);
      }
    } else {
      setBackground(SELECTED_BACKGROUND);
    }

    setBorder(YELLOW_LINE_BORDER);
    // Clearing the icon keeps an icon set for a column-0 cell from showing in the next cell drawn.
    setIcon(null);

    if (column == 0) {
      setHorizontalAlignment(SwingConstants.LEFT);
      setBorder(EMPTY_BORDER);
      if (value != null) {
        boolean needPassword = false;
        // The password flag is set only when the table is a PasswordableTable that reports this
        // row. The flag goes with the value text to pick the icon.
        if (table instanceof PasswordableTable && ((PasswordableTable) table).isRowWithPassword(row)) {
          needPassword = true;
        }
        setIcon(FileIconsRepository.getIcon(value.toString(), needPassword));
      }
      JPanel panel = new JPanel(new MigLayout("insets 0 7 0 0"));
      panel.add(this, "grow, w :max:, h :max:");
      // The panel copies the label's background so the inset area matches the row colour.
      panel.setBackground(getBackground());
      return panel;
    } else {
      setHorizontalAlignment(SwingConstants.CENTER);
      setBorder(getCompoundDefaultBorder());
      return this;
    }
  }

  /**
   * Pairs an outer grey one-pixel left line with an inner white one, so columns are split by a
   * line with a light edge. The border is built on first use and cached per renderer.
   */
  private Border getCompoundDefaultBorder() {
    if (compoundBorder == null) {
      MatteBorder matteBorder = BorderFactory.createMatteBorder(0, 1, 0, 0, new Color(153, 153, 153));
      MatteBorder matteBorder2 = BorderFactory.createMatteBorder(0, 1, 0, 0, Color.WHITE);
      compoundBorder = BorderFactory.createCompoundBorder(matteBorder, matteBorder2);
    }
    return compoundBorder;
  }
}
