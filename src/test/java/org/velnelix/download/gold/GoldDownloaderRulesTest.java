/*
 * Checks rules of the gold downloader without any window or server: part boundaries, the format of
 * the dump written for downloads still in progress, and the status of a download when progress
 * arrives in the millisecond it starts. Setup runs once: it points user.home at a new temporary
 * folder, so settings and the dump file are created there, and puts the user context in gold mode.
 * The dump test fills InProgressDownloadsHolder through downloaders and trackers, then reads the
 * written properties back.
 */
package org.velnelix.download.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.download.gold.entities.DownloadStatusTracker;
import org.velnelix.download.gold.entities.InProgressDownloadsHolder;
import org.velnelix.download.gold.workers.DumpDownloadStatusRunnable;
import org.velnelix.download.gold.workers.MultiThreadFileDownloader;
import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.entities.UpDownloadProgressCell;
import org.velnelix.entities.UserPreferences;
import org.velnelix.upload.table.UpDownloadTableModel;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;

public class GoldDownloaderRulesTest {
    private static File dir;

    @BeforeClass
    public static void goldAccountInAFreshHome() throws Exception {
        dir = Files.createTempDirectory("home").toFile();
        // The dump is written under user.home, so the test reads it later from dir/dfmanager.
        System.setProperty("user.home", dir.getPath());
        UserSettings.createOrLoadSetting();
        UserPreferences gold = new UserPreferences();
        gold.setMode("gold");
        UserContext.getInstance().setUserPreferences(gold);
    }

    @Test
    public void partsAreQuarterMebibytesAskedOneBytePastTheirEnd() {
        // Part 0 covers 0 up to 262144 and part 3 covers 3 × 262144 = 786432 up to 4 × 262144 =
        // 1048576; each end equals the next part's start.
        assertTrue(new DownloadPart("u", null, 0, null).toString().contains("start=0, end=262144}"));
        assertTrue(new DownloadPart("u", null, 3, null).toString().contains("start=786432, end=1048576}"));
    }

    @Test
    public void restoreStringHasABitmapOfPartsAndTheFileLinkAndTheIdsNotYetNamed() throws Exception {
        File exact = new File(dir, "exact.bin");
        File odd = new File(dir, "odd.bin");
        // an exact multiple of the part size gets one more part, that starts at the end
        new MultiThreadFileDownloader("http://h/dl/k/exact.bin", 1048576L, new FileWriter(new DownloadStatusEntity(5), exact.getPath()),
                "http://velnelix.com/files/10002").addEntityToInProgressList();
        new MultiThreadFileDownloader("http://h/dl/k/odd.bin", 3000017L, new FileWriter(new DownloadStatusEntity(12), odd.getPath()),
                "http://velnelix.com/files/10003").addEntityToInProgressList();
        // A tracker for 4 parts with parts 1 and 3 marked written, giving "0101": a 1 marks a part
        // that is done.
        DownloadStatusTracker half = new DownloadStatusTracker("http://velnelix.com/files/10004", new File(dir, "half.bin").getPath(), 4);
        half.setPartDownloaded(1);
        half.setPartDownloaded(3);
        InProgressDownloadsHolder.addGoldEntity(half);
        // Ids without a name are stored in the order they were added, 10005, 10006, 10004, and
        // that order appears in the "-" entry.
        InProgressDownloadsHolder.addFileIdWithoutName("10005");
        InProgressDownloadsHolder.addFileIdWithoutName("10006");
        InProgressDownloadsHolder.addFileIdWithoutName("10004");
        new DumpDownloadStatusRunnable().storeDownloadsToFile();

        Properties dump = new Properties();
        try (FileInputStream in = new FileInputStream(new File(dir, "dfmanager/inProgressDownloadsgold.properties"))) {
            dump.load(in);
        }
        // Four entries: one for each of the three files, plus the "-" entry for the ids without a
        // name.
        assertEquals(4, dump.size());
        assertEquals("00000|http://velnelix.com/files/10002", dump.getProperty(exact.getPath()));
        assertEquals("000000000000|http://velnelix.com/files/10003", dump.getProperty(odd.getPath()));
        assertEquals("0101|http://velnelix.com/files/10004", dump.getProperty(new File(dir, "half.bin").getPath()));
        // Under the key "-", the value "-|" is followed by the ids joined with "?".
        assertEquals("-|10005?10006?10004", dump.getProperty("-"));
    }

    @Test
    public void progressIsShownInTheMillisecondTheDownloadStarts() {
        UpDownloadEntity row = new UpDownloadEntity();
        row.setSize(1000L);
        row.setProgressBar(new UpDownloadProgressCell());
        // The row's size is 1000 bytes, and each tick below reports 250 of them.
        DownloadFileProgress progress = new DownloadFileProgress(row);
        progress.setUpDownloadTableModel(new UpDownloadTableModel());
        // most of these ticks come in the millisecond of the start
        for (int i = 0; i < 50; i++) {
            // Each tick resets the start time and then reports bytes, so a tick can come with no
            // time passed since the start; the status must still read IN_PROGRESS.
            progress.updateInitialTime();
            progress.setUploadedBytes(250L);
        }
        assertEquals("IN_PROGRESS", row.getStatusName());
    }
}
