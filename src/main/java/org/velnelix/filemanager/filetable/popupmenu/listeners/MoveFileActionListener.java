/*
 * Opens a MoveFileDialog for the selected file's id and passes the refresh helper along with it.
 * The table field is used only to find the selection.
 */
package org.velnelix.filemanager.filetable.popupmenu.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.velnelix.filemanager.filetable.FileManagerTable;
import org.velnelix.filemanager.filetable.popupmenu.PopupMenuUtil;
import org.velnelix.filemanager.filetable.popupmenu.move.MoveFileDialog;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;

/**
 * Implements listener that appears when move file option is selected.
 *
 */
public class MoveFileActionListener implements ActionListener {

	private final FileManagerTable fileManagerTable;
	private RefreshFilesListHelper refreshFilesHelper;

	/**
	 * @param fileManagerTable the file manager table.
	 */
	public MoveFileActionListener(FileManagerTable fileManagerTable,
			RefreshFilesListHelper refreshFilesHelper) {
		this.fileManagerTable = fileManagerTable;
		this.refreshFilesHelper = refreshFilesHelper;
	}

	public void actionPerformed(ActionEvent e) {
		// No reference to the dialog is kept. Constructing it is the only step taken here.
		new MoveFileDialog(PopupMenuUtil.getFileEntity(fileManagerTable)
				.getId(), refreshFilesHelper);
	}
}
