/*
 * Renames the folder selected in the tree: it prompts with the current name, sends the new name to
 * the server, and on success reloads the tree and reselects the same row. On failure the old name
 * is restored and a warning is shown. The tree stays disabled while the server call and reload
 * run.
 */
package org.velnelix.filemanager.folder.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.folder.utils.FolderTreeUtil;
import org.velnelix.filemanager.service.FolderProxyService;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usermessages.UserMsg;

public class RenameFolderActionListener implements ActionListener {
    private FoldersPanel foldersPanel;

    public RenameFolderActionListener(FoldersPanel foldersPanel) {
        this.foldersPanel = foldersPanel;
    }

    public void actionPerformed(ActionEvent e) {
        JTree foldersTree = foldersPanel.getFoldersTree();
        // The row index is read before anything changes, because the reload rebuilds the tree and
        // the selection is restored afterwards by this index.
        int selectedFolderNum = foldersPanel.getSelectedFolderNum();
        
        // A selection is required; with none, getSelectionPath returns null and this line throws.
        DefaultMutableTreeNode folderTreeNode = (DefaultMutableTreeNode) foldersTree.getSelectionPath().getLastPathComponent();

        FolderEntity folderEntity = (FolderEntity) folderTreeNode.getUserObject();
        String answer = JOptionPane.showInputDialog(null, I18NMessages.get("ENTER_FOLDER_NAME"), folderEntity.getName());
        // Пользователь нажал "cancel"
        if (answer == null) {
            return;
        }
        if (answer.trim().isEmpty()) {
            UserMsg.showValidationWarning(I18NMessages.get("CANT_ENTER_EMPTY_FOLDER"));
            return;
        }

        String oldName = folderEntity.getName();
        // The entity is renamed before the server call because updateUserFolder receives the
        // entity as it stands.
        folderEntity.setName(answer);
        FolderProxyService service = FolderProxyService.getInstance();

        // Запрещаем дерево
        foldersTree.setEnabled(false);
        
        // Обновляем имя папки на сервере
        if (!service.updateUserFolder(UserContext.getInstance().getToken(), folderEntity)) {
            // Putting the old name back keeps the tree node in step with the name stored on the
            // server.
            folderEntity.setName(oldName);
            foldersTree.setEnabled(true);
            UserMsg.showValidationWarning(I18NMessages.get("CANT_RENAME_FOLDER"));
            return;
        }
        // Обновляем узел дерева
        folderTreeNode.setUserObject(folderEntity);
        // Обновляем дерево папок
        FolderTreeUtil.refreshFoldersFromServer(foldersTree, service);
        
        // Включаем дерево
        foldersTree.setEnabled(true);
        
        // Переключаем выделение на ту же папку
        foldersTree.getSelectionModel().addSelectionPath(foldersTree.getPathForRow(selectedFolderNum));
    }
}
