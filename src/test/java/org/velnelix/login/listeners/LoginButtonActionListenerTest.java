/*
 * Drives a real LoginDialog against a StubServer that is started once for the class, filling its
 * fields and clicking buttons or pressing Enter as a user would. Before each test OptionPanes is
 * reset and a fresh dialog is made visible on the event thread, so the messages counted in a test
 * come from that test. The tests cover empty-input warnings, a gold login that stores the login,
 * password and language in the user's properties file and opens AppFrame, and a wrong password
 * that brings up a captcha whose answer must match the stub's text.
 */
package org.velnelix.login.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.await;
import static org.velnelix.testsupport.SwingLookup.click;
import static org.velnelix.testsupport.SwingLookup.find;
import static org.velnelix.testsupport.SwingLookup.onEdt;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.commons.ui.captcha.CaptchaPanel;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.login.LoginDialog;
import org.velnelix.main.AppFrame;
import org.velnelix.testsupport.OptionPanes;
import org.velnelix.testsupport.StubServer;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;
import org.velnelix.utils.LangUtils;

/** The login dialog with its listeners, as AppLauncher opens it, against the stub. */
public class LoginButtonActionListenerTest {
    private static StubServer stub;
    private LoginDialog dialog;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StubServer.start();
        // Settings are created or loaded once, before any dialog exists, since the login later
        // writes to them and the tests read them back.
        UserSettings.createOrLoadSetting();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.stop();
    }

    @Before
    public void openDialog() throws Exception {
        OptionPanes.reset();
        onEdt(() -> {
            dialog = new LoginDialog();
            dialog.setVisible(true);
        });
    }

    @Test
    public void emptyLoginOrPasswordOnlyWarns() throws Exception {
        dialog.getLoginTextField().setText("");
        // The password is a single space; the second warning below shows that such a value is
        // treated as empty. The login warning comes first because the login field is empty.
        dialog.getPasswordTextField().setText(" ");
        click(dialog, "LOGIN_LABEL");
        OptionPanes.awaitMessage(I18NMessages.get("WARNING_LOGIN_EMPTY"), 5000);
        dialog.getLoginTextField().setText("gold_user");
        // Enter in the login field runs the same check as the login button.
        pressEnter(dialog.getLoginTextField());
        OptionPanes.awaitMessage(I18NMessages.get("WARNING_PASSWORD_EMPTY"), 5000);
        // Exactly two messages were shown, and no captcha appeared: empty input only warns and
        // leaves the dialog open.
        assertEquals(2, OptionPanes.messages().size());
        assertFalse(dialog.isCaptchaOnScreen());
        assertTrue(dialog.isDisplayable());

        click(dialog, "CANCEL_LABEL");
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void rememberedLoginAndLanguageAreStoredAndTheMainWindowOpens() throws Exception {
        // French is picked through the combo box before logging in, so the stored language code
        // should become "FR".
        onEdt(() -> find(dialog, JComboBox.class).setSelectedItem(LangUtils.getLang("FR")));
        dialog.getLoginTextField().setText("gold_user");
        dialog.getPasswordTextField().setText("gold_pass");
        pressEnter(dialog.getPasswordTextField());

        await("dialog closed", 10000, () -> !dialog.isDisplayable());
        onEdt(() -> { });
        assertTrue(AppFrame.appFrame.isShowing());
        // The stub reports gold_user's account as gold mode.
        assertEquals("gold", UserContext.getInstance().getUserPreferences().getMode());
        Properties stored = storedSettings();
        assertEquals("gold_user", stored.getProperty(UserSettings.USER_STORED_LOGIN_KEY));
        assertEquals("gold_pass", stored.getProperty(UserSettings.USER_STORED_PASSWORD_KEY));
        assertEquals("FR", stored.getProperty(UserSettings.LANGUAGE_CODE_KEY));
        // A successful login shows no message box at all.
        assertTrue(OptionPanes.messages().isEmpty());
    }

    @Test
    public void wrongPasswordBringsTheCaptchaWhichMustBeAnswered() throws Exception {
        dialog.getLoginTextField().setText("free_user");
        dialog.getPasswordTextField().setText("wrong");
        click(dialog, "LOGIN_LABEL");
        // A failed login both shows the invalid-login message and switches the dialog to its
        // captcha.
        OptionPanes.awaitMessage(I18NMessages.get("ERROR_INVALID_LOGIN"), 5000);
        assertTrue(dialog.isCaptchaOnScreen());
        CaptchaPanel captcha = find(dialog, CaptchaPanel.class);
        assertTrue(captcha.isShowing());
        // A positive icon width shows that the captcha image was actually loaded and decoded.
        assertTrue(((ImageIcon) find(captcha, JLabel.class).getIcon()).getIconWidth() > 0);
        String first = dialog.getChallengeField();
        // The challenge id held by the dialog must be one whose text the stub knows.
        assertNotNull(stub.captchaText(first));

        // The captcha panel's button reloads the challenge, which must give a different id.
        onEdt(find(captcha, JButton.class)::doClick);
        String reloaded = dialog.getChallengeField();
        assertNotEquals(first, reloaded);
        assertNotNull(stub.captchaText(reloaded));

        JTextField answer = find(captcha, JTextField.class);
        dialog.getPasswordTextField().setText("free_pass");
        // The password is now right but the captcha answer is wrong, so the login fails on the
        // captcha alone, and a new challenge replaces the old one.
        answer.setText("not-the-text");
        click(dialog, "LOGIN_LABEL");
        OptionPanes.awaitMessage(I18NMessages.get("INVALID_CAPTCHA"), 5000);
        String renewed = dialog.getChallengeField();
        assertNotEquals(reloaded, renewed);

        // Answering with the stub's text for the newest challenge lets the login through.
        answer.setText(stub.captchaText(renewed));
        pressEnter(answer);
        await("dialog closed", 10000, () -> !dialog.isDisplayable());
        assertEquals("free", UserContext.getInstance().getUserPreferences().getMode());
    }

    private static void pressEnter(JComponent field) throws Exception {
        // A KEY_PRESSED event for VK_ENTER is dispatched straight to the field on the event
        // thread, without depending on focus, so the field's key handling sees an Enter.
        onEdt(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
    }

    private static Properties storedSettings() throws IOException {
        Properties properties = new Properties();
        // Reads the settings file under the user's home, dfmanager/user.properties, to see what
        // the login stored.
        try (FileInputStream in = new FileInputStream(new File(System.getProperty("user.home"), "dfmanager/user.properties"))) {
            properties.load(in);
        }
        return properties;
    }
}
