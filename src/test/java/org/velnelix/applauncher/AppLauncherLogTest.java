/*
 * Runs AppLauncher.main three times against a stub server and checks where the log goes. With no
 * arguments, System.out is left as it was and no log file appears. With the argument "log" but a
 * plain file in place of the logs folder, System.out lines still show as STDOUT records on the
 * stream put in place of System.err. With a real folder, console lines, error lines, logged
 * exceptions and the request log all land in log.0.
 */
package org.velnelix.applauncher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.logger.AppLogger;
import org.velnelix.testsupport.StubServer;

public class AppLauncherLogTest {
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StubServer.start();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.stop();
    }

    @Test
    public void oneArgumentSendsTheLogAndTheConsoleToTheLogFile() throws Exception {
        File log = new File(System.getProperty("user.home"), "dfmanager/logs/log.0");
        PrintStream console = System.out;
        AppLauncher.main(new String[0]);
        assertSame(console, System.out);
        assertFalse(log.exists());

        // a log file that can't be opened leaves the log on the console, and the start goes on
        File logs = log.getParentFile();
        // A plain file where the folder belongs keeps log.0 from being opened.
        assertTrue(logs.delete() && logs.createNewFile());
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setErr(new PrintStream(shown, true));
        AppLauncher.main(new String[] {"log"});
        System.out.println("a line without its file");
        assertTrue(shown.toString("UTF-8").contains("STDOUT: a line without its file"));
        // Turns the file back into a folder, so the third start can create log.0 in it.
        assertTrue(logs.delete() && logs.mkdir());

        AppLauncher.main(new String[] {"log"});
        System.out.println("a line for the console");
        System.err.println("an error line");
        AppLogger.getInstance().error("an error", new IllegalStateException("its cause"));
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Executing url: " + stub.url() + "api/update/check"));
        assertTrue(text, text.contains("STDOUT: a line for the console"));
        assertTrue(text, text.contains("STDERR: an error line"));
        // The stack trace must start on the line right after the message.
        assertTrue(text, text.contains("an error\njava.lang.IllegalStateException: its cause"));
    }
}
