/*
 * Writes a 1000-byte file through FileBodyCounter three times: with the shared upload-stopped flag
 * of UserContext off, then on, then on with the record marked removed. Each time it checks the
 * bytes written and the record's status. The flag is global, so it is set back to off after the
 * test.
 */
package org.velnelix.filemanager.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.velnelix.testsupport.SwingLookup.onEdt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.exceptions.ThreadPauseException;
import org.velnelix.filemanager.filetable.progressbar.FileProgress;
import org.velnelix.testsupport.StubServer;
import org.velnelix.testsupport.UploadRows;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;

/** The upload's file body stops at once when uploads are stopped, unless its record was removed. */
public class FileBodyCounterTest {
    private static File file;

    @BeforeClass
    public static void setUp() throws Exception {
        StubServer.start().stop(); // only for a fresh home folder, where the settings are made
        UserSettings.createOrLoadSetting();
        file = File.createTempFile("body", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[1000]);
    }

    @After
    public void start() {
        UserContext.getInstance().setUploadThreadStopped(false);
    }

    @Test
    public void stoppedUploadsPauseBeforeTheFirstByteExceptARemovedOne() throws Exception {
        UpDownloadEntity record = new UpDownloadEntity();
        FileProgress progress = UploadRows.progress(file, record);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileBodyCounter counter = new FileBodyCounter(progress);
        counter.writeTo(out);
        assertEquals(1000, counter.getBytesWritten());
        assertEquals(1000, out.size());

        UserContext.getInstance().setUploadThreadStopped(true);
        out.reset();
        // A fresh counter is needed so that its count starts at 0 rather than at the 1000 already
        // written.
        counter = new FileBodyCounter(progress);
        try {
            counter.writeTo(out);
            fail("a stopped upload went on");
        } catch (ThreadPauseException expected) {
        }
        // The pause happens before the first byte: nothing is counted and the reset stream stays
        // empty.
        assertEquals(0, counter.getBytesWritten());
        assertEquals(0, out.size());
        // An empty event-thread task lets status changes already queued there run before the
        // status is read.
        onEdt(() -> { });
        assertEquals("PAUSE_CAPTION", record.getStatusName());

        // A removed record is not paused here: the progress task aborts its post instead.
        record.setFileDeletedFromTable(true);
        // The stop flag is still on here; only the removed mark lets the write go through.
        counter = new FileBodyCounter(progress);
        counter.writeTo(out);
        assertEquals(1000, counter.getBytesWritten());
    }
}
