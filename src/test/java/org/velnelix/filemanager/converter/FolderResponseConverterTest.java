/*
 * Checks how FolderResponseConverter reads folder listings, rename and delete replies, and a
 * folder's file count from JSON. Ids and counts come back as strings whether the JSON holds
 * numbers or strings.
 */
package org.velnelix.filemanager.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.velnelix.entities.FolderEntity;

public class FolderResponseConverterTest {
    private final FolderResponseConverter converter = new FolderResponseConverter();

    @Test
    public void folderListingGivesIdsNamesAndCountsAndStopsAtABadEntry() {
        assertTrue(converter.getFoldersList("{\"status\":\"OK\",\"data\":[],\"error\":null}").isEmpty());

        // Reading stops at the third entry, which has no files_cnt. The fourth entry, 103, is then
        // dropped too, although it is complete, which leaves 2 folders.
        List<FolderEntity> folders = converter.getFoldersList("{\"status\":\"OK\",\"data\":["
                + "{\"folder_id\":\"_root\",\"files_cnt\":3},{\"folder_id\":101,\"name\":\"Docs\",\"files_cnt\":\"12\"},"
                + "{\"folder_id\":102,\"name\":\"no count\"},{\"folder_id\":103,\"name\":\"Late\",\"files_cnt\":1}]}");
        assertEquals(2, folders.size());
        assertEquals("_root", folders.get(0).getId());
        // The root entry has no name and gets an empty one.
        assertEquals("", folders.get(0).getName());
        assertEquals("3", folders.get(0).getFilesCnt());
        assertEquals("101", folders.get(1).getId());
        assertEquals("Docs", folders.get(1).getName());
        assertEquals("12", folders.get(1).getFilesCnt());
    }

    @Test
    public void renameIsRefusedByTheStringFalseAndOtherwiseTakesTheFolderId() {
        FolderEntity folder = new FolderEntity();
        folder.setId("101");
        // Only the string false in result refuses the rename, and the folder keeps its id. A reply
        // with folder_id instead overwrites the id, here with 105.
        assertFalse(converter.getRenamedFolderEntity("{\"status\":\"OK\",\"data\":{\"result\":\"false\"}}", folder));
        assertEquals("101", folder.getId());
        assertTrue(converter.getRenamedFolderEntity("{\"status\":\"OK\",\"data\":{\"folder_id\":105}}", folder));
        assertEquals("105", folder.getId());

        assertFalse(converter.getResultOfDelete("{\"data\":{\"result\":\"false\"}}"));
        assertTrue(converter.getResultOfDelete("{\"data\":{\"result\":\"true\"}}"));
    }

    @Test
    public void folderInfoCountIsReadUnderTheLiteralFolderIdKey() {
        // The count sits under the literal key folder_id, not under the folder's real id, and it
        // may be a number or a string.
        assertEquals(120, converter.getFilesInFolder("{\"status\":\"OK\",\"data\":{\"folder_id\":{\"files_cnt\":120}}}"));
        assertEquals(7, converter.getFilesInFolder("{\"data\":{\"folder_id\":{\"files_cnt\":\"7\"}}}"));
    }
}
