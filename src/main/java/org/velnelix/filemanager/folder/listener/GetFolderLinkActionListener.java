/*
 * Shows a read-only, copyable link for the folder selected in the tree, built by appending the
 * folder id to a fixed address prefix. The text field gets a copy popup menu, and the dialog
 * offers a single default button.
 */
package org.velnelix.filemanager.folder.listener;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.folder.utils.FolderTreeUtil;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.ui.CopyPastePopupMenu;
import org.velnelix.ui.PopupTextAreaListener;

public class GetFolderLinkActionListener implements ActionListener {
    private FoldersPanel foldersPanel;

    public GetFolderLinkActionListener(FoldersPanel foldersPanel) {
        this.foldersPanel = foldersPanel;
    }

    public void actionPerformed(ActionEvent e) {
        JTree foldersTree = foldersPanel.getFoldersTree();
        // A folder must be selected, because its id is read straight from the returned entity.
        FolderEntity selectedFolder = FolderTreeUtil.getSelectedFolder(foldersTree);
        String folderUrl = "http://velnelix.com/folders/" + selectedFolder.getId();
        JTextField folderUrlTextField = new JTextField(folderUrl);
        // The popup menu is attached through a mouse listener, so copying works even though the
        // field is not editable.
        folderUrlTextField.addMouseListener(new PopupTextAreaListener(new CopyPastePopupMenu(folderUrlTextField, false)));
        folderUrlTextField.setEditable(false);
        folderUrlTextField.setBackground(Color.WHITE);
        Object[] array = {folderUrlTextField};
        JOptionPane.showConfirmDialog(null, array, I18NMessages.get("FOLDER_LINK"), JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
    }
}
