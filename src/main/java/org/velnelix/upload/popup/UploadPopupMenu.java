/*
 * A right-click menu with a single localized "delete record" item; callers attach what deleting
 * does through addDeleteRecordListener.
 */
package org.velnelix.upload.popup;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.velnelix.ui.localization.LocalizedJMenuItem;

public class UploadPopupMenu extends JPopupMenu{

    private JMenuItem deleteFileMenuItem;

    public UploadPopupMenu(){
        init();
    }

    private void init(){
        deleteFileMenuItem = new LocalizedJMenuItem("DELETE_RECORD");

        add(deleteFileMenuItem);
    }

    /**
     * Each call adds another listener, so registering the same handler twice makes it run twice
     * per click.
     */
    public void addDeleteRecordListener(ActionListener actionListener){
        deleteFileMenuItem.addActionListener(actionListener);
    }

}
