/*
 * Performs a login attempt. It reads the dialog's login and password fields and asks
 * UserProxyService for the user's preferences, adding the captcha challenge and the typed answer
 * when a captcha is on screen. Failures either update the captcha and raise a localized
 * UserAuthValidationException, clear the password and show a warning, or open the proxy question.
 * A non-blank token stores the preferences and closes the dialog. Saving the settings and opening
 * the main frame are then queued on the event thread.
 */
package org.velnelix.login.listeners;

import java.awt.event.ActionEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.velnelix.entities.UserPreferences;
import org.velnelix.exceptions.InvalidCaptchaException;
import org.velnelix.exceptions.RequiredCaptchaException;
import org.velnelix.exceptions.UserAuthValidationException;
import org.velnelix.exceptions.UserConnectionException;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.logger.AppLogger;
import org.velnelix.login.LoginDialog;
import org.velnelix.main.AppFrame;
import org.velnelix.proxy.ProxyDialog;
import org.velnelix.services.userpreferences.UserProxyService;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;
import org.velnelix.usermessages.ShowMsgActionListener;
import org.velnelix.usermessages.UserMsg;

public class LoginButtonActionListener extends ShowMsgActionListener {
    private JTextField loginTextField;
    private JTextField passwordTextField;
    private UserProxyService userProxyService;
    private LoginDialog loginDialog;
    private AppLogger logger;

    /**
     * Caches the dialog's text fields, so the dialog's inputs panel must already exist when this
     * listener is built.
     */
    public LoginButtonActionListener(LoginDialog loginDialog) {
        this.loginTextField = loginDialog.getLoginTextField();
        this.passwordTextField = loginDialog.getPasswordTextField();
        this.loginDialog = loginDialog;
        userProxyService = new UserProxyService();
    }

    @Override
    protected AppLogger getLogger() {
        if (logger == null) {
            logger = AppLogger.getInstance();
        }
        return logger;
    }

    @Override
    public void actionPerformedSurroundedForMsg(ActionEvent e) {
        UserPreferences userPreferences = new UserPreferences();

        try {
            // The four-argument call sends the challenge and the typed answer only while the
            // captcha state reports the captcha as on screen.
            if (loginDialog.isCaptchaOnScreen()) {
                userPreferences =
                        userProxyService.getUserPreferences(
                                loginTextField.getText(),
                                passwordTextField.getText(),
                                loginDialog.getChallengeField(),
                                loginDialog.getUserEnteredCaptchaText()
                        );
            } else {
                userPreferences =
                        userProxyService.getUserPreferences(
                                loginTextField.getText(),
                                passwordTextField.getText()
                        );
            }
        } catch (RequiredCaptchaException ex) {
            // An exception thrown inside a catch clause is not handled by its sibling catch
            // clauses. This UserAuthValidationException therefore leaves the method instead of
            // reaching the handler below.
            loginDialog.toggleCaptchaVisibility();
            throw new UserAuthValidationException(I18NMessages.get("REQUIRED_CAPTCHA_MESSAGE"));
        } catch (InvalidCaptchaException ex) {
            // Keeps the captcha on screen but swaps in a new challenge before reporting the wrong
            // answer.
            loginDialog.refreshCaptcha();
            throw new UserAuthValidationException(I18NMessages.get("INVALID_CAPTCHA"));
        } catch (UserAuthValidationException ex) {
            // On a credential rejection from the service, a captcha is shown or refreshed, the
            // password field is emptied and a warning is shown. The method then returns normally.
            showCaptchaWithRefresh();
            loginDialog.getPasswordTextField().setText("");
            UserMsg.showValidationWarning(ex.getMessage());
            return;
        } catch (UserConnectionException ex) {
            // A connection failure asks about proxy settings instead of reporting a login error.
            ProxyDialog.showProxyQuestion();
            return;
        }

        // A token counts only if it is non-null and not blank after trimming, so a token of "  "
        // is treated as a failed login.
        if (userPreferences.getToken() != null && !userPreferences.getToken().trim().isEmpty()) {
            UserContext.getInstance().setUserPreferences(userPreferences);
            loginDialog.dispose();
            // Queued to run after the current event finishes. The remember-me choice and the
            // language are read from the dialog's components after dispose.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (loginDialog.isRememberMeSelected()) {
                        UserSettings.saveUserPassword(loginTextField.getText(), passwordTextField.getText());
                    }

                    // Set before saveProperties so the chosen language is part of what gets saved.
                    UserSettings.setLanguage(loginDialog.getSelectedLanguageCode());

                    UserSettings.saveProperties();
                    AppFrame.display();
                }
            });
        } else {
            // Reached when the service returned no usable token; the captcha is brought up or
            // refreshed before the error leaves the method.
            showCaptchaWithRefresh();
            throw new UserAuthValidationException(I18NMessages.get("ERROR_INVALID_LOGIN"));
        }
    }

    /**
     * Ensures a fresh captcha after a failure: it toggles the captcha in when the state reports it
     * hidden, and otherwise fetches a new challenge.
     */
    private void showCaptchaWithRefresh() {
        if (!loginDialog.isCaptchaOnScreen()) {
            loginDialog.toggleCaptchaVisibility();
        } else {
            loginDialog.refreshCaptcha();
        }
    }
}
