/*
 * Checks the file table's paged loading in a file manager window opened once for a gold account
 * and shared by all tests. The row count reports the whole folder, while file entries are fetched
 * from the server only as rows are asked for. Pages must land in order, with none fetched twice,
 * also for search results. A last test covers the state where no folder is selected.
 */
package org.velnelix.filemanager.filetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.velnelix.testsupport.SwingLookup.call;
import static org.velnelix.testsupport.SwingLookup.onEdt;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.entities.FileEntity;
import org.velnelix.services.commons.FileProxyService;
import org.velnelix.testsupport.FileManagerScreen;

public class FileManagerTableModelTest {
    private static FileManagerScreen screen;

    @BeforeClass
    public static void open() throws Exception {
        screen = new FileManagerScreen("gold_user", "gold_pass");
        screen.show();
    }

    private static List<String> names(List<FileEntity> files) {
        List<String> names = new ArrayList<String>();
        for (FileEntity file : files) {
            names.add(file.getName());
        }
        return names;
    }

    /**
     * Reads the names of the entities the model holds so far, not the rows it reports.
     */
    private static List<String> loaded() throws Exception {
        return call(() -> names(screen.table().getFileModel().getFileEntities()));
    }

    @Test
    public void bigFolderShowsAllItsFilesWhenTheScrollbarIsDraggedToTheEnd() throws Exception {
        // Big holds 120 files. All 120 count as rows, but only the first 50 are loaded after
        // selecting the folder.
        screen.select("Big");
        assertEquals(120, (int) call(() -> screen.table().getRowCount()));
        assertEquals(50, loaded().size());
        // Moving the scrollbar to its maximum and painting at once makes the table ask for the
        // last rows. That must bring in every remaining page.
        onEdt(() -> {
            JScrollBar bar = ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, screen.table()))
                    .getVerticalScrollBar();
            bar.setValue(bar.getMaximum());
            screen.table().paintImmediately(screen.table().getVisibleRect());
        });
        // The expected names are file_001.txt to file_120.txt. They are compared as sets, so this
        // test checks completeness, not order.
        TreeSet<String> expected = new TreeSet<String>();
        for (int i = 1; i <= 120; i++) {
            expected.add(String.format("file_%03d.txt", i));
        }
        assertEquals(120, loaded().size());
        assertEquals(expected, new TreeSet<String>(loaded()));
    }

    @Test
    public void rowsPastTheLoadedOnesAreTheNextPagesInOrderAlsoWhileSearching() throws Exception {
        screen.select("Big");
        FileProxyService service = FileProxyService.getInstance();
        List<String> pages = new ArrayList<String>();
        // The reference is read page by page, pages 0 to 2, straight from the service for folder
        // 102, the Big folder.
        for (int page = 0; page < 3; page++) {
            pages.addAll(names(service.getFilesList("102", page)));
        }
        // the last row first, as a drag to the end asks, then one in the middle: nothing is fetched twice
        assertEquals(pages.get(119), call(() -> screen.table().getFileModel().getValueAt(119, 0)));
        assertEquals(pages.get(60), call(() -> screen.table().getFileModel().getValueAt(60, 0)));
        // The loaded list equals the three pages in order. So asking for row 60 after row 119
        // fetched nothing again and inserted nothing out of place.
        assertEquals(pages, loaded());

        // with search text set, the next pages are the search's: "file_0" matches 99 names, 2 pages
        List<String> found = names(service.searchFiles("102", "file_0", 0));
        found.addAll(names(service.searchFiles("102", "file_0", 1)));
        // The text field and a first search page with a total of 99 put the model in search mode.
        // Row 98 must then come from the second search page, not from the folder's pages.
        onEdt(() -> {
            screen.files().getSearchTextField().setText("file_0");
            screen.files().populateFilesList(service.searchFiles("102", "file_0", 0), 99);
        });
        assertEquals(found.get(98), call(() -> screen.table().getFileModel().getValueAt(98, 0)));
        assertEquals(found, loaded());
    }

    @Test
    public void withNoFolderSelectedNoFilesAreInProgress() throws Exception {
        // "All files" clicked, then Ctrl+clicked: neither tree has a selection
        onEdt(() -> screen.folders().getAllFilesTree().setSelectionRow(0));
        // Waits for the All files listing before clearing the selection, so loading doesn't run
        // into the check.
        screen.waitForFiles();
        onEdt(() -> screen.folders().getAllFilesTree().clearSelection());
        // With neither tree selected, the in-progress check must still answer false.
        assertFalse(call(() -> screen.files().isInProgressFilesExists()));
    }
}
