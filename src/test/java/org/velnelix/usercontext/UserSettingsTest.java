package org.velnelix.usercontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.junit.Test;

public class UserSettingsTest {

    /**
     * What the proxy form and "Remember me" store is what the next start reads back: the
     * in-memory values changed afterwards without saving give way to the file's.
     */
    @Test
    public void proxyAndRememberedLoginSurviveTheNextLoad() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        UserSettings.createOrLoadSetting();
        UserSettings.setProxyHost("127.0.0.1");
        UserSettings.setProxyPort("3128");
        UserSettings.setProxyLogin("proxy_login");
        UserSettings.setProxyPassword("proxy_pass");
        UserSettings.saveProperties();
        UserSettings.saveUserPassword("gold_user", "gold_pass");
        // the remembered password is for its owner's eyes only
        Set<PosixFilePermission> rights = Files.getPosixFilePermissions(new File(System.getProperty("user.home"), "dfmanager/user.properties").toPath());
        assertFalse(rights.toString(), rights.contains(PosixFilePermission.GROUP_READ) || rights.contains(PosixFilePermission.OTHERS_READ));

        UserSettings.setProxyHost("elsewhere");
        UserSettings.setProxyPort("");
        UserSettings.setProxyLogin(null);
        UserSettings.createOrLoadSetting();

        assertEquals("127.0.0.1", UserSettings.getProxyHost());
        assertEquals(Integer.valueOf(3128), UserSettings.getProxyPort());
        assertEquals("proxy_login", UserSettings.getProxyLogin());
        assertEquals("proxy_pass", UserSettings.getProxyPassword());
        assertEquals("gold_user", UserSettings.getStoredUserName());
        assertEquals("gold_pass", UserSettings.getStoredPassword());
        assertTrue(UserSettings.getAutoLogin());
    }
}
