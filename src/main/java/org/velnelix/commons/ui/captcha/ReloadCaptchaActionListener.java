/*
 * Reloads the given captcha panel by calling refreshCaptcha when its button is clicked; the event
 * itself is ignored.
 */
package org.velnelix.commons.ui.captcha;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ReloadCaptchaActionListener implements ActionListener {

    private CaptchaPanel captchaPanel;

    public ReloadCaptchaActionListener(CaptchaPanel captchaPanel) {
        this.captchaPanel = captchaPanel;
    }

    public void actionPerformed(ActionEvent e) {
        captchaPanel.refreshCaptcha();
    }
}
