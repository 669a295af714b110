/*
 * Renders folder-tree nodes with folder icons and gives a leaf the opened-folder icon while it is
 * selected.
 */
package org.velnelix.filemanager.folder.renderers;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.velnelix.ui.UiHelper;

public class AllFilesTreeRenderer extends DefaultTreeCellRenderer {

    public AllFilesTreeRenderer() {

        setLeafIcon(UiHelper.getImgIcon("images/folders/defaultFolderIcon.png"));
        setOpenIcon(UiHelper.getImgIcon("images/folders/openedFolderIcon.png"));
        setClosedIcon(UiHelper.getImgIcon("images/folders/defaultFolderIcon.png"));
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                                                  int row, boolean hasFocus) {


        // The leaf icon is set before delegating because the superclass reads it during this call.
        // One renderer instance serves every row, so the else branch restores the default icon for
        // each unselected row.
        if (sel) {
            setLeafIcon(UiHelper.getImgIcon("images/folders/openedFolderIcon.png"));
        } else {
            setLeafIcon(UiHelper.getImgIcon("images/folders/defaultFolderIcon.png"));
        }
        return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    }


}
