/*
 * Drives the folder actions of a shared file manager window, logged in as a gold user: create,
 * rename, synchronize, delete, link, and refresh. The actions are triggered by buttons or the
 * folder tree's popup menu. Option panes are answered from a queue in OptionPanes, whose recorded
 * messages show the warnings. The results are checked in the tree, in the file rows, and against
 * the server through FolderProxyService and FileProxyService. Folders are renamed and deleted on
 * the server as tests run, so each test works on its own folders.
 */
package org.velnelix.filemanager.folder.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.all;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.entities.FileEntity;
import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.service.FolderProxyService;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.services.commons.FileProxyService;
import org.velnelix.testsupport.FileManagerScreen;
import org.velnelix.testsupport.OptionPanes;
import org.velnelix.utils.ClipboardHelper;

public class FolderListenersTest {
    private static FileManagerScreen screen;

    @BeforeClass
    public static void open() throws Exception {
        screen = new FileManagerScreen("gold_user", "gold_pass");
        screen.show();
    }

    /**
     * Right-clicks the folder's row in the folders tree and picks the popup item with that key.
     */
    private static void clickInPopup(String folder, String key) throws Exception {
        screen.clickInPopup(screen.folders().getFoldersTree(), screen.folderRow(folder), key);
    }

    private static List<String> serverFolders() {
        List<String> names = new ArrayList<String>();
        for (FolderEntity folder : FolderProxyService.getInstance().getUserFoldersList()) {
            names.add(folder.getName());
        }
        return names;
    }

    @Test
    public void createFolderWarnsOnAnEmptyNameThenAddsTheFolder() throws Exception {
        OptionPanes.reset();
        // A blank name is answered first, then OK on the warning it brings.
        OptionPanes.answer(" ", JOptionPane.OK_OPTION);
        screen.click("ADD_FOLDER_LABEL");
        assertTrue(OptionPanes.messages().contains(I18NMessages.get("CANT_ENTER_EMPTY_FOLDER")));
        assertFalse(serverFolders().contains(" "));

        OptionPanes.answer("Alpha");
        screen.click("ADD_FOLDER_LABEL");
        // A new folder starts with a count of 0, and the selection falls back to _root.
        assertEquals("0", screen.folder("Alpha").getFilesCnt());
        assertEquals("_root", screen.folders().getSelectedFolderId());
        assertTrue(serverFolders().contains("Alpha"));
    }

    @Test
    public void renameFolderRestoresARefusedNameThenRenamesFromThePopup() throws Exception {
        screen.select("Empty");
        OptionPanes.reset();
        // Big already exists, so renaming Empty to it is refused. The tree keeps Empty, and Big
        // keeps id 102.
        OptionPanes.answer("Big", JOptionPane.OK_OPTION);
        screen.click("RENAME_FOLDER");
        assertTrue(OptionPanes.messages().contains(I18NMessages.get("CANT_RENAME_FOLDER")));
        assertNotNull(screen.folder("Empty"));
        assertEquals("102", screen.folder("Big").getId());

        OptionPanes.answer("Zeta");
        // The popup rename keeps the folder's id, 103, under its new name.
        clickInPopup("Empty", "RENAME");
        assertNull(screen.folder("Empty"));
        assertEquals("103", screen.folder("Zeta").getId());
        assertTrue(serverFolders().contains("Zeta") && !serverFolders().contains("Empty"));
    }

    @Test
    public void synchronizeShowsNewFoldersAndDeleteFolderMovesOrDeletesItsFiles() throws Exception {
        // Folders made directly through the service appear only after SYNCHRONIZE. A second sync,
        // after the moves, brings the counts to 1 each.
        FolderProxyService.getInstance().createFolder("Keep1");
        FolderProxyService.getInstance().createFolder("Drop1");
        screen.click("SYNCHRONIZE");
        FileProxyService.getInstance().moveFile("10008", screen.folder("Keep1").getId()); // file_001.txt
        FileProxyService.getInstance().moveFile("10009", screen.folder("Drop1").getId()); // file_002.txt
        screen.click("SYNCHRONIZE");
        assertEquals("1", screen.folder("Keep1").getFilesCnt());
        assertEquals("1", screen.folder("Drop1").getFilesCnt());

        screen.select("Keep1");
        OptionPanes.answer(JOptionPane.OK_OPTION); // "move the files to Unsorted" is preselected
        screen.click("DELETE_FOLDER");
        assertNull(screen.folder("Keep1"));
        assertEquals("_root", screen.folders().getSelectedFolderId());
        // Keep1's file now shows among the files of _root.
        assertTrue(screen.rowNames().contains("file_001.txt"));

        screen.select("Drop1");
        // Here the answer is a callback on the pane itself. It clicks the radio button labelled
        // with the DELETE text, choosing to delete the folder's files with it.
        OptionPanes.answer((Consumer<JOptionPane>) pane -> {
            for (JRadioButton radio : all(pane, JRadioButton.class)) {
                if (radio.getText().equals(I18NMessages.get("DELETE"))) {
                    radio.doClick();
                }
            }
        });
        screen.click("DELETE_FOLDER");
        assertNull(screen.folder("Drop1"));
        assertFalse(screen.rowNames().contains("file_002.txt"));
        // A search over _allfiles confirms the file is gone from the server, not just from the
        // table.
        assertTrue(FileProxyService.getInstance().searchFiles("_allfiles", "file_002", 0).isEmpty());
        assertFalse(serverFolders().contains("Keep1") || serverFolders().contains("Drop1"));
    }

    @Test
    public void folderLinkIsShownInAFieldWithACopyMenu() throws Exception {
        screen.select("Big");
        AtomicReference<String> shown = new AtomicReference<String>();
        OptionPanes.answer(FileManagerScreen.copyLink(shown));
        screen.click("GET_FOLDER_LINK");
        assertEquals("http://velnelix.com/folders/102", shown.get());
        assertEquals(shown.get(), ClipboardHelper.getClipboardContents());
    }

    @Test
    public void refreshFilesFromThePopupListsTheFolderAsTheServerHasItNow() throws Exception {
        screen.select("Documents");
        String id = null;
        // Finds the id of notes.txt in folder 101. A later match would replace an earlier one.
        for (FileEntity file : FileProxyService.getInstance().getFilesList("101")) {
            id = "notes.txt".equals(file.getName()) ? file.getId() : id;
        }
        FileProxyService.getInstance().renameFile(id, "notes-elsewhere.txt"); // as another session would
        // The table still lists the old name until the folder is refreshed.
        assertTrue(screen.rowNames().contains("notes.txt"));
        clickInPopup("Documents", "REFRESH_FILES_IN_FOLDER");
        assertTrue(screen.rowNames().contains("notes-elsewhere.txt"));
        assertFalse(screen.rowNames().contains("notes.txt"));
    }
}
