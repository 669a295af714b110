/*
 * A right-click menu for finished downloads with three localized items: open the folder holding
 * the file, open the file itself, and delete the record. The menu does no work itself. Each
 * add-listener method attaches a caller's handler to one item, so the menu does nothing until
 * those are registered.
 */
package org.velnelix.upload.table.popup;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.velnelix.ui.localization.LocalizedJMenuItem;

public class DownloadPopupMenu extends JPopupMenu{

    private JMenuItem openFolderMenuItem;
    private JMenuItem openFileMenuItem;
    private JMenuItem deleteFileMenuItem;

    public DownloadPopupMenu(){
        init();
    }

    /**
     * The items appear in the order they are added: folder, then file, then delete.
     */
    private void init(){
        openFolderMenuItem = new LocalizedJMenuItem("OPEN_FOLDER_WITH_FILE");
        openFileMenuItem = new LocalizedJMenuItem("OPEN_FILE");
        deleteFileMenuItem = new LocalizedJMenuItem("DELETE_RECORD");

        add(openFolderMenuItem);
        add(openFileMenuItem);
        add(deleteFileMenuItem);
    }

    /**
     * The listener is fired by the "open folder with file" item.
     */
    public void addDownloadFolderListener(ActionListener actionListener){
        openFolderMenuItem.addActionListener(actionListener);
    }

    public void addOpenFileListener(ActionListener actionListener){
        openFileMenuItem.addActionListener(actionListener);
    }

    public void addDeleteRecordListener(ActionListener actionListener){
        deleteFileMenuItem.addActionListener(actionListener);
    }


}
