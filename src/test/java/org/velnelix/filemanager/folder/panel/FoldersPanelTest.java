/*
 * Logs in one shared screen for the class and checks the folders panel. rows() turns each tree row
 * into the text its renderer draws. The tests select rows on the event thread, wait for the file
 * listing, and then read the listing and the selected folder id.
 */
package org.velnelix.filemanager.folder.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.call;
import static org.velnelix.testsupport.SwingLookup.onEdt;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.testsupport.FileManagerScreen;

public class FoldersPanelTest {
    private static FileManagerScreen screen;

    @BeforeClass
    public static void open() throws Exception {
        screen = new FileManagerScreen("gold_user", "gold_pass");
    }

    /** Each row of the folders tree as its renderer draws it, tags dropped: "Big 120". */
    private List<String> rows() throws Exception {
        return call(() -> {
            JTree tree = screen.folders().getFoldersTree();
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < tree.getRowCount(); i++) {
                // The row is rendered as an unselected, expanded leaf without focus, so the text
                // is what the tree shows for row i whatever the node's real state.
                JLabel label = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree,
                        tree.getPathForRow(i).getLastPathComponent(), false, true, true, i, false);
                // Tags are stripped and the ends trimmed, so an HTML label keeps only its visible
                // words, such as Big 120.
                rows.add(label.getText().replaceAll("<[^>]*>", "").trim());
            }
            return rows;
        });
    }

    @Test
    public void treeListsTheFoldersWithCountsAndSelectingOneListsItsFiles() throws Exception {
        assertEquals("[Unsorted 4, My files, Big 120, Documents 3, Empty 0]", rows().toString());
        screen.select("Unsorted");
        assertTrue(screen.rowNames().containsAll(List.of("readme.txt", "exact_1MiB.bin", "random_3MB.bin", "secret.txt")));

        boolean busyWhileLoading = call(() -> {
            // Row 3 is Documents in the order checked above (Unsorted 0, My files 1, Big 2,
            // Documents 3). The glass pane is read in the same event-thread task as the selection,
            // before the listing can arrive.
            screen.folders().getFoldersTree().setSelectionRow(3);
            return screen.glassPane.isVisible();
        });
        screen.waitForFiles();
        assertTrue(busyWhileLoading);
        assertFalse(screen.glassPane.isVisible());
        assertEquals("101", screen.folders().getSelectedFolderId());
        assertTrue(screen.rowNames().containsAll(List.of("notes.txt", "todo list.txt", "résumé 2024.txt")));
        // Exactly 3 files, which matches the count shown in the tree as Documents 3.
        assertEquals(3, screen.rowNames().size());

        // the "My files" label node: the folder stays selected and its files stay listed
        onEdt(() -> screen.folders().getFoldersTree().setSelectionRow(1));
        screen.waitForFiles();
        assertEquals("101", screen.folders().getSelectedFolderId());
        assertEquals(3, screen.rowNames().size());
    }

    @Test
    public void allFilesListsTheFilesOfEveryFolder() throws Exception {
        onEdt(() -> screen.folders().getAllFilesTree().setSelectionRow(0));
        screen.waitForFiles();
        assertEquals("_allfiles", screen.folders().getSelectedFolderId());
        assertEquals(null, call(() -> screen.folders().getFoldersTree().getSelectionPath()));
        List<String> names = screen.rowNames();
        // 127 is the sum of every folder's count: 4 + 120 + 3 + 0.
        assertEquals(127, names.size());
        assertTrue(names.containsAll(List.of("readme.txt", "notes.txt", "file_001.txt", "file_120.txt")));
    }
}
