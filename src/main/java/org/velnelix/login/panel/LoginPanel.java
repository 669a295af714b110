/*
 * Declares an empty JPanel subclass whose constructor adds nothing.
 */
package org.velnelix.login.panel;

import javax.swing.JPanel;

public class LoginPanel extends JPanel {

    public LoginPanel() {
    }
}
