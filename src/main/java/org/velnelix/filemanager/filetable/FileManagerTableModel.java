/*
 * A table model for one folder's file list that mixes uploads still in progress with files paged
 * in from the server. Uploads are kept per folder id in a concurrent map and are also placed at
 * the front of fileEntities, the list that getValueAt reads; setFileEntities rebuilds that list
 * with the selected folder's in-progress entries first and the server's first batch after. The row
 * count is the folder's file total plus the in-progress count, so getValueAt fetches further
 * 50-file pages from FileProxyService when asked for a row beyond what is loaded, searching
 * instead when the search field has text.
 */
package org.velnelix.filemanager.filetable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.velnelix.entities.FileEntity;
import org.velnelix.filemanager.filetable.progressbar.FileProgress;
import org.velnelix.filemanager.filetable.progressbar.FileProgressCell;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.services.commons.FileProxyService;
import org.velnelix.usercontext.UserContext;

public class FileManagerTableModel extends DefaultTableModel {
    /**
     * The column indices below match the order of getColumnNamesArr, and COLUMNS_CNT is their
     * count.
     */
    public static final int COLUMNS_CNT = 6;
    public static final int NAME_COLUMN_INDEX = 0;
    public static final int SIZE_COLUMN_INDEX = 1;
    public static final int DOWNLOAD_NUM_COLUMN_INDEX = 2;
    public static final int STATUS_COLUMN_INDEX = 3;
    public static final int CREATED_COLUMN_INDEX = 4;
    public static final int WILL_BE_DELETED_COLUMN_INDEX = 5;
    private LinkedList<FileEntity> fileEntities = new LinkedList<FileEntity>();
    private RefreshFilesListHelper refreshFilesListHelper;
    /**
     * Keyed by folder id; the map is a ConcurrentHashMap and each list a synchronizedList, so
     * single reads and updates on them may come from different threads.
     */
    private Map<String, List<FileEntity>> inProgressFileEntitiesMap = new ConcurrentHashMap<String, List<FileEntity>>();
    
    private Map<String, FileEntity> uploadedButNotUpdatedFileEntitiesMap = new HashMap<String, FileEntity>();
    /**
     * Number of server files appended to fileEntities so far; getValueAt derives the next page
     * number from it.
     */
    private int filesCntFromServerLoaded;
    private int filesInFolder;
    
    private JTextField searchTextField;

    public FileManagerTableModel(RefreshFilesListHelper refreshFilesListHelper) {
        // getColumnNamesArr is static because it is evaluated before this object exists, as the
        // argument to the superclass constructor.
        super(getColumnNamesArr(), 0);
        fileEntities = new LinkedList<FileEntity>();
        this.refreshFilesListHelper = refreshFilesListHelper;
        UserContext.getInstance().addLocalizedTableModel(this);
    }

    public static String[] getColumnNamesArr() {
        return new String[]{
                I18NMessages.get("NAME_CAPTION"),
                I18NMessages.get("SIZE_CAPTION"),
                I18NMessages.get("DOWNLOADS_CAPTION"),
                I18NMessages.get("STATUS_CAPTION"),
                I18NMessages.get("CREATED_CAPTION"),
                I18NMessages.get("WILL_BE_DELETED_CAPTION")
        };
    }
    
    private void setFilesCntFromServerLoaded(int cnt) {
    	filesCntFromServerLoaded = cnt;
    }
    
    public void setSearchTextField(JTextField searchTextField) {
		this.searchTextField = searchTextField;
	}

    public void setFilesInFolder(int filesInFolder) {
		this.filesInFolder = filesInFolder;
	}

	/**
     * @param incomingFileEntities file entity list
     */
    public void setFileEntities(List<FileEntity> incomingFileEntities) {
        // The list is cleared and refilled in place, so references returned earlier by
        // getFileEntities see the new contents. When incoming is null the loaded count keeps its
        // previous value.
        fileEntities.clear();
        if (incomingFileEntities != null) {
        	setFilesCntFromServerLoaded(incomingFileEntities.size());
        }
        // In-progress uploads of the currently selected folder go first so they stay at the top,
        // ahead of the server's entries.
        List<FileEntity> fileEntityList = inProgressFileEntitiesMap.get(refreshFilesListHelper.getFoldersPanel().getSelectedFolderId());
        if (fileEntityList != null) {
            fileEntities.addAll(fileEntityList);
        }
        if (incomingFileEntities != null) {
            fileEntities.addAll(incomingFileEntities);
        }
    }

    public List<FileEntity> getFileEntities() {
        return fileEntities;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRowCount() {
        // filesInFolder comes from setFilesInFolder, not from the list size, so the table can show
        // rows not loaded yet. Example: 120 files in the folder and 2 uploads running give 122
        // rows.
        return filesInFolder + getInProgressFilesCnt();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnCount() {
        return COLUMNS_CNT;
    }

    /**
     * {@inheritDoc}
     */
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case NAME_COLUMN_INDEX: return String.class;
            case SIZE_COLUMN_INDEX: return Long.class;
            case DOWNLOAD_NUM_COLUMN_INDEX: return Integer.class;
            // Object because getValueAt returns either an empty string or the progress cell for
            // this column.
            case STATUS_COLUMN_INDEX: return Object.class;
            case CREATED_COLUMN_INDEX: return Date.class;
            case WILL_BE_DELETED_COLUMN_INDEX: return Date.class;
        }
        return super.getColumnClass(columnIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rows past the loaded entities are fetched page by page (50 files per page)
		// Every page not loaded yet is fetched in order and appended, up to the row's page.
		// Example: with 50 files loaded, row 120 fetches page 1, then page 2. When fileEntities is
		// empty, nothing is fetched.
    	for (int page = filesCntFromServerLoaded / 50; rowIndex >= fileEntities.size() && fileEntities.size() > 0 && page <= rowIndex / 50; page++) {
			List<FileEntity> filesList = null;
			// A non-blank search field switches paging to search results for the selected folder.
			if (searchTextField != null && searchTextField.getText() != null && !searchTextField.getText().trim().isEmpty()) {
				filesList = FileProxyService.getInstance().searchFiles(refreshFilesListHelper.getFoldersPanel().getSelectedFolderId(), searchTextField.getText(), page);
			} else {
				filesList = FileProxyService.getInstance().getFilesList(refreshFilesListHelper.getFoldersPanel().getSelectedFolderId(), page);
			}
			fileEntities.addAll(filesList);
			filesCntFromServerLoaded += filesList.size();
    	} 
        switch (columnIndex) {
            case NAME_COLUMN_INDEX: return fileEntities.get(rowIndex).getName();
            case SIZE_COLUMN_INDEX: return fileEntities.get(rowIndex).getSize();
            case DOWNLOAD_NUM_COLUMN_INDEX: return fileEntities.get(rowIndex).getDownloadNum();
            // Shows the progress cell only while it reports isNeedToDisplayProgress; rows with no
            // progress cell or a finished one render as an empty string.
            case STATUS_COLUMN_INDEX: {
                if (fileEntities.get(rowIndex).getProgressBar() == null) return "";
                if (fileEntities.get(rowIndex).getProgressBar().isNeedToDisplayProgress()) {
                    return fileEntities.get(rowIndex).getProgressBar();
                } else {
                    return "";
                }
            }
            case CREATED_COLUMN_INDEX: return fileEntities.get(rowIndex).getCreated();
            case WILL_BE_DELETED_COLUMN_INDEX: return fileEntities.get(rowIndex).getWillBeDeleted();
        }
        return null;
    }

    public FileProgress addRowForUpload (File file, String folderId) {
        
        FileEntity fileEntity = new FileEntity();
        
        fileEntity.setName(file.getName());
        FileProgressCell uploadProgressCell = new FileProgressCell();
        uploadProgressCell.setFileEntity(fileEntity);
        fileEntity.setProgressBar(uploadProgressCell);
        fileEntity.setNeedToDisplayProgressBar(true);
        fileEntity.setSize(file.length());
        fileEntity.setCreated(new Date());
        fileEntity.setActualFile(file);

        // Added at index 0, matching the single-row insert event at row 0 fired below; the
        // in-progress map is keyed by the currently selected folder, while folderId goes only to
        // FileProgress.
        fileEntities.addFirst(fileEntity);
        if (inProgressFileEntitiesMap.get(refreshFilesListHelper.getFoldersPanel().getSelectedFolderId()) == null) {
            List<FileEntity> fileEntityList = Collections.synchronizedList(new ArrayList<FileEntity>());
            fileEntityList.add(fileEntity);
            inProgressFileEntitiesMap.put(refreshFilesListHelper.getFoldersPanel().getSelectedFolderId(), fileEntityList);
        } else {
            inProgressFileEntitiesMap.get(refreshFilesListHelper.getFoldersPanel().getSelectedFolderId()).add(fileEntity);
        }

        fireTableRowsInserted(0, 0);
        // The progress tracker gets this model and the helper, and its cell is the same object
        // stored in the entity, so updates to it show in the status column.
        FileProgress fileProgress = new FileProgress(fileEntity, this, folderId, refreshFilesListHelper);
        fileProgress.setFileProgressCell(uploadProgressCell);
        return fileProgress;
    }

    public int getInProgressFilesCnt() {
        // getRowCount is also called from the DefaultTableModel constructor, before this class's
        // fields are assigned. These null checks make that call return 0, as does no folder selected.
        if (inProgressFileEntitiesMap == null || refreshFilesListHelper == null || refreshFilesListHelper.getFoldersPanel() == null ||
                refreshFilesListHelper.getFoldersPanel().getSelectedFolderId() == null ||
                inProgressFileEntitiesMap.get(refreshFilesListHelper.getFoldersPanel().getSelectedFolderId()) == null) {
            return 0;
        }
        return inProgressFileEntitiesMap.get(refreshFilesListHelper.getFoldersPanel().getSelectedFolderId()).size();
    }

    public void removeInProgressFileEntity(String fileName, String folderId) {
        List<FileEntity> fileEntityList = inProgressFileEntitiesMap.get(folderId);
        if (fileEntityList == null) {
            return;
        }
        // Walks from the end so removing an entry doesn't shift the indices still to be checked;
        // entries whose name matches are removed, and an unknown folder id does nothing.
        for (int i = fileEntityList.size() - 1; i > -1; i--) {
            FileEntity fileEntity = fileEntityList.get(i);
            if (fileName.equals(fileEntity.getName())) {
                fileEntityList.remove(fileEntity);
            }
        }
    }

    @Override
    public void fireTableDataChanged() {
        super.fireTableDataChanged();
    }

    public void fireAllRowsUpdated() {
        // Returns early on an empty table because the update range 0 to -1 would be invalid;
        // otherwise notifies listeners that every row, uploads included, may have changed.
        if (getRowCount() == 0) return;
        super.fireTableRowsUpdated(0, getRowCount() - 1);
    }
}
