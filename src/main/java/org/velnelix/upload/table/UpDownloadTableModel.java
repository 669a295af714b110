/*
 * A table model whose rows come from its own list of UpDownloadEntity objects instead of from the
 * DefaultTableModel data vector. getValueAt maps each column constant to one entity getter, and
 * addRow and removeRow change that list and then fire the matching Swing events. A registered list
 * of buttons is enabled when the first row appears. Each instance registers with the UserContext
 * singleton, so a locale change makes it fire a full data change and the table redraws with the
 * new language.
 */
package org.velnelix.upload.table;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.table.DefaultTableModel;

import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;

public class UpDownloadTableModel extends DefaultTableModel {

    /**
     * The constants are column indices. They must match the caption order in getColumnNamesArray:
     * name 0, size 1, date 2, destination 3, speed 4, time 5, status 6, progress 7.
     */
    public static final int DATE_COLUMN = 2;
    public static final int NAME_COLUMN = 0;
    public static final int DESTINATION_COLUMN = 3;
    public static final int SIZE_COLUMN = 1;
    public static final int SPEED_COLUMN = 4;
    public static final int TIME_COLUMN = 5;
    public static final int STATUS_COLUMN = 6;
    public static final int PROGRESS_BAR_COLUMN = 7;

    /**
     * New rows are added at the head, so row 0 is always the entity added most recently.
     */
    private LinkedList<UpDownloadEntity> entityList = new LinkedList<UpDownloadEntity>();
    private final static int COLUMNS_CNT = 8;
    private UpDownloadTableModel allTransfersTableModel;
    private UpDownloadTable table;
    /**
     * These buttons are switched on once the list goes from empty to one entry; nothing in this
     * class switches them off again.
     */
    private List<JButton> enablableWhenRecordsExistButtons;

    public UpDownloadTableModel(UpDownloadTableModel allTransfersTableModel) {
        // The superclass gets the captions and zero rows, so its own data vector stays empty, and
        // every override below reads entityList instead.
        super(getColumnNamesArray(), 0);
        this.allTransfersTableModel = allTransfersTableModel;
        UserContext.getInstance().addLocalizedTableModel(this);
    }


    /**
     * A new array is built on each call, so the captions always reflect whatever locale
     * I18NMessages is using at that moment.
     */
    public static String[] getColumnNamesArray() {
        return new String[]{I18NMessages.get("NAME_CAPTION"), I18NMessages.get("SIZE_CAPTION"),
                I18NMessages.get("DATE"),I18NMessages.get("DESTINATION_CAPTION"),I18NMessages.get("SPEED_CAPTION")
        ,I18NMessages.get("TIME_CAPTION"), I18NMessages.get("STATUS_CAPTION"), I18NMessages.get("PROGRESS_CAPTION")};
    }

    public UpDownloadTableModel() {
        super(getColumnNamesArray(), 0);
        UserContext.getInstance().addLocalizedTableModel(this);
    }

    public UpDownloadTable getTable() {
        return table;
    }

    public void setTable(UpDownloadTable table) {
        this.table = table;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An index past the end gives null instead of throwing; a renderer can ask for a row
        // during the gap between a removal and the repaint.
        if(rowIndex >= entityList.size()){
            return null;
        }
        switch (columnIndex){
            case NAME_COLUMN:{
                return entityList.get(rowIndex).getName();
            }
            case SIZE_COLUMN:{
                return entityList.get(rowIndex).getSize();
            }
            case DATE_COLUMN:{
                return entityList.get(rowIndex).getDate();
            }
            case DESTINATION_COLUMN:{
                return entityList.get(rowIndex).getDestination();
            }
            case SPEED_COLUMN:{
                return entityList.get(rowIndex).getSpeed();
            }
            case TIME_COLUMN:{
                return entityList.get(rowIndex).getTime();
            }
            case STATUS_COLUMN:{
                return entityList.get(rowIndex).getStatus();
            }
            case PROGRESS_BAR_COLUMN:{
                // A missing progress bar becomes an empty string, which ProgressTableCellRenderer
                // treats as "draw a plain cell".
                if(entityList.get(rowIndex).getProgressBar() == null){
                    return "";
                }
                return entityList.get(rowIndex).getProgressBar();
            }
        }
        return null;
    }

    public void addRow(UpDownloadEntity upDownloadEntity){
        entityList.addFirst(upDownloadEntity);
        // new entries go to the top of the list
        fireTableRowsInserted(0, 0);
        // The size check makes the buttons enable only when this add took the list from zero to
        // one row; later adds skip the loop.
        if(entityList.size() == 1 && enablableWhenRecordsExistButtons != null){
            for(JButton btn : enablableWhenRecordsExistButtons){
                btn.setEnabled(true);
            }
        }
    }

    /**
     * Fires an update for rows 0 through the last row so that changing values such as speed and
     * time are repainted in place; if the list is empty the range is 0 to -1.
     */
    public void fireAllRowsUpdated(){
        super.fireTableRowsUpdated(0,getRowCount()-1);
    }

    public void fireTableDataChanged() {
        super.fireTableDataChanged();
    }

    public List<UpDownloadEntity> getFileEntities() {
        return entityList;
    }

    @Override
    public int getRowCount() {
        // The DefaultTableModel constructor can call this override before field initialisers run,
        // while entityList is still null, so this check returns 0 in that case.
        return entityList == null ? 0 : entityList.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS_CNT;
    }

    /**
     * This throws IndexOutOfBoundsException for a row outside the list. A view row must be turned
     * into a model row first if the table is sorted.
     */
    public UpDownloadEntity getEntityByRow(int selectedRow) {
        return entityList.get(selectedRow);
    }

    /**
     * This overrides DefaultTableModel.removeRow and works on entityList only, leaving the
     * superclass data vector untouched.
     */
    public void removeRow(int row){
        entityList.remove(row);
        fireTableRowsDeleted(row,row);
    }

    public void setEnablableWhenRecordsExistButtons(List<JButton> enablableWhenRecordsExistButtons) {
        this.enablableWhenRecordsExistButtons = enablableWhenRecordsExistButtons;
    }
}
