/*
 * Checks the search of the file list on one shared logged-in screen. A search lists only the
 * matching files of the selected folder, and an empty search lists the whole folder again.
 */
package org.velnelix.filemanager.panels;

import static org.junit.Assert.assertEquals;
import static org.velnelix.testsupport.SwingLookup.all;
import static org.velnelix.testsupport.SwingLookup.onEdt;

import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.testsupport.FileManagerScreen;

public class FilesListPanelTest {
    private static FileManagerScreen screen;

    @BeforeClass
    public static void open() throws Exception {
        screen = new FileManagerScreen("gold_user", "gold_pass");
    }

    @Test
    public void searchListsTheMatchesOfTheSelectedFolderAndAnEmptySearchTheFolder() throws Exception {
        screen.select("Documents");
        JTextField field = screen.files().getSearchTextField();
        // Enter in the field
        onEdt(() -> {
            field.setText("TODO");
            field.postActionEvent();
        });
        assertEquals(Arrays.asList("todo list.txt"), screen.rowNames());

        // the search button next to it, in a folder where the text matches nothing
        JButton searchButton = all(field.getParent(), JButton.class).get(0);
        screen.select("Unsorted");
        onEdt(() -> {
            field.setText("todo");
            searchButton.doClick();
        });
        assertEquals(0, screen.rowNames().size());

        onEdt(() -> {
            field.setText("");
            searchButton.doClick();
        });
        // The names are compared as sets, since only which files come back is checked, not their
        // order.
        assertEquals(new HashSet<String>(Arrays.asList("readme.txt", "exact_1MiB.bin", "random_3MB.bin", "secret.txt")),
                new HashSet<String>(screen.rowNames()));
    }
}
