/*
 * Drives free-account downloads through the real main window, against a stub server started with
 * "--delay 1" and logged in as a free user. It covers the countdown dialog with its ad and
 * captcha, cancelling, name clashes, pause and resume, retry after the server was down, the
 * bandwidth limit, thread clean-up and a missing download folder. The last three tests skip the UI
 * and call SingleThreadFileDownloader.run directly. A Reports object takes the place of the table
 * row there, so the outcome can be read back. All tests share one window, one log-in and the
 * stub's files, so each finds its row by comparing rows() before and after.
 */
package org.velnelix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.velnelix.download.MainWindow.*;
import static org.velnelix.testsupport.SwingLookup.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.captcha.Captcha;
import org.velnelix.download.gold.DownloadStatusEntity;
import org.velnelix.download.notgold.DownloadDialog;
import org.velnelix.download.notgold.workers.SingleThreadFileDownloader;
import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.download.services.DownloadProxyService;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.main.buttons.midmenu.StartStopDownloadButton;
import org.velnelix.testsupport.OptionPanes;
import org.velnelix.testsupport.StubServer;
import org.velnelix.usercontext.UserSettings;

/** The download jobs of a free account: countdown, captcha, one stream at a time. */
public class FreeDownloadJobsTest {
    private static StubServer stub;

    @BeforeClass
    public static void openMainWindow() throws Exception {
        stub = StubServer.start("--delay", "1");
        UserSettings.createOrLoadSetting();
        stub.logIn("free_user", "free_pass");
        OptionPanes.answer();
        open();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.stop();
    }

    /**
     * 24,000,000 random bytes from a fixed seed (11), so the content is the same on every call.
     * Returns the id the stub gives the upload, and the file is large enough for a download to be
     * stopped partway.
     */
    private static String uploadBig() throws Exception {
        byte[] bytes = new byte[24000000];
        new Random(11).nextBytes(bytes);
        return upload("big.bin", bytes);
    }

    private static void startStop() throws Exception {
        // Clicks on the event thread; a press time of 0 toggles the button at once.
        onEdt(() -> first(main(), StartStopDownloadButton.class).doClick(0));
    }

    /** The address of the file's bytes, asked for as the captcha dialog does. */
    private static String freeUrl(String id) throws Exception {
        Captcha captcha = new Captcha();
        // The image is fetched first, as the dialog does, before the challenge is read.
        captcha.getImage();
        // The two free steps: the pre-details give the download token, and the token, challenge
        // and right answer are then traded for the file's address.
        return DownloadProxyService.getFileDetail(DownloadProxyService.getFilePreDetails(id).getDownloadToken(),
                captcha.getChallenge(), stub.captchaText(captcha.getChallenge()));
    }

    private static byte[] stubBytes(String id) throws IOException {
        // The stub's own copy of the file, kept as files/<id>.bin under its data folder, against
        // which downloads are compared.
        return Files.readAllBytes(new File(stub.dataDir(), "files/" + id + ".bin").toPath());
    }

    /** Takes the place of a row: keeps what the download last reported. */
    private static class Reports extends DownloadStatusEntity {
        String last;
        Reports() {
            super(1);
        }
        /**
         * Never reports the row as removed, so the downloader goes on to its end.
         */
        public boolean isDownloadRemoved() {
            return false;
        }
        public void doDownloadFinished() {
            last = "finished";
        }
        public void doDownloadFail() {
            last = "failed";
        }
    }

    /**
     * Threads whose stack mentions ScheduledThreadPoolExecutor. Comparing two such sets shows
     * whether a download left any of them running.
     */
    private static Set<Thread> schedulerThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        Thread.getAllStackTraces().forEach((t, s) -> {
            if (Arrays.toString(s).contains("ScheduledThreadPoolExecutor")) threads.add(t);
        });
        return threads;
    }

    @Test
    public void countdownWithTheSmallAdThenTheCaptchaStartsTheDownload() throws Exception {
        List<UpDownloadEntity> before = rows();
        selectFile("video_2MB.bin");
        click(main(), "DOWNLOAD_FILE");
        DownloadDialog dialog = awaitDownloadDialog();
        // The small ad is the page /ads/37.html, shown in the dialog's first editor pane.
        assertTrue(call(() -> first(dialog, JEditorPane.class).getPage().toString().endsWith("/ads/37.html")));
        assertTrue(call(() -> all(dialog, JLabel.class).stream().anyMatch(l -> I18NMessages.get("DOWNLOAD_STARTS_IN").equals(l.getText()))));
        // A wrong answer comes first: INVALID_CAPTCHA must show and the dialog must stay open. The
        // right answer given next must differ from the wrong one.
        String wrong = answerCaptcha(dialog, stub, false);
        OptionPanes.awaitMessage(I18NMessages.get("INVALID_CAPTCHA"), 10000);
        assertTrue(dialog.isShowing());
        assertNotEquals(wrong, answerCaptcha(dialog, stub, true));
        UpDownloadEntity row = awaitNewRow(before, "10128");
        assertEquals(new File(downloadDir(), "video_2MB.bin"), awaitFile(stub, row, 15000));
        awaitStatus(row, "SUCCESS_CAPTION");
        await("the downloads screen", 5000, () -> call(() -> downloads().isShowing()));
    }

    @Test
    public void closingTheCountdownEarlyCancelsTheRow() throws Exception {
        List<UpDownloadEntity> before = rows();
        selectFile("hello.txt");
        click(main(), "DOWNLOAD_FILE");
        DownloadDialog dialog = awaitDownloadDialog();
        // Disposed during the countdown, before any captcha answer, so the new row must end as
        // CANCELED_LABEL.
        onEdt(() -> dialog.dispose());
        awaitStatus(awaitNewRow(before, "10129"), "CANCELED_LABEL");
    }

    @Test
    public void theRowRecordsTheFileWritten() throws Exception {
        File mine = new File(downloadDir(), "photo_list.txt");
        // A file of that name already sits in the download folder. The download must go to
        // photo_list(1).txt, the row must take that name, and the existing file must keep its four
        // bytes.
        Files.write(mine.toPath(), "mine".getBytes());
        List<UpDownloadEntity> before = rows();
        downloadByUrl("http://velnelix.com/files/10131");
        downloadFree(stub);
        UpDownloadEntity row = awaitNewRow(before, "10131");
        assertEquals(new File(downloadDir(), "photo_list(1).txt"), awaitFile(stub, row, 15000));
        assertEquals("photo_list(1).txt", row.getName());
        assertArrayEquals("mine".getBytes(), Files.readAllBytes(mine.toPath()));
    }

    @Test
    public void stopPausesStartResumesAndAFailedStartIsRetriedAutomatically() throws Exception {
        String id = uploadBig();
        // 32000 Kbit/s keeps the 24 MB transfer slow enough to stop it midway. The finally block
        // sets 0 again, so later tests are not limited.
        UserSettings.setBandwidth("32000");
        List<UpDownloadEntity> before = rows();
        UpDownloadEntity row;
        try {
            downloadByUrl("http://velnelix.com/files/" + id);
            downloadFree(stub);
            row = awaitNewRow(before, id);
            // Waits until the row has a destination that already holds bytes, so the stop hits a
            // running transfer.
            await("the first bytes", 10000, () -> row.getDestination() != null && new File(row.getDestination()).length() > 0);
            startStop();
            awaitStatus(row, "PAUSE_CAPTION");
            long paused = new File(row.getDestination()).length();
            // The size must not grow during a second of pause.
            Thread.sleep(1000);
            assertEquals(paused, new File(row.getDestination()).length());
            startStop();
            awaitFile(stub, row, 30000);
            // the resumed run's total is the whole file, not only the bytes left to fetch
            assertEquals(24000000L, (long) row.getSize());
        } finally {
            UserSettings.setBandwidth("0");
        }
        // the server is away when a download is asked for: it is tried again later by itself
        stub.stop();
        before = rows();
        downloadByUrl("http://velnelix.com/files/10129");
        UpDownloadEntity later = awaitNewRow(before, "10129");
        // The first try fails with CONNECTION_ERROR. After the restart the row is taken up again
        // without any click, and downloadFree goes through the free steps once more.
        OptionPanes.awaitMessage(I18NMessages.get("CONNECTION_ERROR"), 15000);
        stub.restart();
        downloadFree(stub);
        awaitFile(stub, later, 60000);
    }

    @Test
    public void bandwidthLimitSlowsTheDownload() throws Exception {
        String id = uploadBig();
        UserSettings.setBandwidth("16000");
        try {
            List<UpDownloadEntity> before = rows();
            downloadByUrl("http://velnelix.com/files/" + id);
            downloadFree(stub);
            // The clock starts after downloadFree returns, so only what follows it is timed.
            long start = System.currentTimeMillis();
            awaitFile(stub, awaitNewRow(before, id), 30000);
            long took = System.currentTimeMillis() - start;
            // 24 MB at 16000 Kbit/s take about 12 s, less the last burst the limiter does not see
            // (up to the ~10 MB the socket buffers hold); unlimited, about a second
            assertTrue("took " + took + " ms", took > 1500);
        } finally {
            UserSettings.setBandwidth("0");
        }
    }

    @Test
    public void theCountdownAndProgressThreadsEndWithTheDownload() throws Exception {
        // Scheduler threads alive before the download. Afterwards, containsAll fails while any
        // newer one is still running.
        Set<Thread> threads = schedulerThreads();
        List<UpDownloadEntity> before = rows();
        downloadByUrl("http://velnelix.com/files/10129");
        downloadFree(stub);
        awaitFile(stub, awaitNewRow(before, "10129"), 15000);
        await("the scheduler threads to end", 5000, () -> threads.containsAll(schedulerThreads()));
    }

    @Test
    public void aDownloadFolderThatIsGoneFailsTheRow() throws Exception {
        String dir = UserSettings.getDownloadDir();
        // Points the download folder below a "gone" folder, without saving, so the settings file
        // is untouched. The row must end as FAIL_CAPTION, and the finally block restores the
        // folder.
        UserSettings.setDownloadDirWithoutSave(new File(dir, "gone/sub").getPath());
        try {
            List<UpDownloadEntity> before = rows();
            downloadByUrl("http://velnelix.com/files/10129");
            downloadFree(stub);
            awaitStatus(awaitNewRow(before, "10129"), "FAIL_CAPTION");
        } finally {
            UserSettings.setDownloadDirWithoutSave(dir);
        }
    }

    @Test
    public void anErrorReplyFailsTheDownloadAndTheFileIsLeftEmptyAndClosed() throws Exception {
        Reports reports = new Reports();
        // run() on the test thread, so reports.last is final once it returns.
        SingleThreadFileDownloader downloader = new SingleThreadFileDownloader(stub.url() + "dl/gone/gone.txt", reports);
        downloader.run();
        assertEquals("failed", reports.last);
        File file = new File(downloader.getFilePathForSavingByUrl()).getCanonicalFile();
        assertEquals(0, file.length());
        // Reads this process's open descriptors under Linux's /proc, where listFiles returns null
        // if that folder is absent. None may resolve to the saved file, so the downloader must
        // have closed it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(file, fd.getCanonicalFile());
        }
    }

    @Test
    public void aResumeWritesOnIntoTheSavedFile() throws Exception {
        File saved = File.createTempFile("saved", ".bin");
        // The file holds the first 1000 bytes, and the downloader gets 1000 as its start. It must
        // append the rest, giving a byte-for-byte copy of the stub's file.
        Files.write(saved.toPath(), Arrays.copyOf(stubBytes("10128"), 1000));
        Reports reports = new Reports();
        new SingleThreadFileDownloader(freeUrl("10128"), reports, 1000, saved.getPath()).run();
        assertEquals("finished", reports.last);
        assertArrayEquals(stubBytes("10128"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aReplyWithoutContentLengthIsDownloadedWhole() throws Exception {
        Reports reports = new Reports();
        DownloadFileProgress progress = new DownloadFileProgress(new UpDownloadEntity());
        // "?chunked" gets a reply without Content-Length. The progress must still end with the
        // full 2000000-byte size, and the file must match.
        SingleThreadFileDownloader downloader = new SingleThreadFileDownloader(freeUrl("10128") + "?chunked", reports, progress);
        downloader.run();
        assertEquals("finished", reports.last);
        assertEquals(2000000L, (long) progress.getFileSize());
        assertArrayEquals(stubBytes("10128"), Files.readAllBytes(new File(downloader.getFilePathForSavingByUrl()).toPath()));
    }
}
