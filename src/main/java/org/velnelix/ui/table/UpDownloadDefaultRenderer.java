package org.velnelix.ui.table;

import org.velnelix.commons.ui.table.renderer.FileManagerDefaultCellRenderer;

/**
 * Default cell renderer of the uploads and downloads tables: the file manager's striped cells,
 * with the file icon beside the name in the first column.
 */
@SuppressWarnings("serial")
public class UpDownloadDefaultRenderer extends FileManagerDefaultCellRenderer {
}
