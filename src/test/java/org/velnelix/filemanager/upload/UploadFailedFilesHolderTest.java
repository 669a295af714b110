package org.velnelix.filemanager.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.filemanager.filetable.progressbar.FileProgress;
import org.velnelix.main.buttons.midmenu.StartStopUploadButton;
import org.velnelix.testsupport.StubServer;
import org.velnelix.testsupport.UploadRows;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;
import org.velnelix.usercontext.executors.CommonPausedThreadExecutor;

/**
 * Uploads that fail for want of the server wait in the queue; the upload Stop/Start button sends
 * them again, and they come back to the queue when the server is still away.
 */
public class UploadFailedFilesHolderTest {

    @BeforeClass
    public static void serverGoesAway() throws Exception {
        StubServer stub = StubServer.start();
        UserSettings.createOrLoadSetting();
        stub.logIn("gold_user", "gold_pass");
        stub.stop();
    }

    @Test
    public void failedUploadsAreQueuedHeldWhileStoppedAndSentAgainAtStart() throws Exception {
        UpDownloadEntity first = new UpDownloadEntity(), second = new UpDownloadEntity(), removed = new UpDownloadEntity();
        FileProgress firstUpload = progress(first), secondUpload = progress(second), removedUpload = progress(removed);
        removed.setFileDeletedFromTable(true);
        new UploadFileThread(firstUpload).run();
        new UploadFileThread(removedUpload).run();
        new UploadFileThread(secondUpload).run();
        assertEquals("FAIL_CAPTION", first.getStatusName());
        assertEquals("FAIL_CAPTION", second.getStatusName());
        assertEquals("IN_PROGRESS", removed.getStatusName());

        // Stop, even before any upload was queued, takes the failed ones into the paused executor.
        StartStopUploadButton startStop = new StartStopUploadButton();
        startStop.switchButtonState();
        CommonPausedThreadExecutor executor = UserContext.getInstance().getUploadThreadExecutor();
        assertEquals(2, executor.getTaskCount());
        Thread.sleep(300); // sent, they would fail at once and be back in the queue
        assertEquals(0, executor.getCompletedTaskCount());
        assertTrue(UploadFailedFilesHolder.isEmpty());

        // Start sends them; the server is still away, so both fail and wait again.
        first.setStatus("IN_PROGRESS");
        second.setStatus("IN_PROGRESS");
        startStop.switchButtonState();
        long end = System.currentTimeMillis() + 30000;
        while (executor.getCompletedTaskCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Set<FileProgress> queued = new HashSet<FileProgress>();
        queued.add(UploadFailedFilesHolder.get());
        queued.add(UploadFailedFilesHolder.get());
        assertNull(UploadFailedFilesHolder.get());
        assertTrue(queued.contains(firstUpload) && queued.contains(secondUpload));
        assertEquals("FAIL_CAPTION", first.getStatusName());
        assertEquals("FAIL_CAPTION", second.getStatusName());
    }

    /** A row for a new small file. */
    private static FileProgress progress(UpDownloadEntity record) throws Exception {
        File file = File.createTempFile("upload", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[100]);
        return UploadRows.progress(file, record);
    }
}
