package org.velnelix.filemanager.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Selection model of the folders tree. Only folders can be selected: a path that ends at a label
 * node, such as "My files", whose user object is a String, is ignored and the current folder
 * stays selected. The single-path setters of the base class go through the two methods below.
 */
@SuppressWarnings("serial")
public class FileManagerTreeSelectionModel extends DefaultTreeSelectionModel {

    @Override
    public void setSelectionPaths(TreePath[] paths) {
        if (paths == null || paths.length == 0 || isFolder(paths[0])) {
            super.setSelectionPaths(paths);
        }
    }

    @Override
    public void addSelectionPaths(TreePath[] paths) {
        if (paths == null || paths.length == 0 || isFolder(paths[0])) {
            super.addSelectionPaths(paths);
        }
    }

    private boolean isFolder(TreePath path) {
        return path == null || !(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof String);
    }
}
