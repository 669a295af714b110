/*
 * Provides static helpers for a folder JTree in which the row 0 node holds an unsorted-folder
 * entity and the row 1 node is the parent of the user's folders. Each node carries a FolderEntity
 * as its user object, which the selection getters unwrap. Reordering and server refresh both
 * rebuild row 1's children from a sorted entity list, then notify the model and redraw. Both rely
 * on rows 0 and 1 being visible, because getPathForRow counts only displayed rows.
 */
package org.velnelix.filemanager.folder.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.velnelix.commons.ui.UiElementsHolder;
import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.service.FolderProxyService;

public class FolderTreeUtil {

    public static void reorderFoldersAlphabetical(JTree tree){

        DefaultMutableTreeNode myFilesNode = (DefaultMutableTreeNode) tree.getPathForRow(1).getLastPathComponent();

        if( myFilesNode instanceof DefaultMutableTreeNode ) {
            // The entities are collected and sorted by FolderEntity's natural order. The children
            // are then replaced with new nodes in that order.
            ArrayList children = Collections.list( myFilesNode.children() );
            List<FolderEntity> list = new ArrayList<FolderEntity>();

            for (Object child : children) {
                list.add((FolderEntity)((DefaultMutableTreeNode) child).getUserObject());
            }
            Collections.sort(list);

            myFilesNode.removeAllChildren();
            for (FolderEntity folderEntity : list) {
                myFilesNode.add(new DefaultMutableTreeNode(folderEntity));
            }

            ((DefaultTreeModel)tree.getModel()).nodeChanged(myFilesNode);
            // nodeChanged reports only the node itself, not its new children, so updateUI is also
            // called to make the tree rebuild its view.
            tree.updateUI();
        }
    }

    public static FolderEntity getSelectedFolder(JTree tree) {

        TreePath selectionPath = tree.getSelectionPath();
        DefaultMutableTreeNode folderTreeNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();

        return (FolderEntity) folderTreeNode.getUserObject();
    }

    public static FolderEntity[] getSelectedFolders(JTree tree) {

        TreePath[] selectionPaths = tree.getSelectionPaths();
        // The result has one entry per selected path, in the order the tree returns them.
        FolderEntity[] result = new FolderEntity[selectionPaths.length];

        for(int i=0;i<selectionPaths.length;i++) {
            DefaultMutableTreeNode folderTreeNode = (DefaultMutableTreeNode) selectionPaths[i].getLastPathComponent();
            result[i] = (FolderEntity) folderTreeNode.getUserObject();
        }
        return result;
    }


    public static void refreshFoldersFromServer(JTree tree, FolderProxyService proxyService) {
        DefaultMutableTreeNode myFilesNode = (DefaultMutableTreeNode) tree.getPathForRow(1).getLastPathComponent();
        DefaultMutableTreeNode unsortedNode = (DefaultMutableTreeNode) tree.getPathForRow(0).getLastPathComponent();

        List<FolderEntity> result = proxyService.getUserFoldersList();
        // Sorting before the loop means the folder nodes are added in sorted order.
        Collections.sort(result);

        myFilesNode.removeAllChildren();

        for (FolderEntity folderEntity : result) {
            // The "_root" entry is never shown as a folder; only its file count is copied onto the
            // row 0 entity. For example, if the server returns "_root" with count 3 plus two
            // folders, row 1 gets the two folders and row 0's count becomes 3.
            if("_root".equals(folderEntity.getId())){
                FolderEntity unsortedNodeObj = (FolderEntity) unsortedNode.getUserObject();
                unsortedNodeObj.setFilesCnt(folderEntity.getFilesCnt());
            }else {
                myFilesNode.add(new DefaultMutableTreeNode(folderEntity));
            }
        }

        ((DefaultTreeModel)tree.getModel()).nodeChanged(myFilesNode);
        ((DefaultTreeModel)tree.getModel()).nodeChanged(unsortedNode);
        tree.updateUI();

        // The folders panel held by UiElementsHolder is also revalidated and repainted, so the
        // updated count on row 0 is drawn.
        tree.revalidate();
        UiElementsHolder.getInstance().getFoldersPanel().revalidate();
        UiElementsHolder.getInstance().getFoldersPanel().repaint();
    }
}
