package org.velnelix.upload.table.renderers;

import org.velnelix.filemanager.filetable.rederers.FileManagerDateCellTableRenderer;

/**
 * Date column of the uploads and downloads tables, shown as in the file table.
 */
@SuppressWarnings("serial")
public class DateTableCellRenderer extends FileManagerDateCellTableRenderer {
}
