/*
 * Builds the right-click menu for a folder tree with four localized items: rename, delete, get
 * folder link and refresh files. Each item is wired to its own listener. The three folder actions
 * receive the FoldersPanel so they can act on its current selection. The refresh item goes through
 * the RefreshFilesListHelper instead. Both collaborators are stored before init runs, because init
 * creates the listeners from them.
 */
package org.velnelix.filemanager.folder.popupmenu;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.velnelix.filemanager.folder.listener.DeleteFolderActionListener;
import org.velnelix.filemanager.folder.listener.GetFolderLinkActionListener;
import org.velnelix.filemanager.folder.listener.RefreshFilesInFolderListener;
import org.velnelix.filemanager.folder.listener.RenameFolderActionListener;
import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.ui.localization.LocalizedJMenuItem;

public class FolderPopupMenu extends JPopupMenu {

    private FoldersPanel foldersPanel;

    private RefreshFilesListHelper refreshFilesListHelper;

    public FolderPopupMenu(FoldersPanel foldersPanel, RefreshFilesListHelper refreshFilesListHelper) {
        this.foldersPanel = foldersPanel;
        this.refreshFilesListHelper = refreshFilesListHelper;
        // init must run after both fields are assigned, since it passes them to the listeners it
        // creates.
        init();
    }

    private void init() {
        // The constructor arguments are keys handed to LocalizedJMenuItem, not the text shown to
        // the user.
        JMenuItem renameMenuItem = new LocalizedJMenuItem("RENAME");
        renameMenuItem.addActionListener(new RenameFolderActionListener(foldersPanel));

        JMenuItem deleteMenuItem = new LocalizedJMenuItem("DELETE");
        deleteMenuItem.addActionListener(new DeleteFolderActionListener(foldersPanel));

        JMenuItem getLinkMenuItem = new LocalizedJMenuItem("GET_FOLDER_LINK");
        getLinkMenuItem.addActionListener(new GetFolderLinkActionListener(foldersPanel));

        JMenuItem refreshFolderFilesMenuItem = new LocalizedJMenuItem("REFRESH_FILES_IN_FOLDER");
        refreshFolderFilesMenuItem.addActionListener(new RefreshFilesInFolderListener(refreshFilesListHelper));

        // Items appear in the menu in the order they are added here.
        add(renameMenuItem);
        add(deleteMenuItem);
        add(getLinkMenuItem);
        add(refreshFolderFilesMenuItem);


    }
}
