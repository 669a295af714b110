/*
 * Renders a table cell that holds either plain text or a file progress component. The progress
 * component is shown only when it reports that progress should be displayed; otherwise the cell is
 * an empty default cell.
 */
package org.velnelix.filemanager.filetable.rederers;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.velnelix.commons.ui.table.renderer.FileManagerDefaultCellRenderer;
import org.velnelix.filemanager.filetable.progressbar.FileProgressCell;

/**
 * Рендерер ячейки с прогрессом файла
 */
public class FileManagerProgressCellTableRenderer extends FileManagerDefaultCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean    isSelected, boolean    hasFocus, int row, int column) {
        // The default component is built with empty text, so a null or String value renders as a
        // blank cell that still reflects selection and focus.
        Component tableCellRendererComponent = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        // Any non-null, non-String value must be a FileProgressCell that is also a JComponent, or
        // the casts throw ClassCastException. It takes the default cell's background and border so
        // it matches selected and unselected rows.
        if (value != null && !(value instanceof String) && ((FileProgressCell) value).isNeedToDisplayProgress()) {
            ((JComponent) value).setBackground(tableCellRendererComponent.getBackground());
            ((JComponent) value).setBorder(((JComponent) tableCellRendererComponent).getBorder());
            return (Component) value;
        } else {
            return tableCellRendererComponent;
        }
    }
}
