/*
 * Builds the two-column credential grid: account and password labels beside text fields that start
 * filled with the user name and password stored in UserSettings. Each field gets a copy-paste
 * popup menu through a mouse listener. A remember-me checkbox sits below, spanning both columns.
 * LoginDialog reads the fields and the checkbox through the getters and later inserts the captcha
 * panel beneath them.
 */
package org.velnelix.login.panel;

import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.velnelix.ui.CopyPastePopupMenu;
import org.velnelix.ui.PopupTextAreaListener;
import org.velnelix.ui.localization.LocalizedCheckbox;
import org.velnelix.ui.localization.LocalizedLabel;
import org.velnelix.usercontext.UserSettings;

public class InputsPanel extends JPanel {
    private JTextField loginTextField;
    private JPasswordField passwordTextField;
    private JCheckBox rememberMeCheckbox;

    public InputsPanel() {
        super(new MigLayout("insets 0 0 10 0"));
        init();
    }

    private void init() {
        initComponents();
        initStyles();
    }

    private void initStyles() {
        loginTextField.setFocusable(true);
    }

    private void initComponents() {
        this.setSize(200, 200);
        JLabel topMessage = new LocalizedLabel("LOGIN_TOP_MSG");

        JLabel accountLabel = new LocalizedLabel("LOGIN_ACCOUNT_LABEL");
        // Both labels use a plain 14-point version of their current font.
        accountLabel.setFont(accountLabel.getFont().deriveFont(Font.PLAIN, 14));
        this.add(accountLabel, "gaptop 10px");

        loginTextField = new JTextField(UserSettings.getStoredUserName());
        loginTextField.addMouseListener(new PopupTextAreaListener(new CopyPastePopupMenu(loginTextField)));
        // "wrap" ends the first row after the login field, so the password label and field form
        // the second row.
        this.add(loginTextField, "wrap, gaptop 10px, gapleft 20px, growx, w :max:");

        JLabel passwordLabel = new LocalizedLabel("LOGIN_PASSWD_LABEL");
        passwordLabel.setFont(passwordLabel.getFont().deriveFont(Font.PLAIN, 14));
        this.add(passwordLabel);
        passwordTextField = new JPasswordField(UserSettings.getStoredPassword());
        passwordTextField.addMouseListener(new PopupTextAreaListener(new CopyPastePopupMenu(passwordTextField)));
        this.add(passwordTextField, "gapleft 20px, growx, w :max:");

        rememberMeCheckbox = new LocalizedCheckbox("REMEMBER_ME");
        // Remember-me starts checked, so after a successful login the credentials are saved unless
        // the user unchecks the box.
        rememberMeCheckbox.setSelected(true);
        this.add(rememberMeCheckbox, "newline,span 2,align right");
    }

    public JTextField getLoginTextField() {
        return loginTextField;
    }

    public JPasswordField getPasswordTextField() {
        return passwordTextField;
    }

    public JCheckBox getRememberMeCheckbox() {
        return rememberMeCheckbox;
    }
}
