package org.velnelix.captcha;

import org.velnelix.login.LoginDialog;

/**
 * Captcha visibility states for the login dialog. Each switch replaces the dialog's state with the
 * opposite one.
 */
public interface CaptchaState {
    /**
     * Change captcha visibility state.
     * If from state captcha shown switch it hides and vice versa
     * @param loginDialog instance of {@link org.velnelix.login.LoginDialog}
     */
    void switchCaptchaVisibility(LoginDialog loginDialog);

    /**
     * Checks is captcha showing on screen or not.
     * @return true if captcha image exist on screen
     */
    boolean isCaptchaExistOnScreen();
}
