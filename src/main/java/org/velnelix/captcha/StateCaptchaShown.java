/*
 * Shown-captcha state, the mirror of StateCaptchaHidden: switching removes the captcha from the
 * dialog and installs StateCaptchaHidden.
 */
package org.velnelix.captcha;

import org.velnelix.login.LoginDialog;

public class StateCaptchaShown implements CaptchaState {
    @Override
    public void switchCaptchaVisibility(LoginDialog loginDialog) {
        loginDialog.removeCaptcha();
        loginDialog.setCaptchaState(new StateCaptchaHidden());
    }

    @Override
    public boolean isCaptchaExistOnScreen() {
        return true;
    }
}
