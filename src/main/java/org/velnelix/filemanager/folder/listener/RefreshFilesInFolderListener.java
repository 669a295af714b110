/*
 * Forwards a button action to the shared helper, which reloads the file list of the selected
 * folder.
 */
package org.velnelix.filemanager.folder.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.velnelix.filemanager.helpers.RefreshFilesListHelper;

/**
 * Обновляет список файлов в выбранной папке
 *
 */

public class RefreshFilesInFolderListener implements ActionListener {
    private RefreshFilesListHelper refreshFilesListHelper;

    public RefreshFilesInFolderListener(RefreshFilesListHelper refreshFilesListHelper) {
        this.refreshFilesListHelper = refreshFilesListHelper;
    }

    public void actionPerformed(ActionEvent e) {
        refreshFilesListHelper.refreshFilesForSelectedFolder();
    }
}
