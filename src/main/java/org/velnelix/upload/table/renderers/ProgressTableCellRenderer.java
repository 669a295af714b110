/*
 * Renders the progress column by returning the progress component stored in the model as the cell
 * itself. That component first takes the border and background the default renderer would use for
 * this cell. When no component exists, a blank default cell is drawn instead.
 */
package org.velnelix.upload.table.renderers;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.velnelix.ui.table.UpDownloadDefaultRenderer;

public class ProgressTableCellRenderer extends UpDownloadDefaultRenderer {

    public ProgressTableCellRenderer() {
    }


    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // The default renderer is run with an empty string only to work out the selection and
        // focus look for this cell; its text is never shown.
        Component tableCellRendererComponent = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

        // The model gives "" when an entity has no progress bar, so both null and strings fall
        // back to the blank default cell.
        if(value == null || value instanceof String){
            return tableCellRendererComponent;
        }

        ((JComponent)value).setBorder(((JComponent)tableCellRendererComponent).getBorder());
        ((JComponent)value).setBackground(((JComponent)tableCellRendererComponent).getBackground());

        // The shared component is drawn as the cell. Copying border and background first makes a
        // selected row's highlight carry across the progress column.
        return ((JComponent)value);
    }

}
