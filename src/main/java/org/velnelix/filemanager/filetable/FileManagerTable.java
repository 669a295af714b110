/*
 * A Swing table for a folder's files that must be backed by a FileManagerTableModel: it installs
 * per-column renderers, a width for the deletion-date column and a right-click menu, and it hands
 * new uploads to the model as in-progress rows. The constructor registers the table with the user
 * context and in the static BusyFiles field, then runs init, which sets the width, the renderers
 * and the popup listener in that order. Row checks translate view indices to model indices, since
 * the view order can differ from the model's.
 */
package org.velnelix.filemanager.filetable;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import org.velnelix.commons.ui.table.renderer.DefaultSizeTableCellRenderer;
import org.velnelix.commons.ui.table.renderer.FileManagerDefaultCellRenderer;
import org.velnelix.download.panels.DownloadMainPanel;
import org.velnelix.entities.FileEntity;
import org.velnelix.filemanager.filetable.popupmenu.FiletablePopupMenu;
import org.velnelix.filemanager.filetable.popupmenu.listeners.DownloadFilesActionListener;
import org.velnelix.filemanager.filetable.progressbar.FileProgress;
import org.velnelix.filemanager.filetable.rederers.FileManagerDateCellTableRenderer;
import org.velnelix.filemanager.filetable.rederers.FileManagerProgressCellTableRenderer;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.progressbar.BusyFiles;
import org.velnelix.table.PasswordableTable;
import org.velnelix.ui.UiHelper;
import org.velnelix.ui.localization.LocalizedTable;
import org.velnelix.ui.table.DefaultTable;
import org.velnelix.usercontext.UserContext;

public class FileManagerTable extends DefaultTable implements PasswordableTable, LocalizedTable {
    private DownloadMainPanel downloadMainPanel;

    private RefreshFilesListHelper refreshFilesListHelper;
    
    /**
     * Loaded once when the class is initialised and shared by every instance.
     */
    public final static Image TIMER_IMG = UiHelper.getImg("images/timer/timer.gif");


    public FileManagerTable(TableModel dm, DownloadMainPanel downloadMainPanel, RefreshFilesListHelper refreshFilesListHelper) {
        super(dm);
        UserContext.getInstance().addLocalizedTable(this);
        this.downloadMainPanel = downloadMainPanel;
        this.refreshFilesListHelper = refreshFilesListHelper;
        // A static field, so it refers to whichever table was constructed last.
        BusyFiles.fileManagerTable = this;
        init();
    }

    public FileManagerTableModel getFileModel() {
        // The constructor accepts any TableModel, but this cast throws ClassCastException unless
        // it is a FileManagerTableModel; init's column indices depend on that model too.
        return (FileManagerTableModel) getModel();
    }

    private void initWidth() {
        getColumnModel().getColumn(FileManagerTableModel.WILL_BE_DELETED_COLUMN_INDEX).setPreferredWidth(115);
    }

    private void init() {
        initWidth();

        getColumnModel().getColumn(FileManagerTableModel.NAME_COLUMN_INDEX).setCellRenderer(new FileManagerDefaultCellRenderer());
        getColumnModel().getColumn(FileManagerTableModel.DOWNLOAD_NUM_COLUMN_INDEX).setCellRenderer(new FileManagerDefaultCellRenderer());
        getColumnModel().getColumn(FileManagerTableModel.SIZE_COLUMN_INDEX).setCellRenderer(new DefaultSizeTableCellRenderer());
        getColumnModel().getColumn(FileManagerTableModel.STATUS_COLUMN_INDEX).setCellRenderer(new FileManagerProgressCellTableRenderer());
        getColumnModel().getColumn(FileManagerTableModel.CREATED_COLUMN_INDEX).setCellRenderer(new FileManagerDateCellTableRenderer());
        getColumnModel().getColumn(FileManagerTableModel.WILL_BE_DELETED_COLUMN_INDEX).setCellRenderer(new FileManagerDateCellTableRenderer());
        final FiletablePopupMenu popupMenu = new FiletablePopupMenu(this, refreshFilesListHelper);
        popupMenu.addDownloadFileMenuItemListener(DownloadFilesActionListener.getInstance(this, downloadMainPanel));
        // Listens on both press and release because Swing platforms differ in which of the two
        // events reports isPopupTrigger; the row under the pointer is selected before the menu
        // shows, so the clicked row is the selection when the menu opens.
        class PopupTableListener extends MouseAdapter {
            /**
             * {@inheritDoc}
             */
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            /**
             * @param e mouseevent
             */
            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    selectNearestRow(e);
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            /**
             * @param e mouseevent
             */
            private void selectNearestRow(MouseEvent e) {
                // get the coordinates of the mouse click
                Point p = e.getPoint();

                // get the row index that contains that coordinate
                int rowNumber = rowAtPoint(p);

                // Get the ListSelectionModel of the JTable
                ListSelectionModel model = getSelectionModel();

                // set the selected interval of rows. Using the "rowNumber"
                // variable for the beginning and end selects only that one row.
                model.setSelectionInterval(rowNumber, rowNumber);
            }
        }
        addMouseListener(new PopupTableListener());
    }

    public FileProgress addRow(File file, String folderId) {
    	// Delegates to the model, which puts the file's row at the top and returns the progress
    	// tracker tied to that row's status cell.
    	return getFileModel().addRowForUpload(file, folderId);
    }

	public boolean isRowWithPassword(int rowNumber) {
		// rowNumber is a view index; converting it keeps the check right when the view is sorted
		// or filtered. A row counts as password-protected only when the password is neither null
		// nor empty.
		int elNumber = convertRowIndexToModel(rowNumber);
		
		if (getFileModel().getFileEntities().get(elNumber).getPassword() != null && 
				!getFileModel().getFileEntities().get(elNumber).getPassword().isEmpty()) {
			return true;
		}
		return false;
	}

	public void refreshHeaders() {
	    // Reads the captions again from I18NMessages on each call, so headers follow the current
	    // messages; the loop covers all six names and expects the column model to have at least
	    // that many columns.
	    String[] columnNamesArr = getFileModel().getColumnNamesArr();
	    for ( int i = 0; i < columnNamesArr.length ; i++ ) {
	    	getTableHeader().getColumnModel().getColumn(i).setHeaderValue(columnNamesArr[i]);
	    }
	}
}
