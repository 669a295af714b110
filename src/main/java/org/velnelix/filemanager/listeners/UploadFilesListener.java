/*
 * Handles the upload action. It opens a multi-select file chooser that starts in the last
 * directory used. For each accepted file, it adds a progress row to the files list and an entry to
 * the uploads table; files over 8 GiB trigger a warning and are skipped. Afterwards, the last
 * parent directory is saved to the user settings and both tables are refreshed. Finally, each
 * progress row gets an UploadFileThread submitted to the shared upload executor, so uploads are
 * queued only after the rows exist.
 */
package org.velnelix.filemanager.listeners;

import com.googlecode.vfsjfilechooser2.VFSJFileChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.entities.UpDownloadProgressCell;
import org.velnelix.filemanager.filetable.progressbar.FileProgress;
import org.velnelix.filemanager.panels.FileManagerMainPanel;
import org.velnelix.filemanager.upload.UploadFileThread;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.ui.panel.TopActionsPanel;
import org.velnelix.upload.panels.UpDownloadTablePanel;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;
import org.velnelix.usermessages.UserMsg;

public class UploadFilesListener implements ActionListener {

    private TopActionsPanel topActionsPanel;
    private FileManagerMainPanel fileManagerMainPanel;
    private UpDownloadTablePanel upDownloadTablePanel;

    public UploadFilesListener(TopActionsPanel topActionsPanel, FileManagerMainPanel fileManagerMainPanel, UpDownloadTablePanel upDownloadTablePanel) {
        this.topActionsPanel = topActionsPanel;
        this.fileManagerMainPanel = fileManagerMainPanel;
        this.upDownloadTablePanel = upDownloadTablePanel;
    }

    public VFSJFileChooser getFileChooser() {

        // A null or blank saved directory falls back to the chooser's default starting directory.
        if (UserSettings.getLastUploadDir() != null && !UserSettings.getLastUploadDir().trim().isEmpty()) {
            return new VFSJFileChooser(UserSettings.getLastUploadDir());
        } else {
            return new VFSJFileChooser();
        }
    }

    public void actionPerformed(ActionEvent e) {

        VFSJFileChooser fileChooser = getFileChooser();
        // Hidden files are listed, several files can be picked at once, and directories cannot be
        // selected.
        fileChooser.setFileHidingEnabled(false);
        fileChooser.setMultiSelectionEnabled(true);

        fileChooser.setFileSelectionMode(VFSJFileChooser.SELECTION_MODE.FILES_ONLY);
        VFSJFileChooser.RETURN_TYPE answer = fileChooser.showOpenDialog(UserContext.getInstance().getMainFrame());

        // If the dialog returns anything other than approval, nothing changes.
        if (answer == VFSJFileChooser.RETURN_TYPE.APPROVE) {
            File[] files = fileChooser.getSelectedFiles();
            String selectedFolderId = fileManagerMainPanel.getFoldersPanel().getSelectedFolderId();
            String selectedFolderName = fileManagerMainPanel.getFoldersPanel().getSelectedFolderNameForMyFiles();
            // With no folder selected, uploads target the "_root" id, which FolderTreeUtil maps
            // onto the unsorted node's count.
            if (selectedFolderId == null || selectedFolderId.isEmpty()) {
                selectedFolderId = "_root";
            }

            List<FileProgress> fileProgresses = new ArrayList<>();

            String dir = null;
            for (File currentFile : files) {

                // The limit is 8L * 1024 * 1024 * 1024 = 8,589,934,592 bytes. The long literal
                // keeps the product from overflowing int, and a file of exactly that size is
                // accepted.
                if (currentFile.length() > 8L * 1024 * 1024 * 1024) {
                    UserMsg.showValidationWarning(I18NMessages.get("FILE_TOO_LARGE"));
                } else {
                    // The progress row is linked to the same UpDownloadEntity that is added to the
                    // uploads table, and to that table's model.
                    FileProgress fileProgress = fileManagerMainPanel.getFilesListPanel().addRow(currentFile, selectedFolderId);
                    UpDownloadEntity upDownloadEntity = getUpDownloadEntity(currentFile, selectedFolderName, selectedFolderId);
                    fileProgress.setUpDownloadEntity(upDownloadEntity);
                    fileProgress.setUpDownloadTableModel(upDownloadTablePanel.getUploadTableModel());

                    fileProgresses.add(fileProgress);
                    //also add the upload to the uploads table
                    upDownloadTablePanel.addUpload(upDownloadEntity);

                    //remember last upload directory
                    if (currentFile.getParentFile().getAbsolutePath() != null) {
                        // Each accepted file overwrites dir, so the parent directory of the last
                        // accepted file is the one saved.
                        dir = currentFile.getParentFile().getAbsolutePath();
                    }
                }
            }

            // Settings are left untouched when every selected file was rejected.
            if (dir != null) {
                UserSettings.setLastUploadDir(dir);
                UserSettings.saveProperties();
            }


            // Both tables are refreshed before any upload is queued, so every new row is already
            // in place.
            fileManagerMainPanel.getFilesListPanel().fireTableDataChanged();
            upDownloadTablePanel.getUploadTableModel().fireAllRowsUpdated();

            for (FileProgress fp : fileProgresses) {
                if (fp == null) {
                    continue;
                }
                // Progress display is switched on just before the row's upload is handed to the
                // executor, which decides when it runs.
                fp.getFileProgressCell().setNeedToDisplayProgress(true);
                UserContext.getInstance().getUploadThreadExecutor().execute(new UploadFileThread(fp));
            }
        }
    }

    /**
     * Builds the uploads-table record for one file with status "IN_PROGRESS", the current time and
     * the file's size. The destination is "/" plus the folder name, "/" and the file name; for
     * example, folder Docs and file a.txt give "/Docs/a.txt".
     */
    private UpDownloadEntity getUpDownloadEntity(File currentFile, String selectedFolderName, String selectedFolderId) {

        UpDownloadEntity entity = new UpDownloadEntity();

        entity.setDate(new Date());
        entity.setDescription("Upload");
        entity.setName(currentFile.getName());
        entity.setFolderId(selectedFolderId);
        entity.setSize(currentFile.length());
        entity.setStatus("IN_PROGRESS");
        entity.setProgressBar(new UpDownloadProgressCell());
        StringBuilder destinationBuilder = new StringBuilder();
        destinationBuilder.append("/");
        destinationBuilder.append(selectedFolderName).append("/");
        destinationBuilder.append(currentFile.getName());

        entity.setDestination(destinationBuilder.toString());

        return entity;
    }
}
