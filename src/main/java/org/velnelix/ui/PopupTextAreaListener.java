package org.velnelix.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows a text field's Copy/Paste menu where the platform's popup trigger is pressed or released.
 */
public class PopupTextAreaListener extends MouseAdapter {
    private final CopyPastePopupMenu popupMenu;

    public PopupTextAreaListener(CopyPastePopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
