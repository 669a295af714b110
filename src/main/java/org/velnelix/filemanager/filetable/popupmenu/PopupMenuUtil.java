/*
 * Returns the file entity for the table's selected row.
 */
package org.velnelix.filemanager.filetable.popupmenu;

import org.velnelix.entities.FileEntity;
import org.velnelix.filemanager.filetable.FileManagerTable;

public class PopupMenuUtil {

	/**
	 * get the selected file
	 * @param fileManagerTable
	 * @return
	 */
	public static FileEntity getFileEntity(FileManagerTable fileManagerTable) {
		// convertRowIndexToModel maps a sorted view row to the model list index. A row must be
		// selected, because getSelectedRow gives -1 when none is, and that is not a valid list
		// index.
		return fileManagerTable.getFileModel().getFileEntities().get(fileManagerTable.convertRowIndexToModel(fileManagerTable.getSelectedRow()));
	}
	
}
