/*
 * Coordinates the folders panel and the files list. It fetches the files of the selected folder,
 * updates that folder's file count and passes the list to the files panel. Both panels must be
 * set, by the constructor or the setters, before any refresh method is called. Fetching and count
 * updates run on the calling thread; populating the table is posted to the Swing event thread.
 */
package org.velnelix.filemanager.helpers;

import java.util.List;

import javax.swing.SwingUtilities;

import org.velnelix.entities.FileEntity;
import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.panels.FilesListPanel;
import org.velnelix.filemanager.service.FolderProxyService;
import org.velnelix.services.commons.FileProxyService;

public class RefreshFilesListHelper {
    private FoldersPanel foldersPanel;
    private FilesListPanel filesPanel;

    public RefreshFilesListHelper() {
    }

    public RefreshFilesListHelper(FilesListPanel filesPanel, FoldersPanel foldersPanel) {
        this.filesPanel = filesPanel;
        this.foldersPanel = foldersPanel;
    }

    public void setFoldersPanel(FoldersPanel foldersPanel) {
        this.foldersPanel = foldersPanel;
    }

    public void setFilesPanel(FilesListPanel filesPanel) {
        this.filesPanel = filesPanel;
    }

    public void selectUnsortedFolder() {
        foldersPanel.setUnsortedFolderSelected();
    }

    public void refreshFilesForSelectedFolder() {
        // Performs the same refresh without selecting a row afterwards.
        refreshFilesForSelectedFolder(null);
    }

    public void refreshFilesForSelectedFolder(final Integer selectFileAfterRefresh) {
        final String selectedFolderId = foldersPanel.getSelectedFolderId();
        FolderEntity selectedFolderEntity = foldersPanel.getSelectedFolderEntity();
        final List<FileEntity> filesList = FileProxyService.getInstance().getFilesList(selectedFolderId);
        if (selectedFolderEntity != null) {
            // If the list size is anything other than 50, that size becomes the count. At exactly
            // 50, a separate count request goes to FolderProxyService. For example, 12 files sets
            // the count to "12", while 50 files asks the service.
            if (filesList.size() != 50) {
                selectedFolderEntity.setFilesCnt(String.valueOf(filesList.size()));
            } else {
                FolderProxyService folderProxyService = new FolderProxyService();
                int filesInFolder = folderProxyService.getFilesInFolder(selectedFolderId);
                selectedFolderEntity.setFilesCnt(filesInFolder + "");
            }
        }
        foldersPanel.repaint();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The count is read inside the Runnable, after the update above has been applied
                // to the selected entity.
                filesPanel.populateFilesList(filesList, foldersPanel.getSelectedFolderFilesCnt());
                // The row index is applied after repopulating, so it refers to the new list's
                // rows.
                if (selectFileAfterRefresh != null) {
                    filesPanel.selectRow(selectFileAfterRefresh);
                }
            }
        });
    }

    public FoldersPanel getFoldersPanel() {
        return foldersPanel;
    }


    /**
     * Sets a folder's count without fetching anything. An unknown id leaves all counts unchanged
     * but still triggers a repaint.
     */
    public void refreshFilesCntForFolder(String selectedFolderId, int filesCnt) {
        FolderEntity folderEntity = foldersPanel.getFolderById(selectedFolderId);
        if (folderEntity != null) {
            folderEntity.setFilesCnt(filesCnt + "");
        }
        foldersPanel.repaint();
    }

    public void refreshIfFolderSelected(String folderId) {
        // folderId must be non-null. If no folder is selected, the call simply does not match and
        // nothing is refreshed.
        if (folderId.equals(foldersPanel.getSelectedFolderId())) {
            refreshFilesForSelectedFolder();
        }
    }
}
