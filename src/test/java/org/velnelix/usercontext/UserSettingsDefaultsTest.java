package org.velnelix.usercontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.i18n.I18NMessages;

/**
 * The defaults of user.properties on a first and a later start, and the count setters that refuse
 * "0". (Proxy and login persistence are in UserSettingsTest.)
 */
public class UserSettingsDefaultsTest {
    private static File settingsFile;

    @BeforeClass
    public static void newHome() throws Exception {
        // before UserSettings loads: its default download folder is taken from user.home
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        settingsFile = new File(System.getProperty("user.home"), "dfmanager/user.properties");
    }

    @Test
    public void firstStartWritesDefaultsAndLaterStartsFillTheGaps() throws Exception {
        UserSettings.createOrLoadSetting();
        Properties written = load();
        String folder = new File(System.getProperty("user.home"), "DfDownloads").getPath();
        assertEquals(folder, written.getProperty("download.dir.key"));
        for (String key : new String[] {"maxSameTimeDownloadFiles", "maxThreadsPerFile", "maxSameTimeUploadedFiles"}) {
            assertEquals(key, "10", written.getProperty(key));
        }
        assertEquals("true", written.getProperty("autoLogin"));
        assertEquals("", written.getProperty("user.stored.login"));
        assertEquals("", written.getProperty("proxyHost"));
        assertNull(written.getProperty("language_code_key"));
        assertNull(UserSettings.getProxyHost());
        assertNull(UserSettings.getProxyPort());
        assertEquals(0, UserSettings.getBandwidth());
        assertEquals("true", written.getProperty("trackClipboardForLinks"));

        // a later start: empty values get their defaults, the stored language is put in force
        Properties later = new Properties();
        later.setProperty("download.dir.key", "");
        later.setProperty("maxThreadsPerFile", "");
        later.setProperty("maxSameTimeDownloadFiles", "4");
        later.setProperty("bandwidthKey", "300");
        later.setProperty("language_code_key", "RU");
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            later.store(out, null);
        }
        UserSettings.createOrLoadSetting();
        assertEquals(folder, UserSettings.getDownloadDir());
        assertEquals("10", UserSettings.getMaxThreadsPerFile());
        assertEquals("4", UserSettings.getMaxSameTimeDownloadFiles());
        assertEquals(300, UserSettings.getBandwidth());
        assertTrue(UserSettings.getTrackClipboardForLinks());
        assertEquals("RU", UserSettings.getLanguageCode());
        assertEquals("\u0414\u0430", I18NMessages.get("YES"));
    }

    @Test
    public void countSettersRefuseZeroAndEmpty() {
        UserSettings.setMaxSameTimeDownloadFiles("7");
        UserSettings.setMaxThreadsPerFile("8");
        UserSettings.setMaxSameTimeUploadedFiles("9");
        for (String refused : new String[] {"0", "00", "", null}) {
            UserSettings.setMaxSameTimeDownloadFiles(refused);
            UserSettings.setMaxThreadsPerFile(refused);
            UserSettings.setMaxSameTimeUploadedFiles(refused);
        }
        assertEquals("7", UserSettings.getMaxSameTimeDownloadFiles());
        assertEquals("8", UserSettings.getMaxThreadsPerFile());
        assertEquals("9", UserSettings.getMaxSameTimeUploadedFiles());
        UserSettings.setMaxThreadsPerFile("20");
        assertEquals("20", UserSettings.getMaxThreadsPerFile());

        UserSettings.setProxyHost(null);
        UserSettings.setProxyPort("80a");
        assertNull(UserSettings.getProxyHost());
        assertNull(UserSettings.getProxyPort());
    }

    private static Properties load() throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(settingsFile)) {
            properties.load(in);
        }
        return properties;
    }
}
