package org.velnelix.filemanager.tree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A DefaultTreeModel whose isLeaf override only delegates, so it behaves as DefaultTreeModel does.
 */
public class FileManagerTreeModel extends DefaultTreeModel {


    public FileManagerTreeModel(TreeNode root) {
        super(root);
    }

    @Override
    public boolean isLeaf(Object node) {
        return super.isLeaf(node);
    }
}
