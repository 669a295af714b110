/*
 * Drives the running main window of a logged-in gold account against the stub server and checks,
 * through the rows of the downloads table and the bytes on disk, how its download jobs behave. The
 * class setup runs once for all tests: it seeds a dump of one unfinished download, opens the
 * window, accepts the offer to continue that download and then the offer for a copied link, and
 * waits for both downloads to succeed. The tests share the window, the stub, the settings and the
 * rows table, so each one takes a snapshot of the rows first and picks out only the rows it added.
 * A test that changes a setting puts it back in a finally block.
 */
package org.velnelix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.velnelix.download.MainWindow.*;
import static org.velnelix.testsupport.SwingLookup.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.download.gold.entities.DownloadStatusTracker;
import org.velnelix.download.gold.entities.InProgressDownloadsHolder;
import org.velnelix.download.util.DownloadFailedFilesHolder;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.main.AppFrame;
import org.velnelix.main.buttons.midmenu.StartStopDownloadButton;
import org.velnelix.testsupport.OptionPanes;
import org.velnelix.testsupport.StubServer;
import org.velnelix.ui.CopyPastePopupMenu;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;

/** The download jobs of a gold account, in the running main window against the stub. */
public class GoldDownloadJobsTest {
    /**
     * Size of one download part in bytes (256 KiB), the same size the part rules test checks; the
     * restart test uses it to find where part 1 lies in the file.
     */
    private static final int PART = 262144;
    private static StubServer stub;
    private static File unfinished;
    /**
     * Counts every read of the copied text's transfer data, so a test can see that the clipboard
     * was read again after the link was offered.
     */
    private static final AtomicInteger clipboardReads = new AtomicInteger();
    /**
     * The link sits inside other words, so the clipboard tracking has to find it within the text
     * rather than take the whole text as a link.
     */
    private static final String COPIED = "see http://velnelix.com/files/10001 please";

    @BeforeClass
    public static void startWithAnUnfinishedDownloadAndALinkCopied() throws Exception {
        // The stub runs for the whole class and is stopped once after all tests.
        stub = StubServer.start("--delay", "1");
        UserSettings.createOrLoadSetting();
        stub.logIn("gold_user", "gold_pass");
        // Clipboard tracking is switched on before the window opens.
        UserSettings.setTrackClipboardForLinks("true");
        // the last run left random_3MB.bin unfinished with only part 1 written (zeros here, so
        // that fetching it again would show)
        downloadDir().mkdirs();
        // 3000017 bytes split into 262144-byte parts gives 12 parts, which is why the bitmap below
        // has 12 positions.
        unfinished = new File(downloadDir(), "random_3MB.bin");
        // The file starts as all zeros, so any part fetched from the stub overwrites zeros with
        // stub bytes, and any part left alone stays zero.
        Files.write(unfinished.toPath(), new byte[3000017]);
        Properties dump = new Properties();
        // Keyed by the destination path, with the value "parts bitmap|file link", the format that
        // the dump test in GoldDownloaderRulesTest checks; position 1 of the bitmap is set, so
        // part 1 counts as already written.
        dump.put(unfinished.getPath(), "010000000000|http://velnelix.com/files/10003");
        // The dump is written into the app's settings folder before open(), so the window finds it
        // when it starts.
        try (FileOutputStream out = new FileOutputStream(new File(AppFrame.getDfManagerSettingsDir(), "inProgressDownloadsgold.properties"))) {
            dump.store(out, "");
        }
        // Two queued YES answers, taken in the order the two offers awaited below appear: first
        // the offer to continue the previous downloads, then the offer for the copied link.
        OptionPanes.answer(JOptionPane.YES_OPTION, JOptionPane.YES_OPTION);
        open();
        OptionPanes.awaitMessage(I18NMessages.get("ADD_PREVIOUS_DOWNLOADS_MSG"), 20000);
        awaitDone("10003");
        // then a link copied in another program; the reads of the clipboard are counted. Not
        // before: the two offers add their rows from two threads, which a person answering one
        // offer after the other doesn't do at the same moment.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(COPIED) {
            @Override
            public Object getTransferData(DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException, java.io.IOException {
                clipboardReads.incrementAndGet();
                return super.getTransferData(flavor);
            }
        }, null);
        // The offer's message contains the link found inside COPIED; the second queued YES accepts
        // it.
        OptionPanes.awaitMessage("http://velnelix.com/files/10001", 20000);
        awaitDone("10001");
    }

    /**
     * Matches any row with this id whose status key is SUCCESS_CAPTION. It is used only during
     * setup, when no earlier rows with that id exist.
     */
    private static void awaitDone(String id) throws Exception {
        await("the download of " + id + " started at start", 20000, () -> rows().stream()
                .anyMatch(row -> id.equals(row.getId()) && "SUCCESS_CAPTION".equals(row.getStatusName())));
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.stop();
    }

    /**
     * Reads the stub's copy of the file with this id, the bytes a complete download must match.
     */
    private static byte[] stubBytes(String id) throws Exception {
        return Files.readAllBytes(new File(stub.dataDir(), "files/" + id + ".bin").toPath());
    }

    /**
     * The downloads' start/stop toggle, found as the first StartStopDownloadButton in the main
     * panel.
     */
    private static JButton startStop() {
        return first(main(), StartStopDownloadButton.class);
    }

    @Test
    public void unfinishedDownloadContinuesAfterRestartFromThePartsWritten() throws Exception {
        // Expected contents: the stub's bytes everywhere except where part 1 was marked written
        // and so was left as zeros.
        byte[] expected = stubBytes("10003");
        // part 0 ends on part 1's first byte; the rest of part 1 was not fetched again
        Arrays.fill(expected, PART + 1, 2 * PART, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(unfinished.toPath()));
    }

    @Test
    public void fileManagerDownloadsInPartsFromToolbarAndPopup() throws Exception {
        // Snapshot taken before clicking, so that awaitNewRow ignores the rows the setup added for
        // the same ids.
        List<UpDownloadEntity> before = rows();
        selectFile("random_3MB.bin");
        click(main(), "DOWNLOAD_FILE");
        UpDownloadEntity big = awaitNewRow(before, "10003");
        // The toolbar click switches to the downloads screen; the second file is then picked back
        // in the file manager.
        await("the downloads screen", 5000, () -> call(() -> downloads().isShowing()));
        selectFile("exact_1MiB.bin");
        // The second download starts from the file table's right-click menu rather than from the
        // toolbar.
        click(popupOnSelectedRow(fileTable()), "DOWNLOAD_FILE");
        UpDownloadEntity exact = awaitNewRow(before, "10002");
        // Both files have to end up directly in the configured download folder.
        assertEquals(downloadDir(), awaitFile(stub, big, 20000).getParentFile());
        assertEquals(downloadDir(), awaitFile(stub, exact, 20000).getParentFile());
        awaitStatus(big, "SUCCESS_CAPTION");
    }

    @Test
    public void passwordIsAskedAgainWhenWrongAndCancelRejects() throws Exception {
        // Three queued answers: a wrong password, OK on the error message, then the correct
        // password, so the prompt has to appear again after the wrong one.
        OptionPanes.answer("bad", JOptionPane.OK_OPTION, "secret");
        List<UpDownloadEntity> before = rows();
        selectFile("secret.txt");
        click(main(), "DOWNLOAD_FILE");
        awaitFile(stub, awaitNewRow(before, "10004"), 15000);
        OptionPanes.awaitMessage(I18NMessages.get("YOU_ENTER_INCORRECT_PASSWORD"), 1000);

        // One CANCEL at the password prompt: the new row ends as rejected and a notice that the
        // download was canceled is shown.
        OptionPanes.answer(JOptionPane.CANCEL_OPTION);
        before = rows();
        selectFile("secret.txt");
        click(main(), "DOWNLOAD_FILE");
        awaitStatus(awaitNewRow(before, "10004"), "REJECTED_CAPTION");
        OptionPanes.awaitMessage(I18NMessages.get("NOT_DOWNLOAD_CANCELED_PASS_FILE"), 5000);
    }

    @Test
    public void downloadByUrlTakesSeveralLinksAndWarnsOfUnknownOnes() throws Exception {
        List<UpDownloadEntity> before = rows();
        // One text holding three links across a line break and other words; 99999 has no file on
        // the stub.
        downloadByUrl("http://velnelix.com/files/10006\nalso http://velnelix.com/files/10007 and http://velnelix.com/files/99999 please");
        // The saved names come from the stub's file names, including a space and accented letters,
        // not from the ids in the links.
        assertEquals("todo list.txt", awaitFile(stub, awaitNewRow(before, "10006"), 15000).getName());
        assertEquals("r\u00e9sum\u00e9 2024.txt", awaitFile(stub, awaitNewRow(before, "10007"), 15000).getName());
        awaitStatus(awaitNewRow(before, "99999"), "REJECTED_CAPTION");
        String warning = OptionPanes.awaitMessage(I18NMessages.get("CANT_LOAD_FILES"), 15000);
        // The warning has to name the unknown link and must not list any link that did download.
        assertTrue(warning, warning.contains("http://velnelix.com/files/99999") && !warning.contains("10006"));
    }

    /**
     * Starts a download and clicks Stop at once, as a user does, and waits for the paused row. One
     * thread per file and a bandwidth limit meanwhile, so that the download can't finish all its
     * parts before Stop holds the rest, even when they start first.
     */
    private static UpDownloadEntity startThenStop(String fileId, EdtAction start) throws Exception {
        List<UpDownloadEntity> before = rows();
        // The user's threads-per-file value is saved here so the finally block can put it back;
        // the bandwidth is set back to 0, which the bandwidth test also uses after its limited
        // run.
        String threads = UserSettings.getMaxThreadsPerFile();
        UserSettings.setMaxThreadsPerFile("1");
        UserSettings.setBandwidth("8000");
        try {
            onEdt(() -> {
                start.run();
                startStop().doClick(0);
            });
            UpDownloadEntity row = awaitNewRow(before, fileId);
            // The row counts as stopped only once its status key reads PAUSE_CAPTION.
            awaitStatus(row, "PAUSE_CAPTION");
            return row;
        } finally {
            UserSettings.setBandwidth("0");
            UserSettings.setMaxThreadsPerFile(threads);
        }
    }

    @Test
    public void stopPausesStartResumesAndRetriesAFailedDownload() throws Exception {
        // Starts a second download of the file that the setup already completed, this time from
        // the file manager's toolbar.
        selectFile("random_3MB.bin");
        UpDownloadEntity row = startThenStop("10003", () -> button(main(), "DOWNLOAD_FILE").doClick(0));
        // With the stub down, clicking Start again has to turn the paused row into a failed one
        // instead of leaving it paused.
        stub.stop();
        onEdt(() -> startStop().doClick(0));
        awaitStatus(row, "FAIL_CAPTION");
        // After the stub restarts, the same row has to finish with the full stub bytes through the
        // start/stop button alone.
        stub.restart();
        onEdt(() -> startStop().doClick(0));
        onEdt(() -> startStop().doClick(0));
        awaitFile(stub, row, 20000);
        awaitStatus(row, "SUCCESS_CAPTION");
    }

    /** What the menu item's Desktop call reported: its error naming the path, or no desktop here. */
    private static String desktopCall(JPopupMenu menu, String key) throws Exception {
        // The previous System.err is restored in finally, on both the return and the throw paths,
        // so later output goes back to the console.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The PrintStream autoflushes, so whatever the menu action prints is in the buffer by the
        // time it is returned.
        System.setErr(new PrintStream(printed, true));
        try {
            click(menu, key);
        } catch (RuntimeException | Error e) {
            // A Throwable from the click, such as UnsupportedOperationException when no desktop is
            // available, is returned as text so the caller can accept it.
            return String.valueOf(e);
        } finally {
            System.setErr(err);
        }
        return printed.toString();
    }

    @Test
    public void recordsOpenFolderAndFileAndAreDeleted() throws Exception {
        List<UpDownloadEntity> before = rows();
        downloadByUrl("http://velnelix.com/files/10008");
        UpDownloadEntity row = awaitNewRow(before, "10008");
        File file = awaitFile(stub, row, 15000);
        selectRow(row);
        String folder = desktopCall(popupOnSelectedRow(downloadTable()), "OPEN_FOLDER_WITH_FILE");
        // Accepts either a report naming the file's folder or the message that the platform has no
        // desktop support, so the test passes both with and without a desktop.
        assertTrue(folder, folder.contains(file.getParent()) || folder.contains("UnsupportedOperation"));
        String opened = desktopCall(popupOnSelectedRow(downloadTable()), "OPEN_FILE");
        assertTrue(opened, opened.contains(file.getPath()) || opened.contains("UnsupportedOperation"));
        click(popupOnSelectedRow(downloadTable()), "DELETE_RECORD");
        assertFalse(rows().contains(row));
        // The uploads screen has its own "delete all" button, so the downloads screen is shown
        // first to make the lookup find the downloads' button.
        onEdt(() -> main().showDownloadScreen()); // its toolbar's "delete all", not the uploads' one
        click(main(), "DELETE_ALL_FILES");
        assertTrue(rows().isEmpty());
        // Deleting records clears the table but leaves the downloaded file on disk.
        assertTrue(file.isFile());
    }

    /**
     * True while any gold tracker in InProgressDownloadsHolder points at this row's destination.
     * The stream runs over a copied list, not over the holder's live list.
     */
    private static boolean tracked(UpDownloadEntity row) {
        return new ArrayList<DownloadStatusTracker>(InProgressDownloadsHolder.getGoldEntities()).stream()
                .anyMatch(tracker -> tracker.getDestinationPath().equals(row.getDestination()));
    }

    @Test
    public void deletingTheRecordOfARunningDownloadStopsIt() throws Exception {
        // Started through the download-by-URL dialog directly, since startThenStop already runs
        // the action on the event dispatch thread.
        UpDownloadEntity row = startThenStop("10003", () -> byUrl("http://velnelix.com/files/10003"));
        selectRow(row);
        click(main(), "DELETE_RECORD");
        assertFalse(rows().contains(row));
        // Removing the record does not drop its tracker: the paused download stays tracked, which
        // this line checks first.
        await("the download tracked", 5000, () -> tracked(row));
        // Start resumes the download whose record is gone; after that, its tracker has to
        // disappear.
        onEdt(() -> startStop().doClick(0));
        // it ends for good: not queued as failed, nothing left to resume at the next start
        await("the tracker dropped", 20000, () -> !tracked(row));
        // No failed download was queued for a later retry.
        assertTrue(DownloadFailedFilesHolder.isEmpty());
        // The file never received all of the stub's bytes, so the download ended before it was
        // complete.
        assertFalse(Arrays.equals(stubBytes("10003"), Files.readAllBytes(new File(row.getDestination()).toPath())));
    }

    @Test
    public void copiedLinksAreOfferedOnceButNotThoseCopiedByTheProgram() throws Exception {
        // Setup accepted the 10001 offer; the clipboard has to be read at least once more after
        // that, and the link must still not be offered a second time.
        await("the clipboard read again after the offer", 15000, () -> clipboardReads.get() >= 2);
        assertEquals(1, OptionPanes.messages().stream().filter(m -> m.contains("files/10001")).count());
        // Copying through the program's own copy/paste menu puts 10002 on the clipboard. That link
        // must never be offered.
        click(new CopyPastePopupMenu(new JTextField("http://velnelix.com/files/10002")), "COPY");
        // The pause gives the clipboard tracking time to see the program's own copy before an
        // outside copy replaces it.
        Thread.sleep(10500);
        // NO is queued for the 10005 offer, which has to appear to show that tracking still works;
        // the program copy of 10002 must not produce a message.
        OptionPanes.answer(JOptionPane.NO_OPTION);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("http://velnelix.com/files/10005"), null);
        OptionPanes.awaitMessage("files/10005", 15000);
        assertFalse(OptionPanes.messages().stream().anyMatch(m -> m.contains("files/10002")));
    }

    @Test
    public void bandwidthLimitSlowsTheDownload() throws Exception {
        // A fixed seed makes the 12,000,000 random bytes the same on every run; the file is
        // uploaded to the stub so it is larger than the seeded files.
        byte[] bytes = new byte[12000000];
        new Random(7).nextBytes(bytes);
        String id = upload("big.bin", bytes);
        UserSettings.setBandwidth("32000");
        try {
            // The time counts from before the dialog opens until the bytes on disk match the
            // stub's copy.
            long start = System.currentTimeMillis();
            List<UpDownloadEntity> before = rows();
            downloadByUrl("http://velnelix.com/files/" + id);
            awaitFile(stub, awaitNewRow(before, id), 30000);
            long took = System.currentTimeMillis() - start;
            // 12 MB at 32000 Kbit/s take about 2.9 s; unlimited, a fraction of that
            assertTrue("took " + took + " ms", took > 1500);
        } finally {
            UserSettings.setBandwidth("0");
        }
    }

    @Test
    public void downloadIntoAMissingFolderFailsWithAWarning() throws Exception {
        // The folder is changed without saving the settings and is put back in finally, so later
        // tests download into the real folder again.
        String dir = UserSettings.getDownloadDir();
        File missing = new File(dir, "gone/sub");
        UserSettings.setDownloadDirWithoutSave(missing.getPath());
        try {
            List<UpDownloadEntity> before = rows();
            downloadByUrl("http://velnelix.com/files/10005");
            UpDownloadEntity row = awaitNewRow(before, "10005");
            // The warning has to name the missing folder, and the row ends as failed instead of
            // the app creating the folder.
            OptionPanes.awaitMessage(missing.getPath(), 15000);
            awaitStatus(row, "FAIL_CAPTION");
        } finally {
            UserSettings.setDownloadDirWithoutSave(dir);
        }
    }

    @Test
    public void aFinishedDownloadLeavesNoThreadsBehind() throws Exception {
        // the threads the downloads' own pool keeps for the next files are there before
        UserContext.getInstance().getMultipleThreadDownloadExecutor().prestartAllCoreThreads();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        List<UpDownloadEntity> rows = rows();
        downloadByUrl("http://velnelix.com/files/10003");
        awaitStatus(awaitNewRow(rows, "10003"), "SUCCESS_CAPTION");
        // Only threads that are new since the snapshot and whose names start with "pool-", the
        // prefix of the JDK's default executor thread names, count as left behind by the download.
        await("the download's threads ended", 10000, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
    }
}
