/*
 * Starts the whole program against a stub server that reports a newer version, and declines the
 * update each time. A stored, correct password must log in and show the main window with neither
 * the login dialog nor the update dialog open. A stored password that is no longer right must open
 * the login dialog with the captcha showing and the user name filled in.
 */
package org.velnelix.applauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.await;
import static org.velnelix.testsupport.SwingLookup.find;
import static org.velnelix.testsupport.SwingLookup.window;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.commons.ui.captcha.CaptchaPanel;
import org.velnelix.downloadnewversion.DownloadNewVersionDialog;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.login.LoginDialog;
import org.velnelix.main.AppFrame;
import org.velnelix.testsupport.OptionPanes;
import org.velnelix.testsupport.StubServer;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;

public class AppLauncherTest {
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // Version 9999 makes the start-up check offer the update, so the NEW_VERSION_AVAIL_BODY
        // message the test waits for appears.
        stub = StubServer.start("--version", "9999");
        UserSettings.createOrLoadSetting();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.stop();
    }

    /**
     * Declining the new version starts as usual: the stored login opens the main window by itself;
     * once that password is no longer right, the dialog opens with the captcha.
     */
    @Test
    public void storedLoginLogsInByItselfOrOpensTheDialogWithCaptcha() throws Exception {
        UserSettings.saveUserPassword("gold_user", "gold_pass");
        // Set before main, because the update question is shown during the start itself.
        OptionPanes.answer(JOptionPane.NO_OPTION);
        AppLauncher.main(new String[0]);
        OptionPanes.awaitMessage(I18NMessages.get("NEW_VERSION_AVAIL_BODY"), 5000);
        // Waits up to 20 s; the user name then has to come from the stored login.
        await("main window", 20000, () -> AppFrame.appFrame != null && AppFrame.appFrame.isShowing());
        assertEquals("gold_user", UserContext.getInstance().getUserPreferences().getUserName());
        assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing()
                && (w instanceof LoginDialog || w instanceof DownloadNewVersionDialog)));

        // Only the stored password changes, while the stub still expects gold_pass, so the
        // automatic log-in of the second start fails.
        UserSettings.saveUserPassword("gold_user", "changed_since");
        OptionPanes.answer(JOptionPane.NO_OPTION);
        AppLauncher.main(new String[0]);
        LoginDialog dialog = window(LoginDialog.class, 10000);
        assertTrue(dialog.isCaptchaOnScreen());
        assertTrue(find(dialog, CaptchaPanel.class).isShowing());
        assertEquals("gold_user", dialog.getLoginTextField().getText());
    }
}
