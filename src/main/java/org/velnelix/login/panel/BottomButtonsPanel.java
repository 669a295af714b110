/*
 * Lays out the localized login and cancel buttons side by side, with cancel aligned right. Each
 * button is pinned to 237 px because its minimum, preferred and maximum widths are equal.
 * LoginDialog attaches its listeners through the two getters.
 */
package org.velnelix.login.panel;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.velnelix.ui.localization.LocalizedButton;

public class BottomButtonsPanel extends JPanel {
    private JButton loginButton;
    private JButton cancelButton;

    public BottomButtonsPanel() {
        super(new MigLayout("insets 0 0 0 0"));
        init();
    }

    private void init() {
        initComponents();
    }

    private void initComponents() {
        loginButton = new LocalizedButton("LOGIN_LABEL");
        BottomButtonsPanel.this.add(loginButton, "w 237px:237px:237px");

        cancelButton = new LocalizedButton("CANCEL_LABEL");
        BottomButtonsPanel.this.add(cancelButton, "align right, w 237px:237px:237px");
    }

    public JButton getLoginButton() {
        return loginButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }
}
