/*
 * Asks for a new folder name, creates the folder through the folder service, reloads the tree from
 * the server and then selects the unsorted folder. A cancelled dialog returns null and does
 * nothing. A blank or whitespace-only name shows a warning instead. The tree is disabled while the
 * create and reload run in this listener's thread.
 */
package org.velnelix.filemanager.folder.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTree;

import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.folder.utils.FolderTreeUtil;
import org.velnelix.filemanager.service.FolderProxyService;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.services.commons.FileProxyService;
import org.velnelix.usermessages.UserMsg;

public class CreateFolderActionListener implements ActionListener {
    private FoldersPanel foldersPanel;
    private FileProxyService fileProxyService;

    public CreateFolderActionListener(FoldersPanel foldersPanel) {
        this.foldersPanel = foldersPanel;
        this.fileProxyService = new FileProxyService();
    }

    public void actionPerformed(ActionEvent e) {
        JTree foldersTree = foldersPanel.getFoldersTree();

        FolderProxyService service = FolderProxyService.getInstance();
        String answer = JOptionPane.showInputDialog(null, I18NMessages.get("ENTER_FOLDER_NAME"));
        // Пользователь нажал "cancel"
        if (answer == null) {
            return;
        }
        // trim() makes a name of only spaces count as empty; the name itself is sent untrimmed.
        if (answer.trim().isEmpty()) {
            UserMsg.showValidationWarning(I18NMessages.get("CANT_ENTER_EMPTY_FOLDER"));
            return;
        }

        foldersTree.setEnabled(false);
        // Создаем папку на сервере
        service.createFolder(answer);
        // Обновляем папки из сервера
        FolderTreeUtil.refreshFoldersFromServer(foldersTree, service);
        // Включаем дерево
        foldersTree.setEnabled(true);

        // Selection moves to the unsorted folder after the reload, not to the newly created
        // folder.
        foldersPanel.setUnsortedFolderSelected();
    }
}
