/*
 * Reloads the user's folder list from the folder service and rebuilds the folders panel with it,
 * passing along which entry should be selected afterwards.
 */
package org.velnelix.filemanager.folder.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.panels.FileManagerMainPanel;
import org.velnelix.filemanager.service.FolderProxyService;

/**
 * Будет синхронизировать дерево папок с сервером
 *
 */

public class SynchronizeAllListener implements ActionListener {
    private FileManagerMainPanel fileManagerMainPanel;

    public SynchronizeAllListener(FileManagerMainPanel fileManagerMainPanel) {
        this.fileManagerMainPanel = fileManagerMainPanel;
    }

    public void actionPerformed(ActionEvent e) {
        FoldersPanel foldersPanel = fileManagerMainPanel.getFoldersPanel();
        List<FolderEntity> userFoldersList = FolderProxyService.getInstance().getUserFoldersList();
        int selectedFolderNum;
        // When the all-files entry is selected, the value -2 is passed instead of a row index;
        // otherwise the currently selected folder's number is kept.
        if (foldersPanel.isAllFilesSelected()) {
            // -2 означает "Все файлы"
            selectedFolderNum = -2;
        } else {
            selectedFolderNum = foldersPanel.getSelectedFolderNum();
        }
        foldersPanel.refreshFoldersList(userFoldersList, selectedFolderNum);
    }
}
