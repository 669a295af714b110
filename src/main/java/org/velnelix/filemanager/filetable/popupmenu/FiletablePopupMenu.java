/*
 * Builds the file table's right-click menu with six localized items in a fixed order, each acting
 * on the table's selected row. The table and refresh helper given to the constructor are shared by
 * every listener created here, so each action reads the current selection and reloads the listing
 * through the same objects. Items other than download receive their listeners during construction.
 * The download item gets listeners only through addDownloadFileMenuItemListener, which callers use
 * after construction.
 */
package org.velnelix.filemanager.filetable.popupmenu;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.velnelix.filemanager.filetable.FileManagerTable;
import org.velnelix.filemanager.filetable.popupmenu.listeners.DeleteFileActionListener;
import org.velnelix.filemanager.filetable.popupmenu.listeners.GetFileLinkMenuItemListener;
import org.velnelix.filemanager.filetable.popupmenu.listeners.MoveFileActionListener;
import org.velnelix.filemanager.filetable.popupmenu.listeners.RenameFileActionListener;
import org.velnelix.filemanager.filetable.popupmenu.listeners.SetUnsetPasswordActionListener;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.ui.localization.LocalizedJMenuItem;

/**
 * Implements popup menu that appears in file manager when main context menu item is selected in filetable.
 */
public class FiletablePopupMenu extends JPopupMenu {

    private JMenuItem downloadFileMenuItem;
    private JMenuItem getFileLinkMenuItem;
    private FileManagerTable fileManagerTable;
    private JMenuItem renameFileMenuItem;
    private JMenuItem deleteFileMenuItem;
    private JMenuItem moveFileMenuItem;
    private JMenuItem setUnsetPasswordMenuItem;
    private RefreshFilesListHelper refreshFilesHelper;

    /**
     * Constructor
     *
     * @param fileManagerTable
     * @param refreshFilesHelper
     */
    public FiletablePopupMenu(FileManagerTable fileManagerTable, RefreshFilesListHelper refreshFilesHelper) {
        this.fileManagerTable = fileManagerTable;
        this.refreshFilesHelper = refreshFilesHelper;
        // init reads both fields when it creates listeners, so they must be assigned before this
        // call.
        init();
    }

    /**
     * initialize popup menu
     */
    private void init() {
        // The items must exist before initListeners attaches listeners to them.
        downloadFileMenuItem = new LocalizedJMenuItem("DOWNLOAD_FILE");
        getFileLinkMenuItem = new LocalizedJMenuItem("GET_FILE_LINK");
        renameFileMenuItem = new LocalizedJMenuItem("RENAME_FILE");
        deleteFileMenuItem = new LocalizedJMenuItem("DELETE_FILE");
        moveFileMenuItem = new LocalizedJMenuItem("MOVE_FILE");
        setUnsetPasswordMenuItem = new LocalizedJMenuItem("SET_UNSET_FILE_PASSWORD");

        // Listeners are attached before the items are added. The order of the add calls below sets
        // the on-screen order from top to bottom.
        initListeners();
        add(downloadFileMenuItem);
        add(getFileLinkMenuItem);
        add(renameFileMenuItem);
        add(deleteFileMenuItem);
        add(moveFileMenuItem);
        add(setUnsetPasswordMenuItem);
    }

    /**
     * initilize the listeners
     */
    private void initListeners() {
        // The get-link listener goes through the public adder, so callers can add more listeners
        // to the same item later. It needs only the table, since it changes no data and never
        // refreshes.
        addGetFileLinkMenuItemListener(new GetFileLinkMenuItemListener(fileManagerTable));
        renameFileMenuItem.addActionListener(new RenameFileActionListener(fileManagerTable, refreshFilesHelper));
        deleteFileMenuItem.addActionListener(new DeleteFileActionListener(fileManagerTable, refreshFilesHelper));
        moveFileMenuItem.addActionListener(new MoveFileActionListener(fileManagerTable, refreshFilesHelper));
        setUnsetPasswordMenuItem.addActionListener(new SetUnsetPasswordActionListener(fileManagerTable, refreshFilesHelper));
    }

    /**
     * Adds listener to the download file menu item
     *
     * @param e the listener
     */
    public void addDownloadFileMenuItemListener(ActionListener e) {
        // init attaches no listener to the download item itself, so this is the only way it gets
        // one.
        downloadFileMenuItem.addActionListener(e);
    }

    /**
     * Adds listener to the get file menu item
     *
     * @param e the listener
     */
    public void addGetFileLinkMenuItemListener(ActionListener e) {
        getFileLinkMenuItem.addActionListener(e);
    }
}
