/*
 * Keeps the application's user settings in one static, insertion-ordered Properties map and
 * persists it as user.properties in a dfmanager folder under the user's home. createOrLoadSetting
 * must run before saveProperties, since it sets the file path that saving uses. It either loads
 * the file and fills missing keys with defaults, or writes a new file of defaults. Most setters
 * change only memory until saveProperties is called; saveUserPassword saves at once, and
 * setLanguage also switches the locale and refreshes localized UI through UserContext. Getters
 * read the same map, some of them parsing or normalizing the stored strings.
 */
package org.velnelix.usercontext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;

import org.velnelix.i18n.I18NMessages;
import org.velnelix.logger.AppLogger;

public class UserSettings {
    public final static String AUTO_LOGIN_KEY = "autoLogin";
    public static final String LANGUAGE_CODE_KEY = "language_code_key";
    public static final String BANDWIDTH_KEY = "bandwidthKey";
    public static final String TRACK_CLIPBOARD_FOR_LINKS = "trackClipboardForLinks";
    /**
     * Shared by every static accessor. Being a Hashtable underneath, it rejects null values, which
     * is why the proxy setters map null to an empty string.
     */
    private static Properties properties = new LinkedProperties();

    public static void setProxyHost(String proxyHost) {
        // Null is stored as an empty string, which getProxyHost reads back as null, so
        // setProxyHost(null) followed by getProxyHost() gives null.
        if (proxyHost == null)
            proxyHost = "";
        properties.setProperty(PROXY_HOST_KEY, proxyHost);
    }

    public static void setProxyPort(String proxyPort) {
        if (proxyPort == null)
            proxyPort = "";
        properties.setProperty(PROXY_PORT_KEY, proxyPort);
    }

    public static void setProxyLogin(String proxyLogin) {
        if (proxyLogin == null)
            proxyLogin = "";
        properties.setProperty(PROXY_LOGIN_KEY, proxyLogin);
    }

    public static void setProxyPassword(String proxyPassword) {
        if (proxyPassword == null)
            proxyPassword = "";
        properties.setProperty(PROXY_PASSWORD_KEY, proxyPassword);
    }

    public static void setLanguage(String languageCode) {
        if (languageCode == null) {
            return;
        }

        // The comparison comes before storing, so the refresh runs only on a real change. On fresh
        // settings no language is stored yet and getLanguageCode gives null, so the first call
        // always refreshes.
        if (!languageCode.equals(UserSettings.getLanguageCode())){
            I18NMessages.setLocale(languageCode);
            UserContext.getInstance().refreshLocalizedElements();
            UserContext.getInstance().refreshLocalizedTableModels();
            UserContext.getInstance().refreshLocalizedTableHeaders();
            UserContext.getInstance().revalidateTrees();
        }
        properties.setProperty(LANGUAGE_CODE_KEY, languageCode);
    }

    public static String getLanguageCode() {
        return properties.getProperty(LANGUAGE_CODE_KEY);
    }

    public static String getProxyHost() {
        // Blank or whitespace-only hosts count as unset and return null; any other value comes
        // back untrimmed.
        if (properties.getProperty(PROXY_HOST_KEY) == null || properties.getProperty(PROXY_HOST_KEY).trim().isEmpty())
            return null;
        return properties.getProperty(PROXY_HOST_KEY);
    }

    public static Integer getProxyPort() {
        Integer portValue = null;
        if (properties.getProperty(PROXY_PORT_KEY) == null || properties.getProperty(PROXY_PORT_KEY).trim().isEmpty())
            return null;
        // Parsing uses the untrimmed text, so " 8080" passes the blank check above but fails here;
        // the exception is printed and null is returned. "8080" gives 8080.
        try {
            portValue = Integer.valueOf(properties.getProperty(PROXY_PORT_KEY));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return properties.getProperty(PROXY_PORT_KEY) == null ? null : portValue;
    }

    public static String getProxyLogin() {
        return properties.getProperty(PROXY_LOGIN_KEY);
    }

    public static String getProxyPassword() {
        return properties.getProperty(PROXY_PASSWORD_KEY);
    }

    public static boolean getTrackClipboardForLinks() {
        // True only for "true" in any letter case; a missing key gives false.
        return Boolean.valueOf(properties.getProperty(TRACK_CLIPBOARD_FOR_LINKS));
    }

    public static void setTrackClipboardForLinks(String trackClipboardForLinks) {
        // Unlike the proxy setters this has no null guard, so null makes setProperty throw
        // NullPointerException.
        properties.setProperty(TRACK_CLIPBOARD_FOR_LINKS, trackClipboardForLinks);
    }

    // Properties that keep keys in insertion order
    static class LinkedProperties extends Properties {
        /**
         * Grows with each new key and keeps a re-put key at its first position; keys() enumerates
         * this set rather than the table.
         */
        private final LinkedHashSet<Object> keys = new LinkedHashSet<>();

        public Enumeration<Object> keys() {
            return Collections.enumeration(keys);
        }

        /**
         * setProperty routes through put, so every setter in UserSettings records its key order
         * here.
         */
        public Object put(Object key, Object value) {
            keys.add(key);
            return super.put(key, value);
        }
    }

    public static final String SUBSTITUTE_TO_YOUR_LOGIN = "substitute_to_your_login";
    public static final String SUBSTITUTE_TO_YOUR_PASSWORD = "substitute_to_your_password";
    public static String storedUserName = "";
    public static String storedPassword = "";

    public static final String USER_STORED_LOGIN_KEY = "user.stored.login";
    public static final String USER_STORED_PASSWORD_KEY = "user.stored.password";

    /**
     * Set by createOrLoadSetting and read by saveProperties; it stays null until the former runs.
     */
    private static String propertyFilePath;

    public static void createOrLoadSetting() {
        // This call also creates the settings and logs folders if they are missing.
        File dirForDfManager = UserSettings.getDfManagerSettingsDir();
        propertyFilePath = dirForDfManager.getAbsolutePath() + System.getProperty("file.separator") + "user.properties";

        final File propertyFile = new File(propertyFilePath);

        if (propertyFile.exists()) {
            FileInputStream inStream = null;
            try {
                // load merges into the existing map, so keys set before this call survive unless
                // the file overrides them.
                properties.load(inStream = new FileInputStream(propertyFile.getAbsolutePath()));

                // The defaults below are filled only in memory and reach the file at the next
                // saveProperties. An IOException from load skips every one of them, leaving the
                // count getters returning null.
                if (properties.getProperty(TRACK_CLIPBOARD_FOR_LINKS) == null || properties.getProperty(TRACK_CLIPBOARD_FOR_LINKS).isEmpty())
                    properties.setProperty(TRACK_CLIPBOARD_FOR_LINKS, "true");

                if (properties.getProperty(DOWNLOAD_DIR_KEY) == null || properties.getProperty(DOWNLOAD_DIR_KEY).isEmpty())
                    properties.setProperty(DOWNLOAD_DIR_KEY, DEFAULT_DOWNLOAD_DIR);

                if (properties.getProperty(MAX_SAME_TIME_DOWNLOAD_FILES_KEY) == null || properties.getProperty(MAX_SAME_TIME_DOWNLOAD_FILES_KEY).isEmpty())
                    properties.setProperty(MAX_SAME_TIME_DOWNLOAD_FILES_KEY, "10");

                if (properties.getProperty(MAX_THREADS_PER_FILE_KEY) == null || properties.getProperty(MAX_THREADS_PER_FILE_KEY).isEmpty())
                    properties.setProperty(MAX_THREADS_PER_FILE_KEY, "10");

                if (properties.getProperty(MAX_SAME_TIME_UPLOADED_FILES_KEY) == null || properties.getProperty(MAX_SAME_TIME_UPLOADED_FILES_KEY).isEmpty())
                    properties.setProperty(MAX_SAME_TIME_UPLOADED_FILES_KEY, "10");

                // Proxy and auto-login keys are filled only when absent, so a stored empty proxy
                // value stays empty and means unset. The count and folder keys above also replace
                // an empty value.
                if (properties.getProperty(PROXY_HOST_KEY) == null)
                    properties.setProperty(PROXY_HOST_KEY, "");
                if (properties.getProperty(PROXY_PORT_KEY) == null)
                    properties.setProperty(PROXY_PORT_KEY, "");
                if (properties.getProperty(PROXY_LOGIN_KEY) == null)
                    properties.setProperty(PROXY_LOGIN_KEY, "");
                if (properties.getProperty(PROXY_PASSWORD_KEY) == null)
                    properties.setProperty(PROXY_PASSWORD_KEY, "");
                if (properties.getProperty(AUTO_LOGIN_KEY) == null)
                    properties.setProperty(AUTO_LOGIN_KEY, "true");

                // Applies the stored locale directly, without the UI refresh that setLanguage
                // does; a missing or empty code leaves the locale as it is.
                if (properties.getProperty(LANGUAGE_CODE_KEY) != null && !properties.getProperty(LANGUAGE_CODE_KEY).isEmpty())
                    I18NMessages.setLocale(properties.getProperty(LANGUAGE_CODE_KEY));
                
            } catch (IOException e) {
                AppLogger.getInstance().error("error during loading property file", e);
            } finally {
                try {
                    // inStream stays null if the FileInputStream constructor failed, so only an
                    // opened stream is closed.
                    if (inStream != null)
                        inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Fresh settings get no language or bandwidth key, so their getters give null and 0.
            // Clipboard tracking is on, as a later start fills it in.
            properties.setProperty(TRACK_CLIPBOARD_FOR_LINKS, "true");
            properties.setProperty(USER_STORED_LOGIN_KEY, "");
            properties.setProperty(USER_STORED_PASSWORD_KEY, "");
            properties.setProperty(DOWNLOAD_DIR_KEY, DEFAULT_DOWNLOAD_DIR);
            properties.setProperty(MAX_SAME_TIME_DOWNLOAD_FILES_KEY, "10");
            properties.setProperty(MAX_THREADS_PER_FILE_KEY, "10");
            properties.setProperty(MAX_SAME_TIME_UPLOADED_FILES_KEY, "10");
            properties.setProperty(PROXY_HOST_KEY, "");
            properties.setProperty(PROXY_PORT_KEY, "");
            properties.setProperty(PROXY_LOGIN_KEY, "");
            properties.setProperty(PROXY_PASSWORD_KEY, "");
            properties.setProperty(AUTO_LOGIN_KEY, "true");
            // Writing at once means the next start takes the load branch instead of this one.
            saveProperties();
        }
    }

    public static void saveProperties() {
        // Overwrites the whole file with the in-memory values. Failures are logged, not thrown.
        // The file holds the remembered password, so only its owner may read it.
        File propertyFile = new File(propertyFilePath);
        // FileOutputStream truncates the existing file before anything is written.
        try (FileOutputStream outStream = new FileOutputStream(propertyFile)) {
            // Clearing read access for everyone and then granting it to the owner alone gives
            // owner-only reading; the reverse order would remove the owner's access too. The
            // boolean results are not checked.
            propertyFile.setReadable(false, false);
            propertyFile.setReadable(true, true);
            // store with a null comment still writes its timestamp line before the entries.
            properties.store(outStream, null);
        } catch (IOException e) {
            AppLogger.getInstance().error("error during storing property file", e);
        }
    }

    public static File getDfManagerSettingsDir() {
        String userHome = System.getProperty("user.home");
        String dfManagerDirPath = userHome + System.getProperty("file.separator") + "dfmanager";
        File dfManagerSettingsDir = new File(dfManagerDirPath);
        // mkdir creates one level only and its result is ignored; the path is rebuilt and both
        // folders are checked on every call.
        if (!dfManagerSettingsDir.exists())
            dfManagerSettingsDir.mkdir();
        final String logsDir = dfManagerDirPath + "/logs";
        File logsDirFile = new File(logsDir);
        if (!logsDirFile.exists())
            logsDirFile.mkdir();
        return dfManagerSettingsDir;
    }

    public static String getStoredUserName() {
        return properties.getProperty(USER_STORED_LOGIN_KEY);
    }

    public static String getStoredPassword() {
        return properties.getProperty(USER_STORED_PASSWORD_KEY);
    }


    public static int getBandwidth() {
        // A missing or empty value gives 0, as on fresh settings. Otherwise the text is parsed,
        // e.g. "512" gives 512, and a non-number such as "abc" throws NumberFormatException to the
        // caller, unlike in getProxyPort.
        if (properties.getProperty(BANDWIDTH_KEY) != null && !properties.getProperty(BANDWIDTH_KEY).isEmpty())
            return Integer.valueOf(properties.getProperty(BANDWIDTH_KEY));
        else {
            return 0;
        }
    }

    public static void setBandwidth(final String bandwidth) {
        properties.setProperty(BANDWIDTH_KEY, bandwidth);
    }

    public static void saveUserPassword(String loginTextFieldText, String passwordTextFieldText) {
        // Both values are written to the file right away, unlike with the other setters; null for
        // either would throw from setProperty.
        properties.setProperty(USER_STORED_LOGIN_KEY, loginTextFieldText);
        properties.setProperty(USER_STORED_PASSWORD_KEY, passwordTextFieldText);
        UserSettings.saveProperties();
    }

    public static void setDownloadDirWithoutSave(String newDownloadDir) {
        // The value is kept only in memory until the next saveProperties.
        properties.setProperty(DOWNLOAD_DIR_KEY, newDownloadDir);
    }

    public static final String DOWNLOAD_DIR_KEY = "download.dir.key";
    /**
     * Computed once at class initialization from user.home, e.g. a home of /home/u gives
     * /home/u/DfDownloads on Unix.
     */
    public static final String DEFAULT_DOWNLOAD_DIR = System.getProperty("user.home") + System.getProperty("file.separator")+"DfDownloads";

    public static final String MAX_SAME_TIME_DOWNLOAD_FILES_KEY = "maxSameTimeDownloadFiles";
    public static final String MAX_THREADS_PER_FILE_KEY = "maxThreadsPerFile";
    public static final String MAX_SAME_TIME_UPLOADED_FILES_KEY = "maxSameTimeUploadedFiles";
    public static final String LAST_UPLOAD_DIR_KEY = "lastUploadDirKey";
    public static final String PROXY_HOST_KEY = "proxyHost";
    public static final String PROXY_PORT_KEY = "proxyPort";
    public static final String PROXY_LOGIN_KEY = "proxyLogin";
    public static final String PROXY_PASSWORD_KEY = "proxyPassword";

    public static String getDownloadDir() {
        return properties.getProperty(DOWNLOAD_DIR_KEY);
    }

    /**
     * The count getters return raw strings; callers parse them, as FilePartDownloadExecutor does
     * with Integer.valueOf.
     */
    public static String getMaxSameTimeDownloadFiles() {
        return properties.getProperty(MAX_SAME_TIME_DOWNLOAD_FILES_KEY);
    }

    public static String getMaxThreadsPerFile() {
        return properties.getProperty(MAX_THREADS_PER_FILE_KEY);
    }

    public static String getMaxSameTimeUploadedFiles() {
        return properties.getProperty(MAX_SAME_TIME_UPLOADED_FILES_KEY);
    }

    public static String getLastUploadDir() {
        return properties.getProperty(LAST_UPLOAD_DIR_KEY);
    }

    public static Boolean getAutoLogin() {
        // A missing or non-"true" value gives false.
        return Boolean.valueOf(properties.getProperty(AUTO_LOGIN_KEY));
    }

    public static void setMaxSameTimeDownloadFiles(String maxSameTimeDownloadFiles) {
        // A rejected value leaves the current count in place, e.g.
        // setMaxSameTimeDownloadFiles("0") keeps the default "10".
        if (isEmptyOrZero(maxSameTimeDownloadFiles))
            return;
        properties.setProperty(MAX_SAME_TIME_DOWNLOAD_FILES_KEY, maxSameTimeDownloadFiles);
    }

    public static void setMaxThreadsPerFile(String maxThreadsPerFile) {
        if (isEmptyOrZero(maxThreadsPerFile))
            return;
        properties.setProperty(MAX_THREADS_PER_FILE_KEY, maxThreadsPerFile);
    }

    public static void setMaxSameTimeUploadedFiles(String maxSameTimeUploadedFiles) {
        if (isEmptyOrZero(maxSameTimeUploadedFiles))
            return;
        properties.setProperty(MAX_SAME_TIME_UPLOADED_FILES_KEY, maxSameTimeUploadedFiles);
    }

    public static void setLastUploadDir(String uploadDir) {
        properties.setProperty(LAST_UPLOAD_DIR_KEY, uploadDir);
    }

    public static void setAutoLogin(String autoLogin) {
        properties.setProperty(AUTO_LOGIN_KEY, autoLogin);
    }

    private static boolean isEmptyOrZero(String value) {
        // Only null, "", "0" and "00" are caught; "000", " 0" or "-1" pass and are stored as
        // given.
        return (value == null || value.isEmpty() || "0".equals(value) || "00".equals(value));
    }
}
