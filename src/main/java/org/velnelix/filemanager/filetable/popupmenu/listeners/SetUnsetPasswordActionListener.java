/*
 * Lets the user set or change the selected file's password. The input dialog is prefilled with the
 * current password, and any non-null answer is sent to FileProxyService before the folder listing
 * is reloaded.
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

/**
 * Implements listener that appears when set unset password file option is selected.
 *
 */
public class SetUnsetPasswordActionListener implements ActionListener {

	private final FileManagerTable fileManagerTable;
	private RefreshFilesListHelper refreshFilesHelper;

	/**
	 * @param fileManagerTable the file manager table.
	 */
	public SetUnsetPasswordActionListener(FileManagerTable fileManagerTable,
			RefreshFilesListHelper refreshFilesHelper) {
		this.fileManagerTable = fileManagerTable;
		this.refreshFilesHelper = refreshFilesHelper;
	}

	public void actionPerformed(ActionEvent e) {
		FileEntity selectedFile = PopupMenuUtil.getFileEntity(fileManagerTable);
		String answer = JOptionPane.showInputDialog(null, I18NMessages
				.get("ENTER_FILE_PASSWORD"), selectedFile.getPassword());
		// Cancel gives null, which skips both the server call and the refresh. An empty answer is
		// not filtered out and is sent as is.
		if (null != answer) {
			FileProxyService fileProxyService = FileProxyService.getInstance();
			fileProxyService.setFilePassword(selectedFile.getId(), answer);
			refreshFilesHelper.refreshFilesForSelectedFolder();
		}
	}

}
