/*
 * Checks that DownloadNewVersionWorker fails with an IOException and shows the download error
 * message in two cases: when the jar cannot be written and when the server sends less than it
 * announced. A local HttpServer on a free port announces 100000 bytes for every request but sends
 * only 10 on GET. Two file names next to the current jar are used for the cases, and both are
 * removed afterwards along with the server.
 */
package org.velnelix.downloadnewversion;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.velnelix.applauncher.AppLauncher;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.testsupport.OptionPanes;
import org.velnelix.ui.table.FileProgressBar;
import org.velnelix.usercontext.UserSettings;

import com.sun.net.httpserver.HttpServer;

/**
 * A new version that is not saved whole is not started: the download reports its I/O error, the
 * user sees it, and the program goes on (starting the jar would end this test's JVM).
 */
public class DownloadNewVersionWorkerTest {

    @Test
    public void jarThatCannotBeWrittenOrArrivesCutShortIsNotStarted() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        UserSettings.createOrLoadSetting();
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // 100000 bytes are announced, 10 are sent
            exchange.getResponseHeaders().set("Content-Length", "100000");
            // A length of -1 means no body, as a HEAD answer needs. For GET, 100000 bytes are
            // promised, but the exchange closes after 10, so the reader sees the body end early.
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : 100000);
            if ("GET".equals(exchange.getRequestMethod())) {
                exchange.getResponseBody().write(new byte[10]);
            }
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update/";
        // Each case's URL ends in its file's name. In the first case, a folder of that name stands
        // in the way of the file.
        File blocked = new File(AppLauncher.getCurrentJarPath(), "blocked-9999.jar");
        File cutShort = new File(AppLauncher.getCurrentJarPath(), "cut-short-9999.jar");
        // a folder stands where the jar is to be written
        assertTrue(blocked.mkdir());
        // Clears the option-pane messages already recorded, so awaitMessage only sees the ones
        // from these cases.
        OptionPanes.reset();
        try {
            assertFailsWithIoError(url + blocked.getName());
            assertFailsWithIoError(url + cutShort.getName());
        } finally {
            blocked.delete();
            cutShort.delete();
            server.stop(0);
        }
    }

    /**
     * Starts the worker and blocks on get. A normal return means the jar counted as downloaded, so
     * the test fails. Otherwise, the cause must be an IOException, the error text must appear
     * within 10 seconds, and the recorded messages are cleared for the next case.
     */
    private static void assertFailsWithIoError(String url) throws Exception {
        DownloadNewVersionWorker worker = new DownloadNewVersionWorker(url, new FileProgressBar(0, 100));
        worker.execute();
        try {
            worker.get();
            fail(url + " counted as downloaded");
        } catch (ExecutionException expected) {
            assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof IOException);
        }
        OptionPanes.awaitMessage(I18NMessages.get("ERROR_DURING_DOWNLOADING"), 10000);
        OptionPanes.reset();
    }
}
