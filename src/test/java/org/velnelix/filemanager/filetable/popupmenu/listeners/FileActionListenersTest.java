package org.velnelix.filemanager.filetable.popupmenu.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.all;
import static org.velnelix.testsupport.SwingLookup.await;
import static org.velnelix.testsupport.SwingLookup.button;
import static org.velnelix.testsupport.SwingLookup.call;
import static org.velnelix.testsupport.SwingLookup.onEdt;
import static org.velnelix.testsupport.SwingLookup.window;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.entities.FileEntity;
import org.velnelix.filemanager.filetable.FileManagerTable;
import org.velnelix.filemanager.filetable.popupmenu.move.MoveFileDialog;
import org.velnelix.filemanager.tree.FileManagerTree;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.services.commons.FileProxyService;
import org.velnelix.testsupport.FileManagerScreen;
import org.velnelix.testsupport.OptionPanes;
import org.velnelix.utils.ClipboardHelper;

public class FileActionListenersTest {
    private static FileManagerScreen screen;

    @BeforeClass
    public static void open() throws Exception {
        screen = new FileManagerScreen("gold_user", "gold_pass");
        screen.show();
    }

    /** Right-clicks the file's row and chooses the item of the table's popup menu. */
    private static void clickInPopup(String file, String key) throws Exception {
        // Finds the row by the file's name among the visible rows and clicks the middle of its
        // first cell, so the popup acts on that row.
        Point at = call(() -> FileManagerScreen.middle(screen.table().getCellRect(screen.rowNames().indexOf(file), 0, true)));
        screen.clickInPopup(screen.table(), at, key);
    }

    /**
     * Appends " with password X" when a file has a non-empty password, so a password change shows
     * up in a plain name comparison.
     */
    private static List<String> serverNames(String folderId) {
        List<String> names = new ArrayList<String>();
        for (FileEntity file : FileProxyService.getInstance().getFilesList(folderId)) {
            names.add(file.getName() + (file.getPassword() == null || file.getPassword().isEmpty() ? "" : " with password " + file.getPassword()));
        }
        return names;
    }

    @Test
    public void renameFileWarnsOnAnEmptyAForbiddenOrATooLongNameThenRenames() throws Exception {
        screen.select("Documents");
        screen.selectRow("todo list.txt");
        OptionPanes.reset();
        // Each invalid name is followed by OK on its warning, so the warnings are recorded at 1, 3
        // and 5. The third name is 256 x characters.
        OptionPanes.answer(" ", JOptionPane.OK_OPTION, "to:do.txt", JOptionPane.OK_OPTION,
                new String(new char[256]).replace('\0', 'x'), JOptionPane.OK_OPTION);
        for (int i = 0; i < 3; i++) {
            screen.click("RENAME_FILE");
        }
        assertEquals(I18NMessages.get("CANT_ENTER_EMPTY_FILE_NAME"), OptionPanes.messages().get(1));
        assertEquals(I18NMessages.get("NOT_ALLOWED_SYMBOLS"), OptionPanes.messages().get(3));
        assertEquals(I18NMessages.get("FILE_NAME_TOO_LARGE"), OptionPanes.messages().get(5));
        // After the three refused names, the server still has the old name.
        assertTrue(serverNames("101").contains("todo list.txt"));

        // The fifth answer, a valid name, is given through the popup menu rather than the button.
        OptionPanes.answer("todo 2.txt");
        clickInPopup("todo list.txt", "RENAME_FILE");
        assertTrue(screen.rowNames().contains("todo 2.txt"));
        assertTrue(serverNames("101").contains("todo 2.txt"));
    }

    @Test
    public void deleteFileDeletesOnlyAfterTheConfirmation() throws Exception {
        screen.select("Documents");
        screen.selectRow("notes.txt");
        OptionPanes.reset();
        // Answering No leaves the file, and the confirmation quotes the file name.
        OptionPanes.answer(JOptionPane.NO_OPTION);
        screen.click("DELETE_FILE");
        assertTrue(OptionPanes.messages().get(0).contains("\"notes.txt\""));
        assertTrue(serverNames("101").contains("notes.txt"));

        OptionPanes.answer(JOptionPane.YES_OPTION);
        screen.click("DELETE_FILE");
        assertFalse(serverNames("101").contains("notes.txt"));
        // After the delete, the folder selection ends on _root.
        assertEquals("_root", screen.folders().getSelectedFolderId());
    }

    @Test
    public void moveFileMovesItToTheFolderChosenInTheDialogsTree() throws Exception {
        screen.select("Documents");
        screen.selectRow("résumé 2024.txt");
        // The click is queued with invokeLater, so this thread stays free to look for the dialog,
        // waiting up to 30 seconds, while the click runs on the event thread.
        SwingUtilities.invokeLater(() -> screen.button("MOVE_FILE").doClick());
        MoveFileDialog dialog = window(MoveFileDialog.class, 30000);
        onEdt(() -> {
            // Chooses the Empty folder in the dialog's first tree and confirms with the dialog's
            // own MOVE_FILE button.
            FileManagerTree tree = all(dialog, FileManagerTree.class).get(0);
            tree.setSelectionRow(FileManagerScreen.row(tree, "Empty"));
            button(dialog, "MOVE_FILE").doClick();
        });
        await("the move", 30000, () -> call(() -> !dialog.isShowing()));
        screen.waitForFiles();
        assertFalse(screen.rowNames().contains("résumé 2024.txt"));
        // List.of compares the whole listing, so folder 103 on the server must hold only the moved
        // file.
        assertEquals("1", screen.folder("Empty").getFilesCnt());
        assertEquals(List.of("résumé 2024.txt"), serverNames("103"));
    }

    /**
     * Renders the cell with the table's own renderer and keeps the icon description after its last
     * slash; for example, a description ending in /text-password.png gives text-password.png.
     */
    private static String icon(String file) throws Exception {
        return call(() -> {
            FileManagerTable table = screen.table();
            int row = screen.rowNames().indexOf(file);
            JLabel label = all(table.prepareRenderer(table.getCellRenderer(row, 0), row, 0), JLabel.class).get(0);
            String path = ((ImageIcon) label.getIcon()).getDescription();
            return path.substring(path.lastIndexOf('/') + 1);
        });
    }

    @Test
    public void setAndUnsetThePasswordSwitchesTheFilesIcon() throws Exception {
        screen.select("Unsorted");
        assertEquals("defaultFileIcon.png", icon("readme.txt"));
        screen.selectRow("readme.txt");
        // A non-empty answer sets the password. The empty answer given later removes it and brings
        // back the default icon.
        OptionPanes.answer("pw");
        screen.click("SET_UNSET_FILE_PASSWORD");
        assertEquals("text-password.png", icon("readme.txt"));
        assertTrue(serverNames("_root").contains("readme.txt with password pw"));

        screen.selectRow("readme.txt");
        OptionPanes.answer("");
        clickInPopup("readme.txt", "SET_UNSET_FILE_PASSWORD");
        assertEquals("defaultFileIcon.png", icon("readme.txt"));
        assertTrue(serverNames("_root").contains("readme.txt"));
    }

    @Test
    public void fileLinkIsShownInAFieldWithACopyMenu() throws Exception {
        screen.select("Unsorted");
        AtomicReference<String> shown = new AtomicReference<String>();
        // The answer built by copyLink stores the link shown in the pane into shown. The clipboard
        // must then hold the same text, here the link of file 10004.
        OptionPanes.answer(FileManagerScreen.copyLink(shown));
        clickInPopup("secret.txt", "GET_FILE_LINK");
        assertEquals("http://velnelix.com/files/10004", shown.get());
        assertEquals(shown.get(), ClipboardHelper.getClipboardContents());
    }
}
