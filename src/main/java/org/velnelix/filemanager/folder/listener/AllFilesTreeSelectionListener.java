/*
 * Reacts to selection in the folders tree by starting a background load of the chosen folder's
 * files. Every event clears the search field, and an added path first disables the panel's
 * optional buttons and clears the tree selection. For a folder node it sums file counts over the
 * tree's visible folder rows. It then passes the folder id and that total to a
 * LoadFilesSwingWorker, after marking files busy.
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
public class AllFilesTreeSelectionListener implements TreeSelectionListener {
    private JTree myFilesTree;
    private FileProxyService fileProxyService;
    private FilesListPanel filesPanel;
    private FoldersPanel foldersPanel;

    public AllFilesTreeSelectionListener(final FilesListPanel filesPanel, FoldersPanel foldersPanel) {
        this.foldersPanel = foldersPanel;
        // The tree is read once here, so the folders panel must already hold it when this listener
        // is built.
        myFilesTree = foldersPanel.getFoldersTree();
        this.filesPanel = filesPanel;
        this.fileProxyService = new FileProxyService();
    }

    /**
     * Включает или отключает некоторые кнопки панелей
     *
     * @param enable <code>boolean</code> включить или отключить кнопки
     */
    private void enableButtons(boolean enable) {
        for (JButton button: foldersPanel.getEnablableButtons()) {
            button.setEnabled(enable);
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        if (e.isAddedPath()) {
            enableButtons(false);
            myFilesTree.clearSelection();
        }
        filesPanel.getSearchTextField().setText("");
        TreePath selectionPath = e.getNewLeadSelectionPath();
        // A null lead path, for example after the selection was cleared, leaves nothing to load.
        if (selectionPath == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
        // Nodes whose user object is a String are labels, not folders, and have no files to load.
        if (node.getUserObject() instanceof String) {
            return;
        }
        FolderEntity selectedFolder = (FolderEntity) node.getUserObject();

        // Считаем кол-во всех файлов
        int filesCnt = 0;
        // getRowCount counts only visible rows, so folders under collapsed nodes are skipped. With
        // two visible folder rows holding 3 and 5 files, filesCnt becomes 8.
        for (int i = 0; i < myFilesTree.getRowCount(); i++) {
            if (((DefaultMutableTreeNode) myFilesTree.getPathForRow(i).getLastPathComponent()).getUserObject() instanceof FolderEntity) {
                filesCnt += Integer.valueOf(((FolderEntity) ((DefaultMutableTreeNode) myFilesTree.getPathForRow(i).getLastPathComponent()).getUserObject()).getFilesCnt()).intValue();
            }
        }

        refreshFilesListForFolder(selectedFolder.getId(), filesCnt);
    }

    /**
     * Делаем поток который обновляет список файлов
     *
     * @param folderId <code>String</code> для какой папки обновить файлы
     */
    public void refreshFilesListForFolder(String folderId, Integer filesCnt) {
        // The busy flag is raised before the worker starts; this method never lowers it.
        BusyFiles.setFilesBusy(true);
        LoadFilesSwingWorker worker = new LoadFilesSwingWorker(folderId, filesCnt, filesPanel, foldersPanel);
        worker.execute();
    }
}
