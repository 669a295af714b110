/*
 * Checks how FileResponseConverter turns a reply into FileEntity objects. An empty data array, a
 * null data value and an absent data key each give an empty list. Each entry of a data object
 * becomes one entity, with its fields read from that entry.
 */
package org.velnelix.services.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.velnelix.entities.FileEntity;

public class FileResponseConverterTest {
    private final FileResponseConverter converter = new FileResponseConverter();

    @Test
    public void anEmptyDataArrayOrNoDataGivesNoFiles() {
        assertTrue(converter.getFilesList("{\"status\":\"OK\",\"data\":[],\"error\":null}").isEmpty());
        assertTrue(converter.getFilesList("{\"status\":\"OK\",\"data\":null}").isEmpty());
        assertTrue(converter.getFilesList("{\"status\":\"OK\"}").isEmpty());
    }

    @Test
    public void eachFileObjectBecomesAnEntity() throws Exception {
        // The data object is keyed by file id. Size arrives as the text "48" and download_cnt as a
        // number, yet they are expected back as Long 48 and Integer 2.
        List<FileEntity> files = converter.getFilesList("{\"status\":\"OK\",\"data\":{"
                + "\"10001\":{\"file_id\":10001,\"filename\":\"readme.txt\",\"file_password\":\"\",\"size\":\"48\","
                + "\"download_cnt\":2,\"dt_added\":\"2024-01-02 03:04:05\",\"dt_expires\":\"2024-04-01 03:04:05\"}}}");
        assertEquals(1, files.size());
        FileEntity file = files.get(0);
        assertEquals("10001", file.getId());
        assertEquals("readme.txt", file.getName());
        assertEquals("", file.getPassword());
        assertEquals(Long.valueOf(48), file.getSize());
        assertEquals(Integer.valueOf(2), file.getDownloadNum());
        // Both dates are compared with the same pattern parsed in the default time zone, so the
        // test holds in any zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(format.parse("2024-01-02 03:04:05"), file.getCreated());
        assertEquals(format.parse("2024-04-01 03:04:05"), file.getWillBeDeleted());

        // This entry lacks filename and file_password, and gives file_id as text and download_cnt
        // as text. The two missing fields are expected to differ: the name becomes "" and the
        // password stays null.
        file = converter.getFilesList("{\"data\":{\"a\":{\"file_id\":\"7\",\"size\":1,\"download_cnt\":\"0\","
                + "\"dt_added\":\"2024-01-02 03:04:05\",\"dt_expires\":\"2024-04-01 03:04:05\"}}}").get(0);
        assertEquals("", file.getName());
        assertNull(file.getPassword());
    }
}
