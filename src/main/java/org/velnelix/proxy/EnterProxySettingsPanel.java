/*
 * Lets the user enter proxy host, port, login and password, prefilled from UserSettings, and
 * stores them on Save. A bold heading, the input grid and the button row are stacked vertically.
 * The inner panels fill the outer fields, which the Save handler then reads. Save persists the
 * values and closes the owning dialog only when host and port are both filled or both blank;
 * Cancel just closes it.
 */
package org.velnelix.proxy;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.miginfocom.swing.MigLayout;

import org.velnelix.i18n.I18NMessages;
import org.velnelix.ui.localization.LocalizedButton;
import org.velnelix.ui.localization.LocalizedLabel;
import org.velnelix.usercontext.UserSettings;
import org.velnelix.usermessages.UserMsg;

public class EnterProxySettingsPanel extends JPanel {

    private EnterProxySettingsFrame enterProxySettingsFrame;
    private JTextField proxyHostTextField;
    private JTextField proxyPort;
    private JTextField proxyLogin;
    private JPasswordField proxyPassword;

    public EnterProxySettingsPanel(EnterProxySettingsFrame enterProxySettingsFrame) {
        super(new MigLayout("insets 0"));
        this.enterProxySettingsFrame = enterProxySettingsFrame;
        init();
    }

    private void init() {
        // The text is wrapped in html tags so Swing renders the label as HTML.
        JLabel topLabel = new LocalizedLabel("YOU_CAN_ENTER_PROXY", "<html>", "</html>");
        topLabel.setFont(topLabel.getFont().deriveFont(Font.BOLD, 17f));
        add(topLabel, "align center, gaptop 10px, gapleft 15px, wrap");
        add(new ProxyInputsPanel(), "gapleft 20px, gaptop 30px, wrap");
        add(new BottomButtonsPanel(), "growx, w :max:, gapright 40px, gaptop 10px");
    }

    private class ProxyInputsPanel extends JPanel {

        private ProxyInputsPanel() {
            super(new MigLayout("insets 0"));
            initProxyInputsPanel();
        }

        private void initProxyInputsPanel() {

            add(new LocalizedLabel("PROXY_HOST"));
            proxyHostTextField = new JTextField(UserSettings.getProxyHost());
            // The inputs form two label/field pairs per row; the port field ends the first row
            // with wrap, so login starts the second row.
            add(proxyHostTextField, " w :200px:, h :23px:");

            add(new LocalizedLabel("PROXY_PORT"), "gapleft 80px");
            proxyPort = new JTextField();
            // The port document accepts only digit input, up to five characters in total.
            proxyPort.setDocument(new JTextFieldLimit());
            // A null stored port leaves the field empty rather than showing the text "null".
            proxyPort.setText(UserSettings.getProxyPort() == null ? null : UserSettings.getProxyPort().toString());
            add(proxyPort, " w :200px:, h :23px:, wrap");

            // proxy login password
            add(new LocalizedLabel("PROXY_LOGIN"), "gaptop 10px");
            proxyLogin = new JTextField(UserSettings.getProxyLogin());
            add(proxyLogin, " w :200px:, h :23px:");
            
            add(new LocalizedLabel("PROXY_PASSWORD"), "gapleft 80px");
            proxyPassword = new JPasswordField(UserSettings.getProxyPassword());
            add(proxyPassword, " w :200px:, h :23px:");
        }

    }

    class JTextFieldLimit extends PlainDocument {

        /**
         * Maximum total document length in characters; the no-argument constructor sets 5, which
         * fits any port up to 65535.
         */
        private int limit;

        JTextFieldLimit() {
            super();
            limit = 5;
        }

        JTextFieldLimit(int limit) {
            super();
            this.limit = limit;
        }

        JTextFieldLimit(int limit, boolean upper) {
            super();
            this.limit = limit;
        }

        @Override
        public void insertString(int offset, String str, AttributeSet attr)
                throws BadLocationException {
            // Null inserts are ignored, so the document stays unchanged.
            if (str == null) {
                return;
            }

            // Only the inserted chunk is checked, not the resulting text. Typing "80" and then
            // "80" gives "8080" (4 <= 5). A sixth digit is rejected, and "8a" fails parsing, so
            // nothing is inserted.
            if ((getLength() + str.length()) <= limit && isInteger(str)) {
                super.insertString(offset, str, attr);
            }
        }

        /**
         * Returns true when Integer.parseInt accepts the whole string. Any exception, such as an
         * empty string or a value beyond int range, yields false.
         */
        public boolean isInteger(String input) {
            try {
                Integer.parseInt(input);
                return (true);
            } catch (Exception e) {
                return (false);
            }
        }

    }

    private class BottomButtonsPanel extends JPanel {

        private BottomButtonsPanel() {
            // rtl lays components out right to left, so Save, added first, appears rightmost with
            // Cancel to its left.
            super(new MigLayout("insets 0, rtl"));
            initBottomButtonsPanel();
        }

        private void initBottomButtonsPanel() {
            JButton saveButton = new LocalizedButton("SAVE_CAPTION");
            add(saveButton, "gapleft 30px");
            saveButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    boolean hostEmpty = proxyHostTextField.getText() == null || proxyHostTextField.getText().trim().isEmpty();
                    boolean portEmpty = proxyPort.getText() == null || proxyPort.getText().trim().isEmpty();

                    // True when exactly one of host and port is blank. A host of "proxy" with an
                    // empty port shows the warning and keeps the dialog open, while both blank is
                    // accepted and saves empty values.
                    if ((hostEmpty && !portEmpty) || (portEmpty && !hostEmpty)) {
                        UserMsg.showValidationWarning(I18NMessages.get("YOU_SHOULD_ENTER_PROXY_LOGIN_PASS"));
                    } else {
                        // Login and password are stored whether or not they are filled.
                        // saveProperties then persists all four values before the dialog is
                        // closed.
                        UserSettings.setProxyHost(proxyHostTextField.getText());
                        UserSettings.setProxyPort(proxyPort.getText());
                        UserSettings.setProxyLogin(proxyLogin.getText());
                        UserSettings.setProxyPassword(proxyPassword.getText());
                        UserSettings.saveProperties();
                        enterProxySettingsFrame.dispose();
                    }
                }
            });

            JButton cancelButton = new LocalizedButton("CANCEL_LABEL");
            cancelButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Closes the dialog without writing any setting.
                    enterProxySettingsFrame.dispose();
                }
            });
            add(cancelButton, "gapleft 5px");

        }

    }

}
