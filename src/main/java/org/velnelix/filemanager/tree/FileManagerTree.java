/*
 * A single-selection JTree with a hidden root that uses the folder renderer and always shows root
 * handles. It paints a white block over its top-left corner and reports no path as selected.
 */
package org.velnelix.filemanager.tree;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FileManagerTree extends JTree {

    @Override
    public boolean getShowsRootHandles() {
        // Forced to true, so top-level nodes keep expand handles even though the root is hidden.
        return true;
    }

    public FileManagerTree(TreeModel newModel) {
        super(newModel);
        this.setCellRenderer(new FileManagerTreeCellRenderer());
        this.setRootVisible(false);
        // With the root hidden, row 1 is the second visible row when the tree is built, and that
        // row is expanded.
        this.expandPath(this.getPathForRow(1));
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // paint over the top-left corner area in white
        int width = 17;
        int height = 50;
        g.setColor(Color.WHITE);
        // Filled after super.paintComponent, so the white block covers whatever the tree drew
        // there.
        g.fillRect(1, 1, width, height);
    }

    @Override
    public boolean isPathSelected(TreePath path) {
        // selection highlighting is never shown
        return false;
    }
}
