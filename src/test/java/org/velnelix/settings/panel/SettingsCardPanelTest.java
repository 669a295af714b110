/*
 * Builds the settings card panel while a stub holds a gold login. Its private fields are filled
 * through reflection, and a Save button is pressed on the event thread. Results are read back from
 * the properties file under user.home and from the live settings and executors. Messages from a
 * save are caught by OptionPanes, which is reset before each press. Tests share the saved file and
 * the UserContext: one clears the proxy before it starts, and another swaps in a free account and
 * restores the gold one afterwards.
 */
package org.velnelix.settings.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.all;
import static org.velnelix.testsupport.SwingLookup.call;
import static org.velnelix.testsupport.SwingLookup.onEdt;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.entities.UserPreferences;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.testsupport.OptionPanes;
import org.velnelix.testsupport.StubServer;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;
import org.velnelix.usercontext.executors.FilePartDownloadExecutor;
import org.velnelix.utils.LangUtils;

/**
 * Fills the settings cards as a user does and presses their Save button.
 */
public class SettingsCardPanelTest {
    /**
     * Started once for the class; starting it points user.home at a new temporary folder.
     */
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StubServer.start();
        // Must follow the stub start, so the settings are created or loaded from the temporary
        // user.home instead of the real one.
        UserSettings.createOrLoadSetting();
        // A gold login is needed because the count fields and their Save buttons depend on the
        // account mode.
        stub.logIn("gold_user", "gold_pass");
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.stop();
    }

    @Test
    public void saveStoresEveryFieldAndAppliesItAtOnce() throws Exception {
        // Taken before the save, so the final check proves the save resized this same executor.
        FilePartDownloadExecutor partExecutor = UserContext.getInstance().getFilePartDownloadExecutor();
        SettingsCardPanel panel = newPanel();
        String folder = Files.createTempDirectory("dl").toString();
        String port = stub.url().replaceAll(".*:(\\d+)/$", "$1");
        field(panel, "defaultUserLoginField").setText("someone");
        field(panel, "defaultUserPasswordField").setText("secret");
        box(panel, "autoLoginEnabledCheckbox").setSelected(false);
        // the stub answers requests sent to it as a proxy too
        field(panel, "proxyHost").setText("127.0.0.1");
        field(panel, "proxyPort").setText(port);
        ((JComboBox<?>) get(panel, "languagesComboBox")).setSelectedItem(LangUtils.getLang("DE"));
        field(panel, "pathForSavingField").setText(folder);
        field(panel, "bandwidthLimitTextfield").setText("150");
        field(panel, "maxSameTimeDownloadFilesField").setText("3");
        field(panel, "maximumThreadsPerDownloadedFile").setText("4");
        field(panel, "maxSameTimeUploadedFilesFiled").setText("2");
        box(panel, "trackClipboardForLinksCheckBox").setSelected(false);

        save(panel);

        // The file is read only once the ALL_SETTINGS_SAVED pane has been answered.
        OptionPanes.awaitMessage(I18NMessages.get("ALL_SETTINGS_SAVED"), 10000);
        Properties stored = storedSettings();
        // Each field has its own key in the file; the language combo, for example, stores the code
        // "DE".
        assertEquals("someone", stored.getProperty("user.stored.login"));
        assertEquals("secret", stored.getProperty("user.stored.password"));
        assertEquals("false", stored.getProperty("autoLogin"));
        assertEquals("127.0.0.1", stored.getProperty("proxyHost"));
        assertEquals(port, stored.getProperty("proxyPort"));
        assertEquals("DE", stored.getProperty("language_code_key"));
        assertEquals(folder, stored.getProperty("download.dir.key"));
        assertEquals("150", stored.getProperty("bandwidthKey"));
        assertEquals("3", stored.getProperty("maxSameTimeDownloadFiles"));
        assertEquals("4", stored.getProperty("maxThreadsPerFile"));
        assertEquals("2", stored.getProperty("maxSameTimeUploadedFiles"));
        assertEquals("false", stored.getProperty("trackClipboardForLinks"));

        // The German caption shows the language change took effect at once, not after a restart.
        assertEquals("Speichern", I18NMessages.get("SAVE_CAPTION"));
        assertEquals(150, UserSettings.getBandwidth());
        assertEquals(folder, UserSettings.getDownloadDir());
        assertFalse(UserSettings.getTrackClipboardForLinks());
        // The pool sizes 3, 2 and 4 show the counts were applied to the running executors.
        assertEquals(3, UserContext.getInstance().getMultipleThreadDownloadExecutor().getCorePoolSize());
        assertEquals(2, UserContext.getInstance().getUploadThreadExecutor().getCorePoolSize());
        assertEquals(4, partExecutor.getCorePoolSize());
    }

    /** A gold count field left empty keeps its count, and the rest of the save goes through. */
    @Test
    public void emptyCountFieldKeepsItsCountAndTheSaveGoesOn() throws Exception {
        // Kept so the empty field can be shown to leave this count in the file and in the download
        // executor's pool size.
        String downloads = UserSettings.getMaxSameTimeDownloadFiles();
        SettingsCardPanel panel = newPanel();
        field(panel, "maxSameTimeDownloadFilesField").setText("");
        field(panel, "defaultUserLoginField").setText("after_empty_count");
        save(panel);

        OptionPanes.awaitMessage(I18NMessages.get("ALL_SETTINGS_SAVED"), 10000);
        assertEquals("after_empty_count", storedSettings().getProperty("user.stored.login"));
        assertEquals(downloads, storedSettings().getProperty("maxSameTimeDownloadFiles"));
        assertEquals(Integer.parseInt(downloads), UserContext.getInstance().getMultipleThreadDownloadExecutor().getCorePoolSize());
    }

    @Test
    public void badBandwidthHalfProxyAndDeadProxyAreRefused() throws Exception {
        // Clears any proxy left by an earlier test and saves it, so the host typed below is the
        // only proxy data.
        UserSettings.setProxyHost("");
        UserSettings.setProxyPort("");
        UserSettings.saveProperties();
        SettingsCardPanel panel = newPanel();

        // 99 is one below the smallest accepted value, 100. After the refusal, 99 must not reach
        // the file.
        field(panel, "bandwidthLimitTextfield").setText("99");
        save(panel);
        OptionPanes.awaitMessage(I18NMessages.get("BANDWIDTH_LESS_THEN100"), 10000);
        assertFalse("99".equals(storedSettings().getProperty("bandwidthKey")));

        field(panel, "bandwidthLimitTextfield").setText("100");
        // A host without a port is refused with the proxy login warning.
        field(panel, "proxyHost").setText("127.0.0.1");
        save(panel);
        OptionPanes.awaitMessage(I18NMessages.get("YOU_SHOULD_ENTER_PROXY_LOGIN_PASS"), 10000);

        int deadPort;
        // Opening and closing a socket on port 0 yields a port that was just free and now has no
        // listener, so a proxy there cannot be reached.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        field(panel, "proxyPort").setText(String.valueOf(deadPort));
        save(panel);
        // The longer timeout leaves room for the failed connection to the dead proxy.
        OptionPanes.awaitMessage(I18NMessages.get("INCORRECT_NEW_PROXY_SETTINGS"), 40000);
        // The dead proxy is dropped, null in memory and empty in the file, while the bandwidth of
        // 100 from the same save is still stored.
        assertEquals(null, UserSettings.getProxyHost());
        assertEquals(null, UserSettings.getProxyPort());
        assertEquals("", storedSettings().getProperty("proxyHost"));
        assertEquals("100", storedSettings().getProperty("bandwidthKey"));
    }

    @Test
    public void freeAccountCannotChangeUploads() throws Exception {
        // Kept so the finally block can put the gold account back for the other tests.
        UserPreferences gold = UserContext.getInstance().getUserPreferences();
        stub.logIn("free_user", "free_pass");
        try {
            SettingsCardPanel panel = newPanel();
            JTextField uploads = field(panel, "maxSameTimeUploadedFilesFiled");
            assertFalse(uploads.isEnabled());
            // With a free account the upload count is locked at 1.
            assertEquals("1", uploads.getText());
            List<JButton> saveButtons = saveButtons(panel);
            // One Save button per card, three in all.
            assertEquals(3, saveButtons.size());
            // the upload card is the second one added
            assertFalse(saveButtons.get(1).isEnabled());
            assertTrue(saveButtons.get(0).isEnabled());
        } finally {
            UserContext.getInstance().setUserPreferences(gold);
        }
    }

    private static SettingsCardPanel newPanel() throws Exception {
        return call(SettingsCardPanel::new);
    }

    private static void save(SettingsCardPanel panel) throws Exception {
        // Clears earlier messages so the following awaitMessage matches only what this press
        // shows.
        OptionPanes.reset();
        // The first Save button belongs to the first card added.
        JButton save = saveButtons(panel).get(0);
        onEdt(save::doClick);
    }

    private static List<JButton> saveButtons(Container container) {
        List<JButton> found = all(container, JButton.class);
        // Buttons are told apart by the simple class name SaveBtn, and the order that all returns
        // is kept, which the index checks rely on.
        found.removeIf(button -> !button.getClass().getSimpleName().equals("SaveBtn"));
        return found;
    }

    private static Properties storedSettings() throws Exception {
        Properties properties = new Properties();
        // The file is dfmanager/user.properties under the temporary user.home that the stub start
        // set.
        try (InputStream in = new FileInputStream(new File(System.getProperty("user.home"), "dfmanager/user.properties"))) {
            properties.load(in);
        }
        return properties;
    }

    private static JTextField field(SettingsCardPanel panel, String name) throws Exception {
        return (JTextField) get(panel, name);
    }

    private static JCheckBox box(SettingsCardPanel panel, String name) throws Exception {
        return (JCheckBox) get(panel, name);
    }

    private static Object get(SettingsCardPanel panel, String name) throws Exception {
        // getDeclaredField with setAccessible reaches private fields. A renamed field makes the
        // test throw NoSuchFieldException instead of silently passing.
        java.lang.reflect.Field field = SettingsCardPanel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(panel);
    }
}
