/*
 * Deletes every folder selected in the tree after asking whether their files should move to the
 * unsorted folder or be deleted. Each folder is deleted by its own service call, so one failure
 * does not stop the rest. Failed names are gathered into one warning. Afterwards the unsorted
 * folder is selected, the tree is reloaded from the server and the unsorted folder's files are
 * loaded again.
 */
package org.velnelix.filemanager.folder.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTree;

import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.folder.utils.FolderTreeUtil;
import org.velnelix.filemanager.service.FolderProxyService;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usermessages.UserMsg;

public class DeleteFolderActionListener implements ActionListener {
    private FoldersPanel foldersPanel;

    public DeleteFolderActionListener(FoldersPanel foldersPanel) {
        this.foldersPanel = foldersPanel;
    }

    public void actionPerformed(ActionEvent e) {
        JTree foldersTree = foldersPanel.getFoldersTree();

        JRadioButton moveFilesToUnsortedRadioBtn = new JRadioButton(I18NMessages.get("MOVE_FILES_TO_UNSORTED"));
        // Moving files is the preselected choice; the ButtonGroup keeps the two options exclusive.
        moveFilesToUnsortedRadioBtn.setSelected(true);
        JRadioButton deleteRadioBtn = new JRadioButton(I18NMessages.get("DELETE"));
        ButtonGroup group = new ButtonGroup();
        group.add(moveFilesToUnsortedRadioBtn);
        group.add(deleteRadioBtn);
        Object[] array = {new JLabel(I18NMessages.get("WHAT_DO_WITH_FILES")), moveFilesToUnsortedRadioBtn, deleteRadioBtn};
        int res = JOptionPane.showConfirmDialog(null, array, I18NMessages.get("DELETE_FOLDER"), JOptionPane.OK_CANCEL_OPTION);

        // Any result other than OK, including closing the dialog, leaves folders and files
        // unchanged.
        if (res == JOptionPane.OK_OPTION) {
            FolderProxyService service = FolderProxyService.getInstance();
            // 2 - перенести файлы в "Несортированные", 1 - удалить файлы
            int filesAction = moveFilesToUnsortedRadioBtn.isSelected() ? 2 : 1;
            boolean errorDuringDelete = false;
            // Список выбранных папок, для удаления
            FolderEntity[] selectedFolders = FolderTreeUtil.getSelectedFolders(foldersTree);
            StringBuffer sb = new StringBuffer(I18NMessages.get("CANT_DELETE_FOLDER"));
            for (FolderEntity selectedFolder : selectedFolders) {
                if (!service.deleteFolder(UserContext.getInstance().getToken(), selectedFolder, filesAction)) {
                    // Each failed name is appended after the base message followed by a space. If
                    // folders A and B both fail, the text ends with "A B ".
                    sb.append(selectedFolder.getName()).append(" ");
                    errorDuringDelete = true;
                }
            }
            if (errorDuringDelete) {
                UserMsg.showValidationWarning(sb.toString());
            }
            // Переключаем на "Несортированные"
            foldersPanel.setUnsortedFolderSelected();
            // Обновляем дерево папок
            FolderTreeUtil.refreshFoldersFromServer(foldersTree, service);
            // The unsorted folder's files are reloaded whether or not any deletion failed.
            foldersPanel.refreshFilesForUnsortedFolder();
        }
    }
}
