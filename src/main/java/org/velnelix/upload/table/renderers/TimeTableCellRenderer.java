/*
 * Turns a remaining-time value in milliseconds into a short text such as "1h 2m 3s" and hands that
 * text to the default renderer. The output has units up to weeks, and any unit that is zero is
 * left out.
 */
package org.velnelix.upload.table.renderers;

import java.awt.Component;

import javax.swing.JTable;

import org.velnelix.ui.table.UpDownloadDefaultRenderer;

public class TimeTableCellRenderer extends UpDownloadDefaultRenderer {

    public TimeTableCellRenderer() {

    }


    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value, such as the one the model returns for a row past its end, renders an empty
        // default cell.
        if(value == null){
            return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        }
        String format = "";
        // The value must be a Long; any other type throws ClassCastException.
        Long timeRemaining = (Long)value;
        // Each unit is the total divided by that unit's milliseconds, modulo the next larger unit.
        // For example, 3,723,000 ms gives 3 seconds, 62 % 60 = 2 minutes, and 1 hour, shown as "1h
        // 2m 3s".
        int sec = (int)(timeRemaining / 1000 % 60);
        int min = (int)( timeRemaining / (60 * 1000) % 60);
        int hours = (int)( timeRemaining / (60* 60 * 1000) % 24);
        int days = (int)( timeRemaining / (24 * 60* 60 * 1000) % 7);
        // Weeks take no modulo, so large values keep growing in this unit. 604,800,000 ms per week
        // still fits in an int, so the divisor does not overflow.
        int weeks = (int)( timeRemaining / (7 * 24 * 60* 60 * 1000));

        // Zero units are skipped, so 60,000 ms shows as "1m " with a trailing space, and anything
        // under 1,000 ms shows as an empty string.
        if(sec != 0){
            format = sec +"s";
        }

        if(min != 0){
            format = min + "m "+ format;
        }

        if(hours != 0){
            format = hours + "h "+ format;
        }

        if(days != 0){
            format = days + "d "+ format;
        }

        if(weeks != 0){
            format = weeks + "w "+ format;
        }

        return super.getTableCellRendererComponent(table, format, isSelected, hasFocus, row, column);
    }

}
