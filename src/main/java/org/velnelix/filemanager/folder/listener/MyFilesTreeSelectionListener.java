/*
 * Reacts to selection in the second folders tree. An added path clears the all-files tree's
 * selection, enables the folder buttons and loads the chosen folder's files in a background
 * worker. Removal events, a null lead path and String label nodes disable the buttons instead. The
 * search field is cleared on every event.
 */
package org.velnelix.filemanager.folder.listener;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.panels.FilesListPanel;
import org.velnelix.filemanager.workers.LoadFilesSwingWorker;
import org.velnelix.progressbar.BusyFiles;
import org.velnelix.services.commons.FileProxyService;

/**
 * Отслеживает выделение узлов на дереве папок
 *
 */
public class MyFilesTreeSelectionListener implements TreeSelectionListener {
    private JTree allFilesTree;
    private FileProxyService fileProxyService;
    private FilesListPanel filesPanel;
    private FoldersPanel foldersPanel;

    public MyFilesTreeSelectionListener(final FilesListPanel filesPanel, FoldersPanel foldersPanel) {
        this.fileProxyService = new FileProxyService();
        this.filesPanel = filesPanel;
        this.foldersPanel = foldersPanel;
    }

    /**
     * Включаем или отключаем некоторые кнопки
     *
     * @param enable <code>boolean</code> включить или отключить кнопки
     */
    private void enableButtons(boolean enable) {
        for (JButton button: foldersPanel.getEnablableButtons()) {
            button.setEnabled(enable);
        }
    }

    /**
     * Когда в дереве выделили новый узел
     *
     * @param e <code>TreeSelectionEvent</code>
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        filesPanel.getSearchTextField().setText("");
        if (e.isAddedPath()) {
            foldersPanel.getAllFilesTree().clearSelection();
            // Buttons are enabled first and switched off again below if the selection turns out
            // not to be a folder.
            enableButtons(true);
            TreePath selectionPath = e.getNewLeadSelectionPath();
            if (selectionPath == null) {
                enableButtons(false);
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
            if (node.getUserObject() instanceof String) {
                enableButtons(false);
                return;
            }
            FolderEntity selectedFolder = (FolderEntity) node.getUserObject();
            // Only the selected folder's own file count is passed, unlike the all-files listener,
            // which sums counts over rows.
            refreshFilesListForFolder(selectedFolder.getId(), Integer.valueOf(selectedFolder.getFilesCnt()));
        } else {
            enableButtons(false);
        }
    }

    /**
     * Делаем поток который обновляет список файлов
     *
     * @param folderId <code>String</code> для какой папки обновить файлы
     */
    public void refreshFilesListForFolder(String folderId, Integer filesCnt) {
        // The "_root" id disables the buttons even for a folder node, overriding the enable done
        // in valueChanged.
        if ("_root".equals(folderId)) {
            enableButtons(false);
        } else {
            enableButtons(true);
        }
        // The busy flag is raised before the worker runs; this method never lowers it.
        BusyFiles.setFilesBusy(true);
        LoadFilesSwingWorker worker = new LoadFilesSwingWorker(folderId, filesCnt, filesPanel, foldersPanel);
        worker.execute();
    }
}
