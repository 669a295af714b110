/*
 * Turns a Date cell value into text, then hands it to the shared striped cell renderer, so dates
 * look like every other cell of the tables.
 */
package org.velnelix.filemanager.filetable.rederers;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;

import org.velnelix.commons.ui.table.renderer.FileManagerDefaultCellRenderer;

/**
 * Shows a Date cell as day and time; an empty cell for null.
 */
@SuppressWarnings("serial")
public class FileManagerDateCellTableRenderer extends FileManagerDefaultCellRenderer {
    /**
     * Year-month-day, then 24-hour time to the minute; seconds are dropped.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Any non-null value must be a Date, or the cast throws ClassCastException.
        String text = value == null ? "" : dateFormat.format((Date) value);
        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }
}
