/*
 * Hidden-captcha state of the login dialog: switching shows the captcha and installs
 * StateCaptchaShown, so each switch flips the state.
 */
package org.velnelix.captcha;

import org.velnelix.login.LoginDialog;

public class StateCaptchaHidden implements CaptchaState {
    @Override
    public void switchCaptchaVisibility(LoginDialog loginDialog) {
        loginDialog.showCaptcha();
        loginDialog.setCaptchaState(new StateCaptchaShown());
    }

    @Override
    public boolean isCaptchaExistOnScreen() {
        return false;
    }
}
