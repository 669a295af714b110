/*
 * Renders tree nodes whose DefaultMutableTreeNode holds a FolderEntity as an HTML label: the
 * folder name followed by its file count in red superscript. Any other value is passed to the
 * default renderer as it is. It uses a folder image for leaf and closed nodes, an opened-folder
 * image for open nodes, and switches the leaf icon on each call by selection.
 */
package org.velnelix.filemanager.tree;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.velnelix.entities.FolderEntity;
import org.velnelix.ui.UiHelper;

public class FileManagerTreeCellRenderer extends DefaultTreeCellRenderer {

    private final ImageIcon defaultImgIcon = UiHelper.getImgIcon("images/folders/defaultFolderIcon.png");
    /**
     * Loaded from the same path that the selected-leaf case reloads on every render.
     */
    private final ImageIcon opennedImgIcon;

    public FileManagerTreeCellRenderer() {
        setLeafIcon(defaultImgIcon);
        opennedImgIcon = UiHelper.getImgIcon("images/folders/openedFolderIcon.png");
        setOpenIcon(opennedImgIcon);
        setClosedIcon(defaultImgIcon);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            if (node.getUserObject() instanceof FolderEntity) {
                FolderEntity folderEntity = (FolderEntity) node.getUserObject();
                // For example, a folder named Docs with 3 files becomes <html>Docs <sup
                // color="red">3</sup></html>.
                StringBuilder sb = new StringBuilder();
                sb.append("<html>");
                sb.append(folderEntity.getName());
                sb.append(" <sup color=\"red\">");
                sb.append(folderEntity.getFilesCnt());
                sb.append("</sup>");

                sb.append("</html>");

                value = sb.toString();
            }
        }
        // The leaf icon is renderer-wide state, so it is set before the super call to take effect
        // for this cell only; both images are loaded again on each call.
        if(selected){
            setLeafIcon(UiHelper.getImgIcon("images/folders/openedFolderIcon.png"));
        }else{
            setLeafIcon(UiHelper.getImgIcon("images/folders/defaultFolderIcon.png"));
        }
        // The default renderer labels a cell with value.toString(), so the replaced HTML string is
        // displayed as markup.
        return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    }

}
