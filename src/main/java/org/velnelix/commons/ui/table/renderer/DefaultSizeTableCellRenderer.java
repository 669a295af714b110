/*
 * Renders a byte count as a short size text such as "1.50 Kb", right-aligned inside a panel with a
 * 10-pixel right gap. This class does the number formatting, and the parent renderer supplies row
 * colours and borders before the result is wrapped.
 */
package org.velnelix.commons.ui.table.renderer;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

public class DefaultSizeTableCellRenderer extends FileManagerDefaultCellRenderer {

  /**
   * Both fields are public and are read on each render. The pattern feeds DecimalFormat, and the
   * postfix is appended after the unit.
   */
  public String SIZE_PATTERN = "0.00";
  public String POSTFIX = "";

  public DefaultSizeTableCellRenderer() {
    super();
  }

  public DefaultSizeTableCellRenderer(String SIZE_PATTERN, String POSTFIX) {
    this.SIZE_PATTERN = SIZE_PATTERN;
    this.POSTFIX = POSTFIX;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected, boolean hasFocus,
                                                 int row, int column) {

    Long size = (Long) value;

    // A null cell skips formatting and gets the parent's rendering unchanged.
    if (size == null) {
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    } else {

      String resultSize;

      // Units step by powers of 1024. For example, 1536 is below 1048576, so it becomes 1536 /
      // 1024 = 1.5, printed as "1.50 Kb" with the default pattern. Anything from 1073741824 up is
      // shown in Gb.
      if (size < 1024) {
        resultSize = size + " B" + POSTFIX;
      } else {
        if (size >= 1024 && size < 1048576) {

          float floatSize = size / 1024f;

          NumberFormat formatter = new DecimalFormat(SIZE_PATTERN);

          resultSize = formatter.format(floatSize) + " Kb" + POSTFIX;

        } else {
          if (size >= 1048576 && size < 1073741824) {
            float floatSize = size / 1048576f;

            NumberFormat formatter = new DecimalFormat(SIZE_PATTERN);

            resultSize = formatter.format(floatSize) + " Mb" + POSTFIX;
          } else {
            float floatSize = size / 1073741824f;

            NumberFormat formatter = new DecimalFormat(SIZE_PATTERN);

            resultSize = formatter.format(floatSize) + " Gb" + POSTFIX;
          }
        }
      }


      DefaultTableCellRenderer tableCellRendererComponent = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, resultSize, isSelected, hasFocus, row, column);
      JPanel comp = new JPanel(new MigLayout("insets 0"));
      tableCellRendererComponent.getBorder();
      tableCellRendererComponent.setHorizontalAlignment(SwingConstants.RIGHT);
      // The wrapper panel copies the label's background so the right gap keeps the row colour.
      comp.setBackground(tableCellRendererComponent.getBackground());
      comp.add(tableCellRendererComponent, "gapright 10px, grow, w :max:, h :max:");
      return comp;
    }
  }
}
