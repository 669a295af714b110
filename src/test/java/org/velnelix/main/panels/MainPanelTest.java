/*
 * Opens the file manager screen once as gold_user and checks two things. First, each top-menu
 * button must show its matching card and toolbar, as judged by shown. Second, closing the main
 * window must ask a question while a download is registered and end the program once none is. The
 * second check runs main in a child JVM with its own temporary home, because closing the window
 * ends the process; the parent then reads the child's printed lines and exit code.
 */
package org.velnelix.main.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.all;
import static org.velnelix.testsupport.SwingLookup.call;
import static org.velnelix.testsupport.SwingLookup.onEdt;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.download.gold.entities.DownloadStatusTracker;
import org.velnelix.download.gold.entities.InProgressDownloadsHolder;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.main.AppFrame;
import org.velnelix.main.buttons.DownloadButton;
import org.velnelix.main.buttons.FileManagerButton;
import org.velnelix.main.buttons.SettingsButton;
import org.velnelix.main.buttons.UploadButton;
import org.velnelix.main.buttons.midmenu.StartStopDownloadButton;
import org.velnelix.main.buttons.midmenu.StartStopUploadButton;
import org.velnelix.services.userpreferences.UserProxyService;
import org.velnelix.settings.panel.SettingsMainPanel;
import org.velnelix.testsupport.FileManagerScreen;
import org.velnelix.testsupport.OptionPanes;
import org.velnelix.upload.panels.UpDownloadTablePanel;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;

public class MainPanelTest {
    private static FileManagerScreen screen;

    @BeforeClass
    public static void open() throws Exception {
        screen = new FileManagerScreen("gold_user", "gold_pass");
    }

    /**
     * Clicks the first button of the given type inside the main panel, on the event thread.
     */
    private void click(Class<? extends JButton> type) throws Exception {
        onEdt(() -> all(screen.mainPanel, type).get(0).doClick());
    }

    /** Which cards and toolbars are visible with all their parents (nothing is on a screen here). */
    private String shown() throws Exception {
        return call(() -> {
            // Each mark stands for one card or toolbar. The last mark, the ADD_FOLDER_LABEL
            // button, is reported by its class name, which is why the file manager case expects
            // MiddleMenuButton.
            Component[] marks = {all(screen.mainPanel, UpDownloadTablePanel.class).get(0),
                    screen.mainPanel.getDownloadMainPanel(), all(screen.mainPanel, SettingsMainPanel.class).get(0),
                    screen.folders(), all(screen.mainPanel, StartStopUploadButton.class).get(0),
                    all(screen.mainPanel, StartStopDownloadButton.class).get(0), screen.button("ADD_FOLDER_LABEL")};
            List<String> shown = new ArrayList<String>();
            for (Component mark : marks) {
                Component c = mark;
                // Walks up through the parents while each one is visible. Reaching mainPanel means
                // the mark and every ancestor below it are visible; a hidden card stops the walk
                // at that card, so its marks are left out.
                while (c != screen.mainPanel && c.isVisible()) {
                    c = c.getParent();
                }
                if (c == screen.mainPanel) {
                    shown.add(mark.getClass().getSimpleName());
                }
            }
            // The list keeps the order of the marks array, which is why the expected strings list
            // cards before toolbars.
            return shown.toString();
        });
    }

    @Test
    public void topMenuSwitchesTheCardAndTheToolbar() throws Exception {
        click(UploadButton.class);
        assertEquals("[UpDownloadTablePanel, StartStopUploadButton]", shown());
        click(DownloadButton.class);
        assertEquals("[DownloadMainPanel, StartStopDownloadButton]", shown());
        click(SettingsButton.class);
        assertEquals("[SettingsMainPanel]", shown());
        click(FileManagerButton.class);
        assertEquals("[FoldersPanel, MiddleMenuButton]", shown());
    }

    @Test
    public void closingTheWindowAsksWhileATransferRunsThenEndsTheProgram() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // Starts java from this JVM's home with the same classpath and this class as the main
        // class. The fresh temporary home keeps the child's settings and files apart, and the API
        // and captcha URLs are passed on from this JVM.
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home,
                "-Dvelnelix.api.url=" + System.getProperty("velnelix.api.url"),
                "-Dvelnelix.captcha.url=" + System.getProperty("velnelix.captcha.url"),
                MainPanelTest.class.getName()).redirectErrorStream(true).start();
        // The child must end within 90 seconds; a close that did not end the program would hang
        // the test until this timeout.
        assertTrue("the program did not end", child.waitFor(90, TimeUnit.SECONDS));
        // redirectErrorStream merged stderr into this output, so the assertion messages show the
        // child's whole log.
        String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The first close must have asked exactly the active-transfers question, which main prints
        // in the form "asked: [...]".
        assertTrue(out, out.contains("asked: [" + I18NMessages.get("IT_IS_ACTIVE_DOWNLOADS_UPLOADS") + "]"));
        // "not ended" is printed only if the second close returned without ending the JVM, and
        // main then exits with 3. An exit value of 0 therefore shows that the window ended the
        // program itself.
        assertFalse(out, out.contains("not ended"));
        assertEquals(out, 0, child.exitValue());
    }

    /** The program's window in a JVM of its own: closed once with a download running, then idle. */
    public static void main(String[] args) throws Exception {
        // Logs in directly through the service as gold_user, without the login dialog.
        UserContext.getInstance().setUserPreferences(new UserProxyService().getUserPreferences("gold_user", "gold_pass"));
        UserSettings.createOrLoadSetting();
        AppFrame frame = call(AppFrame::new);
        // Registers a gold download tracker whose target file is under the temporary home, so that
        // closing the window finds a transfer running.
        DownloadStatusTracker download = new DownloadStatusTracker("http://velnelix.com/files/10002",
                new File(System.getProperty("user.home"), "exact_1MiB.bin").getPath(), 4);
        InProgressDownloadsHolder.addGoldEntity(download);
        // The question is answered NO in advance, so the first close must leave the program
        // running.
        OptionPanes.answer(JOptionPane.NO_OPTION);
        onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        System.out.println("asked: " + OptionPanes.messages());
        // With the download removed, the second close has nothing to ask about and is expected to
        // end the program.
        InProgressDownloadsHolder.removeGoldEntity(download);
        onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        System.out.println("not ended");
        System.exit(3);
    }
}
