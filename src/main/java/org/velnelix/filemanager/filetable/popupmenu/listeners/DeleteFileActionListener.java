/*
 * Handles the delete item by asking the user to confirm, removing the selected file, and then
 * reloading the listing. An entity without an id is handled locally: its row is removed from the
 * up/download table and from the model's in-progress entries, matched by name and the folder
 * selected in the folders panel. An entity with an id is deleted through FileProxyService. In both
 * cases the view switches to the unsorted folder before it refreshes.
 */
package org.velnelix.filemanager.filetable.popupmenu.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.velnelix.entities.FileEntity;
import org.velnelix.filemanager.filetable.FileManagerTable;
import org.velnelix.filemanager.filetable.popupmenu.PopupMenuUtil;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.filemanager.ui.FileManagerElemHolder;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.services.commons.FileProxyService;

/**
 * Implements listener that appears when delete file option is selected.
 *
 */
public class DeleteFileActionListener implements ActionListener {

	private final FileManagerTable fileManagerTable;
	private RefreshFilesListHelper refreshFilesHelper;

	/**
	 * @param fileManagerTable the file manager table.
	 */
	public DeleteFileActionListener(FileManagerTable fileManagerTable,
			RefreshFilesListHelper refreshFilesHelper) {
		this.fileManagerTable = fileManagerTable;
		this.refreshFilesHelper = refreshFilesHelper;
	}

	public void actionPerformed(ActionEvent e) {
		FileEntity selectedFile = PopupMenuUtil
				.getFileEntity(fileManagerTable);
		int response = JOptionPane.showConfirmDialog(null, String.format(
				I18NMessages.get("SURE_DELETE_FILE"), selectedFile.getName()),
				I18NMessages.get("ATTENTION"),
				JOptionPane.YES_NO_OPTION);
		// Any other answer, including closing the dialog, leaves everything unchanged and skips
		// the refresh.
		if (response == JOptionPane.YES_OPTION) {
			// A null id is what separates a local in-progress entry from a stored file here.
			if (selectedFile.getId() == null) {
				FileManagerElemHolder.getInstance()
						.getUpDownloadTablePanel()
						.removeRow(
								selectedFile.getName(),
								refreshFilesHelper.getFoldersPanel()
										.getSelectedFolderId());
				fileManagerTable.getFileModel()
						.removeInProgressFileEntity(
								selectedFile.getName(),
								refreshFilesHelper.getFoldersPanel()
										.getSelectedFolderId());
			} else {
				FileProxyService fileProxyService = FileProxyService
						.getInstance();
				fileProxyService.deleteFile(selectedFile.getId());
			}
			// The folder is switched first, so the following refresh loads the unsorted folder.
			refreshFilesHelper.selectUnsortedFolder();
			refreshFilesHelper.refreshFilesForSelectedFolder();
		}
	}

}
