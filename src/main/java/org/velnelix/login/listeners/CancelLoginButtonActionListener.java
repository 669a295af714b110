/*
 * Closes the login dialog when cancel is pressed, by overriding actionPerformedSurroundedForMsg of
 * ShowMsgActionListener.
 */
package org.velnelix.login.listeners;

import java.awt.event.ActionEvent;

import org.velnelix.login.LoginDialog;
import org.velnelix.usermessages.ShowMsgActionListener;

public class CancelLoginButtonActionListener extends ShowMsgActionListener {
    private LoginDialog loginDialog;

    public CancelLoginButtonActionListener(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void actionPerformedSurroundedForMsg(ActionEvent e) {
        loginDialog.dispose();
    }
}
