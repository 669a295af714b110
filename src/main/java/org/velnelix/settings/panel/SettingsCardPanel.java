/*
 * Builds a settings screen as a CardLayout of three cards (user and proxy, upload, download). Each
 * card is a column of label-and-input rows, filled once from the static UserSettings store in the
 * constructor. Only the proxy fields are reloaded later, through refreshFields. Every card has its
 * own Save button, but every listener reads the fields of all three cards, so saving from one card
 * saves the others too. A save validates the proxy pair and bandwidth, stores all values, resizes
 * executor pools when isGold() holds, and tests a changed proxy with a live request.
 */
package org.velnelix.settings.panel;

import com.google.common.base.Objects;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.miginfocom.swing.MigLayout;

import org.velnelix.i18n.I18NMessages;
import org.velnelix.services.commons.RestRequestExecutor;
import org.velnelix.services.commons.ServiceLocator;
import org.velnelix.ui.UiHelper;
import org.velnelix.ui.localization.LocalizedButton;
import org.velnelix.ui.localization.LocalizedLabel;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;
import org.velnelix.usermessages.UserMsg;
import org.velnelix.utils.DfConstants;
import org.velnelix.utils.LangUtils;
import org.velnelix.utils.Language;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public class SettingsCardPanel extends JPanel{

    /**
     * Card names are passed to CardLayout both when a card is added and when showCardPanel
     * switches to it, so the two uses must match exactly.
     */
    public static final String USER_SETTINGS_PANEL_CARD_LABEL = "user settings panel card label";
    public static final String UPLOAD_SETTINGS_CARD_LABEL = "upload settings card label";
    public static final String DOWNLOAD_SETTINGS_CARD_LABEL = "download settings card label";
    /**
     * MigLayout constraint strings. A "w a:b:c" or "h a:b:c" with three equal numbers pins a size;
     * for example "w 150:150:150" keeps every input exactly 150px wide whatever the window does.
     */
    public static final String TUPLE_PANEL_CONSTRAIN = "growx, w :max:, wrap 0px";
    public static final String SAVE_BTN_CONSTRAIN = "gapleft 422px, gaptop 10px";
    private JPasswordField defaultUserPasswordField;
    public static final String DEFAULT_TEXT_AREA_CONSTRAINS = "w 150:150:150, gapleft 0, wrap 0px, h 20:20:20, pad -3 0 0 0";
    public static final String TEXT_AREA_WRAPPER_CONSTRAINS = "grow, h 23:23:23, w :max:, wrap 0px, gapleft 0px";
    public static final String DEFAULT_LABEL_CONSTRAIN = "newline, grow, h 23:23:23, w 350:350:350, gapleft 0px, gapright 0px, gapx 0px";

    private JPanel userSettingsPanel;
    private JTextField maxSameTimeDownloadFilesField;
    private JTextField maximumThreadsPerDownloadedFile;
    private JTextField maxSameTimeUploadedFilesFiled;
    private JTextField pathForSavingField;
    private JTextField defaultUserLoginField;
    private JPanel downloadSettingsPanel;
    private JPanel uploadSettingsPanel;
    /**
     * Background for alternate rows. Rows built with getPanelForSecondColor use this grey and the
     * rest are white, so the list reads as stripes.
     */
    private Color secondBgColor = new Color(233, 233, 233);
    private JTextField proxyHost;
    private JTextField proxyPort;
    private JTextField proxyLoginTextField;
    private JPasswordField proxyPasswordTextField;
    private JCheckBox autoLoginEnabledCheckbox;
    private JComboBox languagesComboBox;
    private JTextField bandwidthLimitTextfield;
    private JCheckBox trackClipboardForLinksCheckBox;

    /**
     * Passing a CardLayout here is what lets showCardPanel cast getLayout() to CardLayout.
     * CardLayout initially shows the first card added.
     */
    public SettingsCardPanel() {
        super(new CardLayout());
        init();
    }

    private void init() {
        setBackground(Color.WHITE);
        // The order of these calls sets the card order, so the user settings card is the one
        // visible on open.
        initUserSettingsPanel();
        initUploadPanel();
        initDownloadPanel();
    }

    /**
     * Reloads only the four proxy fields and leaves the others as the user left them. A null
     * stored port becomes an empty field. SettingsMainPanel.refreshFields forwards here.
     */
    public void refreshFields() {
        proxyHost.setText(UserSettings.getProxyHost());
        proxyPort.setText(UserSettings.getProxyPort() == null ? "" : UserSettings.getProxyPort().toString());
        proxyLoginTextField.setText(UserSettings.getProxyLogin());
        proxyPasswordTextField.setText(UserSettings.getProxyPassword());
    }

    /**
     * Transparent container for one card, with a 5px inset above its first row.
     */
    private class CardPanel extends JPanel {
        private CardPanel() {
            super(new MigLayout("insets 5 0 0 0"));
            setOpaque(false);
            setBackground(Color.WHITE);
        }
    }

    private void initDownloadPanel() {
        downloadSettingsPanel = new CardPanel();
        SettingsLabel pathForSaving = new SettingsLabel("PATH_FOR_SAVING_CAPTION");
        // The field is read-only, so the chooser below is the only way to change the path. On save
        // it goes to setDownloadDirWithoutSave.
        pathForSavingField = new JTextField(UserSettings.getDownloadDir());
        pathForSavingField.setEditable(false);
        JButton selectFileBtn = new LocalizedButton("SELECT_FILE");
        selectFileBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser opens at the current path and returns folders only. Cancelling
                // leaves the field unchanged.
                JFileChooser fc = new JFileChooser(pathForSavingField.getText());
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int returnVal = fc.showOpenDialog(UserContext.getInstance().getMainFrame());
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    pathForSavingField.setText(fc.getSelectedFile().getAbsolutePath());
                }
            }
        });
        JPanel pathForSavingPanel = new JPanel(new MigLayout("insets 0"));
        pathForSavingPanel.setBackground(Color.WHITE);
        pathForSavingPanel.add(pathForSavingField, "w 150:150:150");
        pathForSavingPanel.add(selectFileBtn, "h 20:20:20");
        // Uses the variant that takes the input's constraints, because this cell holds the field
        // plus button rather than one fixed-width input.
        downloadSettingsPanel.add(getPanelWithoutColor(pathForSaving, pathForSavingPanel, "gapleft 0, h 20:20:20, pad -6 0 0 0, wrap 0px"), TUPLE_PANEL_CONSTRAIN);

        SettingsLabel bandwidthLabel = new SettingsLabel("BANDWIDTH_LIMIT", secondBgColor);
        bandwidthLimitTextfield = new JTextField();
        // At most 9 digits here, against the default of 2 used by the count fields, so the
        // limit always fits the int it is read as.
        bandwidthLimitTextfield.setDocument(new JTextFieldDigitalLimit(9));
        bandwidthLimitTextfield.setText(UserSettings.getBandwidth() + "");
        downloadSettingsPanel.add(getPanelForSecondColor(bandwidthLabel, bandwidthLimitTextfield), TUPLE_PANEL_CONSTRAIN);

        SettingsLabel maxSameTimeFilesLabel = new SettingsLabel("MAX_DOWNLOADED_FILES_CAPTION");
        maxSameTimeDownloadFilesField = new JTextField();
        maxSameTimeDownloadFilesField.setDocument(new JTextFieldDigitalLimit());
        // Unless isGold() holds, this field is locked at "1" (see setTextFieldIfGold).
        setTextFieldIfGold(maxSameTimeDownloadFilesField, UserSettings.getMaxSameTimeDownloadFiles());
        downloadSettingsPanel.add(getPanelWithoutColor(maxSameTimeFilesLabel, maxSameTimeDownloadFilesField), TUPLE_PANEL_CONSTRAIN);

        SettingsLabel maxThreadPerFile = new SettingsLabel("MAX_THREADS_PER_FILE", secondBgColor);
        maximumThreadsPerDownloadedFile = new JTextField();
        maximumThreadsPerDownloadedFile.setDocument(new JTextFieldDigitalLimit());
        setTextFieldIfGold(maximumThreadsPerDownloadedFile, UserSettings.getMaxThreadsPerFile());
        downloadSettingsPanel.add(getPanelForSecondColor(maxThreadPerFile, maximumThreadsPerDownloadedFile), TUPLE_PANEL_CONSTRAIN);

        SettingsLabel trackClipboardForLinksLabel = new SettingsLabel("TRACK_CLIPBOARD_FOR_LINKS");
        trackClipboardForLinksCheckBox = new JCheckBox();
        trackClipboardForLinksCheckBox.setSelected(UserSettings.getTrackClipboardForLinks());
        trackClipboardForLinksCheckBox.setBackground(Color.WHITE);
        downloadSettingsPanel.add(getPanelWithoutColor(trackClipboardForLinksLabel, trackClipboardForLinksCheckBox, "pad 0 -4 0 0"), TUPLE_PANEL_CONSTRAIN);

        SaveBtn saveButton = new SaveBtn();
        downloadSettingsPanel.add(saveButton, "gapleft 572px, gaptop 10px, span 2");
        add(downloadSettingsPanel, DOWNLOAD_SETTINGS_CARD_LABEL);
    }

    /**
     * Document that accepts only digits, up to a fixed number of characters.
     */
    class JTextFieldDigitalLimit extends PlainDocument {
        /**
         * Maximum total characters in the document. The no-argument constructor sets 2, so the
         * count fields accept at most two digits, 0 to 99.
         */
        private int limit;
        JTextFieldDigitalLimit() {
          super();
          limit=2;
        }

        JTextFieldDigitalLimit(int limit){
          super();
          this.limit=limit;
        }

        JTextFieldDigitalLimit(int limit, boolean upper){
          super();
          this.limit=limit;
        }

        /**
         * Each insertion is accepted whole or dropped whole. It must keep the total length within
         * limit and parse as an int by itself. Example: with limit 2 and "5" present, pasting "12"
         * would make 3 characters, so it is discarded rather than cut to "1". setText also inserts
         * through here, so a stored value that is longer than the limit or not numeric leaves the
         * field empty.
         */
        @Override
        public void insertString(int offset, String str, AttributeSet attr)
                throws BadLocationException {
            if (str == null)
                return;

            if ((getLength() + str.length()) <= limit) {
                if (isInteger(str)) {
                super.insertString(offset, str, attr);
                }
            }
        }

        /**
         * Any exception from Integer.parseInt gives false, including for an empty string or a
         * number outside int range.
         */
        public boolean isInteger(String input){
            try{
                Integer.parseInt(input );
                return true;
            }
            catch(Exception e){
                return false;
            }
        }
    }

    private void initUploadPanel() {
        uploadSettingsPanel = new CardPanel();
        SettingsLabel maxSameTimeUploadedFiles = new SettingsLabel("MAX_UPLOADED_FILES_CAPTION");
        maxSameTimeUploadedFilesFiled = new JTextField();
        maxSameTimeUploadedFilesFiled.setDocument(new JTextFieldDigitalLimit());
        setTextFieldIfGold(maxSameTimeUploadedFilesFiled, UserSettings.getMaxSameTimeUploadedFiles());
        uploadSettingsPanel.add(getPanelWithoutColor(maxSameTimeUploadedFiles, maxSameTimeUploadedFilesFiled), TUPLE_PANEL_CONSTRAIN);
        SaveBtn saveButton = new SaveBtn();
        // Only this card's Save is disabled when isGold() is false. The Save buttons on the other
        // cards stay enabled and still write every field, this one included.
        if(!UserContext.getInstance().isGold()) {
            saveButton.setEnabled(false);
        }
        uploadSettingsPanel.add(saveButton, SAVE_BTN_CONSTRAIN);
        add(uploadSettingsPanel, UPLOAD_SETTINGS_CARD_LABEL);
    }

    /**
     * When isGold() holds, shows the stored value. Otherwise the field is disabled, read-only and
     * shows "1", and the save listener still stores that "1" with the other texts.
     */
    private void setTextFieldIfGold(JTextField field, String value) {
        if(UserContext.getInstance().isGold()) {
            field.setText(value);
        } else {
            field.setEnabled(false);
            field.setEditable(false);
            field.setText("1");
        }
    }

    /**
     * Builds one row with the label cell at a fixed 350px and the input at a fixed 150px. This
     * version paints the grey stripe, the next one paints white, and the third takes the input's
     * constraints from the caller; the checkbox and path rows use the third.
     */
    private JPanel getPanelForSecondColor(JComponent comp1, JComponent comp2) {
        JPanel panel = new JPanel(new MigLayout("insets 0"));
        panel.setBackground(secondBgColor);
        panel.add(comp1, DEFAULT_LABEL_CONSTRAIN);
        panel.add(comp2, DEFAULT_TEXT_AREA_CONSTRAINS);
        return panel;
    }

    private JPanel getPanelWithoutColor(JComponent comp1, JComponent comp2) {
        JPanel panel = new JPanel(new MigLayout("insets 0"));
        panel.setBackground(Color.WHITE);
        panel.add(comp1, DEFAULT_LABEL_CONSTRAIN);
        panel.add(comp2, DEFAULT_TEXT_AREA_CONSTRAINS);
        return panel;
    }

    private JPanel getPanelWithoutColor(JComponent comp1, JComponent comp2, String textAreaConstrain) {
        JPanel panel = new JPanel(new MigLayout("insets 0"));
        panel.setBackground(Color.WHITE);
        panel.add(comp1, DEFAULT_LABEL_CONSTRAIN);
        panel.add(comp2, textAreaConstrain);
        return panel;
    }


    /**
     * Label cell for a row: a panel around a LocalizedLabel built from the given key, such as
     * "PROXY_HOST", indented 20px left and 3px from the top. Its background must match the row's
     * so the stripe is unbroken.
     */
    private class SettingsLabel extends JPanel {
        private SettingsLabel(String label) {
            super(new MigLayout("insets 3 20 0 0"));
            setBackground(Color.WHITE);
            setBorder(BorderFactory.createEmptyBorder());
            addLabel(label);
        }

        private SettingsLabel(String label, Color color) {
            super(new MigLayout("insets 3 20 0 0"));
            setBackground(color);
            addLabel(label);
        }

        private void addLabel(String label) {
            add(new LocalizedLabel(label));
        }
    }

    private void initUserSettingsPanel() {
        userSettingsPanel = new CardPanel();
        SettingsLabel defaultUserLogin = new SettingsLabel("DEFAULT_USER_LOGIN_CAPTION");
        defaultUserLoginField = new JTextField(UserSettings.getStoredUserName());
        userSettingsPanel.add(getPanelWithoutColor(defaultUserLogin, defaultUserLoginField), TUPLE_PANEL_CONSTRAIN);

        SettingsLabel defaultUserPassword = new SettingsLabel("DEFAULT_USER_PASSWORD_CAPTION", secondBgColor);
        defaultUserPasswordField = new JPasswordField(UserSettings.getStoredPassword());
        userSettingsPanel.add(getPanelForSecondColor(defaultUserPassword, defaultUserPasswordField), TUPLE_PANEL_CONSTRAIN);

        SettingsLabel isAutologinEnabledLabel = new SettingsLabel("ENABLE_AUTOLOGIN");
        autoLoginEnabledCheckbox = new JCheckBox();
        autoLoginEnabledCheckbox.setSelected(UserSettings.getAutoLogin());
        autoLoginEnabledCheckbox.setBackground(Color.WHITE);
        userSettingsPanel.add(getPanelWithoutColor(isAutologinEnabledLabel, autoLoginEnabledCheckbox, "pad 0 -4 0 0"), TUPLE_PANEL_CONSTRAIN);

        SettingsLabel proxyHostLabel = new SettingsLabel("PROXY_HOST", secondBgColor);
        proxyHost = new JTextField(UserSettings.getProxyHost());
        userSettingsPanel.add(getPanelForSecondColor(proxyHostLabel, proxyHost), TUPLE_PANEL_CONSTRAIN);

        SettingsLabel proxyPortLabel = new SettingsLabel("PROXY_PORT");
        proxyPort = new JTextField();
        // Port accepts up to five digits, enough for any TCP port number.
        proxyPort.setDocument(new JTextFieldDigitalLimit(5));
        // A null stored port passes null to setText, which leaves the field empty.
        proxyPort.setText(UserSettings.getProxyPort() == null? null : UserSettings.getProxyPort().toString());
        userSettingsPanel.add(getPanelWithoutColor(proxyPortLabel, proxyPort), TUPLE_PANEL_CONSTRAIN);

        SettingsLabel proxyLoginLabel = new SettingsLabel("PROXY_LOGIN", secondBgColor);
        proxyLoginTextField = new JTextField(UserSettings.getProxyLogin());
        userSettingsPanel.add(getPanelForSecondColor(proxyLoginLabel, proxyLoginTextField), TUPLE_PANEL_CONSTRAIN);

        SettingsLabel proxyPasswordLabel = new SettingsLabel("PROXY_PASSWORD");
        proxyPasswordTextField = new JPasswordField(UserSettings.getProxyPassword());
        userSettingsPanel.add(getPanelWithoutColor(proxyPasswordLabel, proxyPasswordTextField), TUPLE_PANEL_CONSTRAIN);

        SettingsLabel languageLabel = new SettingsLabel("LANGUAGE", secondBgColor);
        // Items come from DfConstants.languages. On save the selection is cast to Language and its
        // getCode() is stored. AutoCompleteDecorator lets typing select a matching entry.
        languagesComboBox = new JComboBox<Language>(DfConstants.languages);
        languagesComboBox.setSelectedItem(LangUtils.getLangFromSettings());
        AutoCompleteDecorator.decorate(languagesComboBox);
        userSettingsPanel.add(getPanelForSecondColor(languageLabel, languagesComboBox), TUPLE_PANEL_CONSTRAIN);

        SaveBtn saveButton = new SaveBtn();
        userSettingsPanel.add(saveButton, SAVE_BTN_CONSTRAIN);
        add(userSettingsPanel, USER_SETTINGS_PANEL_CARD_LABEL);
    }

    /**
     * Relies on the layout set in the constructor. A label that names no added card makes
     * CardLayout keep the current card.
     */
    private void showCardPanel(String label) {
        CardLayout cl = (CardLayout)getLayout();
        cl.show(this, label);
    }

    public void showUserSettingsPanel() {
        showCardPanel(USER_SETTINGS_PANEL_CARD_LABEL);
    }

    public void showUploadPanel() {
        showCardPanel(UPLOAD_SETTINGS_CARD_LABEL);
    }

    public void showDownloadPanel() {
        showCardPanel(DOWNLOAD_SETTINGS_CARD_LABEL);
    }

    /**
     * Fixed 96x21 button that draws its caption centred over a background image, with no border or
     * focus ring. Each instance gets its own SaveActionListener, and all of them behave the same.
     */
    private class SaveBtn extends LocalizedButton {
        private SaveBtn() {
            super("SAVE_CAPTION", UiHelper.getImgIcon("images/settings/saveBtnBg.png"));
            setBorderPainted(false);
            setFocusPainted(false);
            setOpaque(false);
            Dimension size = new Dimension(96, 21);
            setPreferredSize(size);
            setMinimumSize(size);
            setMaximumSize(size);
            setVerticalTextPosition(SwingConstants.CENTER);
            setBackground(Color.WHITE);
            setHorizontalTextPosition(SwingConstants.CENTER);
            addActionListener(new SaveActionListener());
        }
    }

    private class SaveActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            boolean hostEmpty = proxyHost.getText() == null || proxyHost.getText().trim().isEmpty();
            boolean portEmpty = proxyPort.getText() == null || proxyPort.getText().trim().isEmpty();
            if ((hostEmpty && !portEmpty) || (portEmpty && !hostEmpty)) {
                UserMsg.showValidationWarning(I18NMessages.get("YOU_SHOULD_ENTER_PROXY_LOGIN_PASS"));
                return;
            }
            // Empty, 0, or 100 and over pass; 1 to 99 is refused. For example, "50" warns, while
            // "0" and "250" go through.
            String bandwidthTextValue = bandwidthLimitTextfield.getText();
            if(!(bandwidthTextValue == null)){
                if(!bandwidthTextValue.isEmpty() && Integer.valueOf(bandwidthTextValue) != 0 && Integer.valueOf(bandwidthTextValue) < 100) {
                    UserMsg.showValidationWarning(I18NMessages.get("BANDWIDTH_LESS_THEN100"));
                    return;
                }
            }

            // From here every field of all three cards is written to UserSettings, whichever
            // card's Save was pressed.
            UserSettings.setAutoLogin(autoLoginEnabledCheckbox.isSelected() + "");
            UserSettings.setTrackClipboardForLinks(trackClipboardForLinksCheckBox.isSelected() + "");
            UserSettings.setDownloadDirWithoutSave(pathForSavingField.getText());
            UserSettings.setMaxSameTimeDownloadFiles(maxSameTimeDownloadFilesField.getText());
            UserSettings.setMaxSameTimeUploadedFiles(maxSameTimeUploadedFilesFiled.getText());
            UserSettings.setMaxThreadsPerFile(maximumThreadsPerDownloadedFile.getText());
            UserSettings.setLanguage(((Language)languagesComboBox.getSelectedItem()).getCode());
            UserSettings.setBandwidth(bandwidthTextValue);

            // The pools are resized only for gold accounts, so the locked "1" of other accounts
            // never reaches the executors. They take the stored counts, which an empty or zero
            // field leaves as they were.
            if(maxSameTimeDownloadFilesField.getText() != null && UserContext.getInstance().isGold()) {
                UserContext.getInstance().getMultipleThreadDownloadExecutor().setCorePoolSize(Integer.valueOf(UserSettings.getMaxSameTimeDownloadFiles()));
            }
            if(maxSameTimeUploadedFilesFiled.getText() != null && UserContext.getInstance().isGold()) {
                UserContext.getInstance().getUploadThreadExecutor().setCorePoolSize(Integer.valueOf(UserSettings.getMaxSameTimeUploadedFiles()));
            }

            if(maximumThreadsPerDownloadedFile.getText() != null && UserContext.getInstance().isGold()) {
                UserContext.getInstance().setCorePoolSizeForFilePartExecutors(Integer.valueOf(UserSettings.getMaxThreadsPerFile()));
            }

            // Snapshot of the stored proxy values, taken before any proxy setter runs, so they can
            // be written back if the test fails.
            boolean problemWithNewProxy = false;
            String currentProxyHost = UserSettings.getProxyHost();
            String currentProxyPort = UserSettings.getProxyPort() == null? null : UserSettings.getProxyPort().toString();
            String currentProxyLogin = UserSettings.getProxyLogin();
            String currentProxyPassword = UserSettings.getProxyPassword();

            // Objects.equal compares nulls without throwing. A difference in any one of the four
            // values triggers the test request.
            boolean proxySettingsChanged = !Objects.equal(currentProxyHost, proxyHost.getText()) ||
                    !Objects.equal(currentProxyPort, proxyPort.getText()) ||
                    !Objects.equal(currentProxyLogin, proxyLoginTextField.getText()) ||
                    !Objects.equal(currentProxyPassword, proxyPasswordTextField.getText());

            // try the new proxy with a test request and restore the old settings if it fails
            if(proxySettingsChanged) {
                // The new values are stored before the request is sent. Catching Throwable makes
                // any failure count as a bad proxy, not only I/O errors. The request fetches
                // ServiceLocator.getFolderInfoUrl() with folder_id "_root".
                RestRequestExecutor restRequestExecutor = new RestRequestExecutor();
                UserSettings.setProxyHost(proxyHost.getText());
                UserSettings.setProxyPort(proxyPort.getText());
                UserSettings.setProxyLogin(proxyLoginTextField.getText());
                UserSettings.setProxyPassword(proxyPasswordTextField.getText());
                try {
                    HashMap<String, String> requestParamsMap = new HashMap<String, String>();
                    requestParamsMap.put("folder_id", "_root");
                    restRequestExecutor.executeGetRequest(ServiceLocator.getFolderInfoUrl(), requestParamsMap);
                } catch (Throwable e1) {
                    problemWithNewProxy = true;
                }
                if(problemWithNewProxy) {
                    UserSettings.setProxyHost(currentProxyHost);
                    UserSettings.setProxyPort(currentProxyPort);
                    UserSettings.setProxyLogin(currentProxyLogin);
                    UserSettings.setProxyPassword(currentProxyPassword);
                    UserMsg.showValidationWarning(I18NMessages.get("INCORRECT_NEW_PROXY_SETTINGS"));
                }
            }
            // Login and password are saved even when the proxy test failed. Only the success
            // dialog is skipped then, because the proxy warning has already been shown.
            UserSettings.saveUserPassword(defaultUserLoginField.getText(), defaultUserPasswordField.getText());
            if(!problemWithNewProxy) {
                JOptionPane.showMessageDialog(UserContext.getInstance().getMainFrame(), I18NMessages.get("ALL_SETTINGS_SAVED"), "", JOptionPane.INFORMATION_MESSAGE);
            }

        }
    }
}
