/*
 * Shows a given popup menu over a folder tree when the platform's popup gesture occurs. Both press
 * and release are checked because isPopupTrigger reports the gesture on press on some platforms
 * and on release on others.
 */
package org.velnelix.filemanager.folder.popupmenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;

public class PopupListener extends MouseAdapter {
    private JPopupMenu popup;

    private JTree foldersTree;

    public JTree getFoldersTree() {
        return foldersTree;
    }

    public void setFoldersTree(JTree foldersTree) {
        this.foldersTree = foldersTree;
    }

    public PopupListener(JPopupMenu popupMenu, JTree foldersTree) {
        this.foldersTree = foldersTree;
        popup = popupMenu;
    }

    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            // The row nearest the click is chosen even when the click falls below the last row. It
            // is then selected so the menu's actions apply to the clicked folder.
            int row = foldersTree.getClosestRowForLocation(e.getX(), e.getY());
            foldersTree.setSelectionRow(row);
            // The first two rows never get a menu. setSelectionRow replaced any earlier selection,
            // so index 0 is the clicked row.
            if (foldersTree.getSelectionRows()[0] == 0
                    || foldersTree.getSelectionRows()[0] == 1) {
                return;
            }
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
