/*
 * Splits the view into a folder tree and a file table by passing both panels to the shared
 * splitter base class, and casts them back to their concrete types when asked.
 */
package org.velnelix.filemanager.panels;

import org.velnelix.commons.ui.DefaultTreeTableSplitter;
import org.velnelix.filemanager.folder.panel.FoldersPanel;

public class FileManagerMainPanel extends DefaultTreeTableSplitter {

    public FileManagerMainPanel(final FoldersPanel foldersPanel, final FilesListPanel filesListPanel) {
        super(foldersPanel, filesListPanel);
    }

    public FoldersPanel getFoldersPanel() {
        return (FoldersPanel) getTreePanel();
    }

    public FilesListPanel getFilesListPanel() {
        return (FilesListPanel) getTablePanel();
    }

}
