/*
 * Starts the desktop client: it loads user settings, may send logging and the standard streams to
 * a rotating log file, checks for a newer version, and then opens either the download dialog or
 * the app. launchApp tries an automatic login with the stored credentials. If that login fails it
 * falls back to the login dialog with the captcha shown, and if the connection fails it asks the
 * proxy question instead. Dialogs and the main frame are built on the Swing event thread through
 * SwingUtilities.invokeLater. getCurrentJarPath resolves the folder that holds the running code.
 */
package org.velnelix.applauncher;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.velnelix.downloadnewversion.DownloadNewVersionDialog;
import org.velnelix.entities.UserPreferences;
import org.velnelix.exceptions.InvalidCaptchaException;
import org.velnelix.exceptions.RequiredCaptchaException;
import org.velnelix.exceptions.UserAuthValidationException;
import org.velnelix.exceptions.UserConnectionException;
import org.velnelix.exceptions.UserGuiException;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.logger.AppLogger;
import org.velnelix.login.LoginDialog;
import org.velnelix.main.AppFrame;
import org.velnelix.proxy.ProxyDialog;
import org.velnelix.services.userpreferences.UserProxyService;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;
import org.velnelix.utils.NewVersionChecker;

public class AppLauncher {

    public static void main(String[] args) {

        // Settings are loaded first because the auto-login values read later in launchApp come
        // from UserSettings.
        UserSettings.createOrLoadSetting();

        // File logging is set up only when one argument, or three or more, are passed; with no
        // arguments or exactly two, output stays on the console.
        if (args.length > 0 && args.length != 2) {
            LogManager logManager = LogManager.getLogManager();
            // reset removes the default handlers, so the root logger writes only to the handler
            // added below.
            logManager.reset();
            Handler fileHandler = null;
            try {

                File dfFile = new File(System.getProperty("user.home") + "/dfmanager");
                if (!dfFile.exists()) {
                    dfFile.mkdir();
                }

                File logsFile = new File(System.getProperty("user.home") + "/dfmanager/logs");
                if (!logsFile.exists()) {
                    logsFile.mkdir();
                }

                // %h expands to the user home, which is why both folders are created first; the
                // handler appends and rotates over 3 files of up to 5,000,000 bytes each.
                fileHandler = new FileHandler("%h/dfmanager/logs/log", 5000000, 3, true);
            } catch (IOException e) {
                e.printStackTrace();
                // without its file the log goes on to the console
                fileHandler = new ConsoleHandler();
            }

            fileHandler.setFormatter(new SimpleFormatter());
            Logger.getLogger("").addHandler(fileHandler);

            PrintStream stdout = System.out;
            PrintStream stderr = System.err;
            Logger logger;
            LoggingOutputStream los;

            logger = Logger.getLogger("stdout");
            los = new LoggingOutputStream(logger, StdOutErrLevel.STDOUT);
            // From here on, text printed to System.out or System.err goes to the "stdout" and
            // "stderr" loggers and so reaches the handler above; autoflush passes each println on.
            System.setOut(new PrintStream(los, true));

            logger = Logger.getLogger("stderr");
            los = new LoggingOutputStream(logger, StdOutErrLevel.STDERR);
            System.setErr(new PrintStream(los, true));
        }

        String newVersionUrl = null;
        boolean needToShowProxyDialog = false;
        //checking for auto update
        try {
            newVersionUrl = NewVersionChecker.getNewVersionUrl();
        } catch (UserConnectionException e) {
            // A connection failure leaves newVersionUrl null, so the app still launches below and
            // the proxy question is asked afterwards.
            needToShowProxyDialog = true;
        }

        if (newVersionUrl == null) {
            launchApp();
        } else {
            int askNewVersionResult = JOptionPane.showConfirmDialog(UserContext.getInstance().getMainFrame(), I18NMessages.get("NEW_VERSION_AVAIL_BODY"),
                    I18NMessages.get("NEW_VERSION_AVAIL_TITLE"), JOptionPane.YES_NO_OPTION);
            if (askNewVersionResult == JOptionPane.YES_OPTION) {
                // Choosing to update opens only the download dialog; the app is not launched in
                // that case.
                new DownloadNewVersionDialog(newVersionUrl);
            } else {
                launchApp();
            }
        }

        if (needToShowProxyDialog) {
            ProxyDialog.showProxyQuestion();
        }
    }

    private static void launchApp() {
        // Auto-login needs the flag and a non-empty stored user name; otherwise the plain login
        // dialog is shown.
        if ((UserSettings.getAutoLogin() && (UserSettings.getStoredUserName() != null) && !UserSettings.getStoredUserName().isEmpty())) {
            UserProxyService service = new UserProxyService();
            UserPreferences userPreferences = new UserPreferences();
            try {
                // Any authentication, captcha or GUI failure leads to the login dialog with the
                // captcha visible; only a connection failure asks about a proxy instead.
                userPreferences = service.getUserPreferences(UserSettings.getStoredUserName(), UserSettings.getStoredPassword());
            } catch (RequiredCaptchaException ex) {
                showLoginDialogWithCaptcha();
                return;
            } catch (InvalidCaptchaException ex) {
                showLoginDialogWithCaptcha();
                return;
            } catch (UserAuthValidationException ex) {
                showLoginDialogWithCaptcha();
                return;
            } catch (UserConnectionException ex) {
                ProxyDialog.showProxyQuestion();
                return;
            } catch (UserGuiException e) {
                showLoginDialogWithCaptcha();
                return;
            }
            // A missing or blank token counts as a failed login even when no exception was thrown.
            if (userPreferences.getToken() != null && !userPreferences.getToken().trim().isEmpty()) {
                // Preferences go into the shared context before the main frame is displayed, so
                // the frame can read them.
                UserContext.getInstance().setUserPreferences(userPreferences);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        AppFrame.display();
                    }
                });
            } else {
                showLoginDialogWithCaptcha();
            }
        } else {
            showLoginDialog();
        }
    }

    private static void showLoginDialog() {
        showLogin(false);
    }

    private static void showLogin(final boolean isNeedCaptcha) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    LoginDialog loginDialog = new LoginDialog();
                    if (isNeedCaptcha) {
                        loginDialog.toggleCaptchaVisibility();
                    }
                    loginDialog.setVisible(true);
                } catch (Throwable e) {
                    AppLogger.getInstance().error("Error occurred during app work", e);
                }
                // This sits after the try, so the message is logged even when building the dialog
                // failed.
                AppLogger.getInstance().info("Application launched");
            }
        });
    }

    private static void showLoginDialogWithCaptcha() {
        showLogin(true);
    }

    public static String getCurrentJarPath() {
        // A location of /opt/app/client.jar gives /opt/app, while a classes directory such as
        // /opt/app/classes is returned as is.
        String absolutePath = new File(getJarFolder()).getAbsolutePath();
        if (absolutePath.endsWith(".jar")) {
            absolutePath = new File(absolutePath).getParent();
        }
        return absolutePath;
    }

    private static String getJarFolder() {
        String path = AppLauncher.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        // protect literal plus signs from being decoded as spaces
        String decoded = path.replaceAll("\\+", "somethingThatReplacePPPPlussess");
        try {
            // URLDecoder turns both %20 and '+' into spaces; with the marker swap,
            // /opt/a+b%20c/app.jar decodes to /opt/a+b c/app.jar.
            decoded = URLDecoder.decode(decoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        decoded = decoded.replaceAll("somethingThatReplacePPPPlussess", "+");
        return decoded;
    }
}
