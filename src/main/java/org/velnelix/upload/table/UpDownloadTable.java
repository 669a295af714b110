/*
 * A Swing table for transfer lists that puts a cell renderer and width on each column of an
 * UpDownloadTableModel, keyed by that model's column constants. The table registers itself with
 * the UserContext singleton as a LocalizedTable. When the locale changes, UserContext calls
 * refreshHeaders, which reloads the header captions from UpDownloadTableModel.getColumnNamesArray
 * by position.
 */
package org.velnelix.upload.table;

import javax.swing.table.TableModel;

import org.velnelix.commons.ui.table.renderer.DefaultSizeTableCellRenderer;
import org.velnelix.ui.localization.LocalizedTable;
import org.velnelix.ui.table.DefaultTable;
import org.velnelix.ui.table.UpDownloadDefaultRenderer;
import org.velnelix.upload.table.renderers.DateTableCellRenderer;
import org.velnelix.upload.table.renderers.ProgressTableCellRenderer;
import org.velnelix.upload.table.renderers.SpeedTableCellRenderer;
import org.velnelix.upload.table.renderers.TimeTableCellRenderer;
import org.velnelix.usercontext.UserContext;

public class UpDownloadTable extends DefaultTable implements LocalizedTable{

    /**
     * The model must already have all eight columns when the super call returns, because init
     * looks columns up by index and getColumn throws for an index that is not there.
     */
    public UpDownloadTable(TableModel dm) {
        super(dm);
        // Registration happens before init and is never undone, so the UserContext keeps every
        // table built this way reachable.
        UserContext.getInstance().addLocalizedTable(this);
        init();
    }

    private void init() {
        // The renderers in init assume the value types the model returns for each column: a Long
        // of milliseconds for time, a component or an empty string for progress.
        getColumnModel().getColumn(UpDownloadTableModel.DATE_COLUMN).setCellRenderer(new DateTableCellRenderer());
        getColumnModel().getColumn(UpDownloadTableModel.SIZE_COLUMN).setCellRenderer(new DefaultSizeTableCellRenderer());
        getColumnModel().getColumn(UpDownloadTableModel.SPEED_COLUMN).setCellRenderer(new SpeedTableCellRenderer());
        getColumnModel().getColumn(UpDownloadTableModel.TIME_COLUMN).setCellRenderer(new TimeTableCellRenderer());
        getColumnModel().getColumn(UpDownloadTableModel.PROGRESS_BAR_COLUMN).setCellRenderer(new ProgressTableCellRenderer());
        getColumnModel().getColumn(UpDownloadTableModel.NAME_COLUMN).setCellRenderer(new UpDownloadDefaultRenderer());
        getColumnModel().getColumn(UpDownloadTableModel.DESTINATION_COLUMN).setCellRenderer(new UpDownloadDefaultRenderer());
        getColumnModel().getColumn(UpDownloadTableModel.STATUS_COLUMN).setCellRenderer(new UpDownloadDefaultRenderer());

        // These are only preferred widths; columns without a call here start at JTable's default
        // width.
        getColumnModel().getColumn(UpDownloadTableModel.PROGRESS_BAR_COLUMN).setPreferredWidth(122);
        getColumnModel().getColumn(UpDownloadTableModel.TIME_COLUMN).setPreferredWidth(52);
        getColumnModel().getColumn(UpDownloadTableModel.TIME_COLUMN).setPreferredWidth(52);
        getColumnModel().getColumn(UpDownloadTableModel.DESTINATION_COLUMN).setPreferredWidth(128);


    }

    /**
     * This throws ClassCastException if the table was given a model that is not an
     * UpDownloadTableModel.
     */
    public UpDownloadTableModel getFileModel(){
        return (UpDownloadTableModel) getModel();
    }

    /**
     * Header i takes caption i, so the caption order must follow the column constants (index 0 is
     * the name, index 7 is progress).
     */
    public void refreshHeaders(){
        String[] columnNamesArr = UpDownloadTableModel.getColumnNamesArray();
        for(int i = 0; i < columnNamesArr.length; i++){
            getTableHeader().getColumnModel().getColumn(i).setHeaderValue(columnNamesArr[i]);
        }
    }
}
