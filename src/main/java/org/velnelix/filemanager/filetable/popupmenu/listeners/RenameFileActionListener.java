/*
 * Renames the selected file on the server after validating the name the user enters, then reloads
 * the folder with the renamed file's index. The checks run in this order: cancel, blank, forbidden
 * characters, length. The first check that fails shows a warning and stops the rename.
 */
package org.velnelix.filemanager.filetable.popupmenu.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.velnelix.entities.FileEntity;
import org.velnelix.filemanager.filetable.FileManagerTable;
import org.velnelix.filemanager.filetable.popupmenu.PopupMenuUtil;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.services.commons.FileProxyService;
import org.velnelix.usermessages.UserMsg;
import org.velnelix.utils.MyStringUtils;

/**
 * Implements listener that appears when rename file option is selected.
 *
 */
public class RenameFileActionListener implements ActionListener {

	private final FileManagerTable fileManagerTable;
	private RefreshFilesListHelper refreshFilesHelper;

	/**
	 * @param fileManagerTable the file manager table.
	 */
	public RenameFileActionListener(FileManagerTable fileManagerTable,
			RefreshFilesListHelper refreshFilesHelper) {
		this.fileManagerTable = fileManagerTable;
		this.refreshFilesHelper = refreshFilesHelper;
	}

	public void actionPerformed(ActionEvent e) {
		FileEntity selectedFile = PopupMenuUtil.getFileEntity(fileManagerTable);
		String answer = JOptionPane.showInputDialog(null, I18NMessages
				.get("ENTER_FILE_NAME"), selectedFile.getName());

		// A null answer means the dialog was cancelled. Nothing is shown and nothing changes.
		if (null == answer) {
			return;
        } else if (answer.trim().isEmpty()) {
        	 UserMsg.showValidationWarning(I18NMessages.get("CANT_ENTER_EMPTY_FILE_NAME"));
        	 return;
        }

		String notAllowdSymbols = MyStringUtils.FILE_NOT_ALLOWED_SYMBOLS;
        // Each character of FILE_NOT_ALLOWED_SYMBOLS is tested as a one-character substring, so a
        // single forbidden character anywhere rejects the name.
        for (int i = 0; i < notAllowdSymbols.length(); i++) {
        	if (answer.contains(notAllowdSymbols.substring(i, i + 1))) {
       		 UserMsg.showValidationWarning(I18NMessages.get("NOT_ALLOWED_SYMBOLS"));
       		return;
        	}
        }
        // The length is taken from the untrimmed answer: 255 characters pass and 256 are rejected.
        if (answer.length() > 255) {
        	UserMsg.showValidationWarning(I18NMessages.get("FILE_NAME_TOO_LARGE"));
        	return;
        }

        FileProxyService fileProxyService = FileProxyService.getInstance();
        fileProxyService.renameFile(selectedFile.getId(), answer);
        // The index is looked up in the model list by id, not by name, because the name has just
        // changed. If no entry matches, it stays null.
        Integer selectedFileIndex = null;
        for (int i = 0; i < fileManagerTable.getFileModel().getFileEntities().size(); i++) {
        	FileEntity fileEntity = fileManagerTable.getFileModel().getFileEntities().get(i);
        	// There is no break, so if ids repeat, the last match wins.
        	if (selectedFile.getId().equals(fileEntity.getId())) {
        		selectedFileIndex = i;
        	}
        }
        // The index, which may be null, is passed to the refresh overload that takes an index.
        refreshFilesHelper.refreshFilesForSelectedFolder(selectedFileIndex);
	}
}
