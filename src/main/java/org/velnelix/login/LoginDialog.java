/*
 * Builds the login window: a fixed-size, screen-centred frame that stacks a greeting, the
 * credential inputs, login and cancel buttons, a sign-up link and a language picker. One login
 * listener is created and shared by the login button, the Enter key in both input fields and the
 * captcha panel. Captcha display is delegated to a CaptchaState object. It starts as
 * StateCaptchaHidden and receives the dialog on each toggle. showCaptcha and removeCaptcha put the
 * lazily built captcha panel into the inputs area or take it out, resizing the frame each time.
 */
package org.velnelix.login;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.velnelix.captcha.CaptchaState;
import org.velnelix.captcha.StateCaptchaHidden;
import org.velnelix.commons.ui.captcha.CaptchaPanel;
import org.velnelix.login.listeners.CancelLoginButtonActionListener;
import org.velnelix.login.listeners.LoginButtonActionListener;
import org.velnelix.login.panel.BottomButtonsPanel;
import org.velnelix.login.panel.InputsPanel;
import org.velnelix.ui.localization.LocalizedLabel;
import org.velnelix.usercontext.UserSettings;
import org.velnelix.usermessages.HyperlinkMsgBuilder;
import org.velnelix.usermessages.UserMsg;
import org.velnelix.utils.DfConstants;
import org.velnelix.utils.LangUtils;
import org.velnelix.utils.Language;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public class LoginDialog extends JFrame {
    public static final int LOGIN_DIALOG_WIDTH = 530;
    public static final int LOGIN_DIALOG_HEIGHT = 260;

    /**
     * Root content pane; each section is added to it in order, and "wrap" and "newline"
     * constraints start new rows.
     */
    private JPanel dialogPanel = new JPanel(new MigLayout("insets 5 20 12 20"));
    private InputsPanel inputsPanel;
    private CaptchaPanel captchaPanel;
    /**
     * Decides what toggleCaptchaVisibility does and what isCaptchaOnScreen reports; it can be
     * replaced through setCaptchaState.
     */
    private CaptchaState captchaState;
    private BottomButtonsPanel bottomButtonsPanel;
    private LoginButtonActionListener loginButtonActionListener;
    private JComboBox languagesComboBox;

    public LoginDialog() {
        setContentPane(dialogPanel);
        initFrameStyles();
        captchaState = new StateCaptchaHidden();
        init();
    }

    /**
     * Swaps the state object that toggleCaptchaVisibility and isCaptchaOnScreen delegate to.
     */
    public void setCaptchaState(CaptchaState captchaState) {
        this.captchaState = captchaState;
    }

    /**
     * Delegates to the current state, passing this dialog, then repaints so any change to the
     * layout becomes visible.
     */
    public void toggleCaptchaVisibility() {
        captchaState.switchCaptchaVisibility(this);
        repaint();
    }

    public JTextField getLoginTextField() {
        return inputsPanel.getLoginTextField();
    }

    public JPasswordField getPasswordTextField() {
        return inputsPanel.getPasswordTextField();
    }

    private void initFrameStyles() {
        setTitle("VelneLix FileManager");
        setSize(LOGIN_DIALOG_WIDTH, LOGIN_DIALOG_HEIGHT);
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        int WIDTH = screenSize.width;
        int HEIGHT = screenSize.height;
        // Centres the frame with integer division: on a 1920x1080 screen, x = 960 - 265 = 695 and
        // y = 540 - 130 = 410.
        setLocation(WIDTH / 2 - (LOGIN_DIALOG_WIDTH / 2), HEIGHT / 2 - (LOGIN_DIALOG_HEIGHT / 2));
        // Closing disposes only this frame rather than calling System.exit.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
    }

    private void init() {
        // The icon is looked up on the system class path; if the resource is absent, the frame
        // keeps its default icon.
        URL imageUrl = ClassLoader.getSystemResource("images/favicon.png");
        if (imageUrl != null) {
            Toolkit kit = Toolkit.getDefaultToolkit();
            Image img = kit.createImage(imageUrl);
            setIconImage(img);
        }

        UserMsg.setRegisteredComponent(this);

        JPanel topMsgPanel = new JPanel(new MigLayout("insets 0"));
        JLabel topMessage = new LocalizedLabel("LOGIN_TOP_MSG");
        topMsgPanel.add(topMessage);
        dialogPanel.add(topMsgPanel, "wrap");

        initPanelWithLoginPassword();

        initBottomButtonsPanel();

        // The sign-up link sits centred on its own row below the buttons.
        JEditorPane ep = new HyperlinkMsgBuilder("CREATE_NEW_ACCOUNT", "http://velnelix.com/signup.php").getJEditorPane();
        JPanel jEditorContainer = new JPanel(new MigLayout("insets 0"));
        jEditorContainer.add(ep);
        dialogPanel.add(jEditorContainer, "newline, align center");

        dialogPanel.add(getSelectLanguagePanel(), "newline, align center, gaptop 7px");

        // Must run after the inputs and button panels exist, because the listeners read the text
        // fields and buttons from them.
        initListeners();
    }

    private JPanel getSelectLanguagePanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0"));
        LocalizedLabel languageLabel = new LocalizedLabel("LANGUAGE");
        panel.add(languageLabel, "align right");
        // Options come from DfConstants.languages; the preselected entry is the language read from
        // the settings.
        languagesComboBox = new JComboBox<>(DfConstants.languages);
        languagesComboBox.setSelectedItem(LangUtils.getLangFromSettings());
        // Each selection change writes the language code to UserSettings at once. The
        // successful-login path writes it again and then calls saveProperties.
        languagesComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UserSettings.setLanguage(((Language) languagesComboBox.getSelectedItem()).getCode());
            }
        });
        // The SwingX decorator lets the user type into the combo and completes the text against
        // the language entries.
        AutoCompleteDecorator.decorate(languagesComboBox);
        panel.add(languagesComboBox, "align right, gapleft 10px");

        return panel;
    }

    /**
     * Assumes the selected item is a Language; the login listener reads it when it saves settings
     * after a successful login.
     */
    public String getSelectedLanguageCode() {
        return ((Language) languagesComboBox.getSelectedItem()).getCode();
    }

    private void initListeners() {
        bottomButtonsPanel.getCancelButton().addActionListener(new CancelLoginButtonActionListener(this));
        // Kept in a field because the Enter handler and the lazily built captcha panel reuse this
        // same instance.
        loginButtonActionListener = new LoginButtonActionListener(this);
        bottomButtonsPanel.getLoginButton().addActionListener(loginButtonActionListener);

        // Enter in the login or password field triggers the login
        KeyAdapter keyAdapterForInputs = new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Calls the listener directly with a null event, so pressing Enter runs the
                    // same path as a button click without going through the button.
                    loginButtonActionListener.actionPerformed(null);
                }
            }
        };

        getLoginTextField().addKeyListener(keyAdapterForInputs);
        getPasswordTextField().addKeyListener(keyAdapterForInputs);
    }

    private void initBottomButtonsPanel() {
        bottomButtonsPanel = new BottomButtonsPanel();
        dialogPanel.add(bottomButtonsPanel);
    }

    private void initPanelWithLoginPassword() {
        inputsPanel = new InputsPanel();
        dialogPanel.add(inputsPanel, "wrap");
    }

    /**
     * captchaPanel stays null until the first showCaptcha, so this method and the next two need a
     * captcha to have been shown at least once.
     */
    public String getChallengeField() {
        return captchaPanel.getChallenge();
    }

    public String getUserEnteredCaptchaText() {
        return captchaPanel.getUserEnteredText();
    }

    /**
     * The answer comes from the captcha state, not from whether captchaPanel is in the component
     * tree.
     */
    public boolean isCaptchaOnScreen() {
        return captchaState.isCaptchaExistOnScreen();
    }

    public void refreshCaptcha() {
        captchaPanel.refreshCaptcha();
    }

    /**
     * Removes the panel but keeps it in the field, so the next showCaptcha refreshes it instead of
     * building a new one. The frame shrinks back to 530x260.
     */
    public void removeCaptcha() {
        inputsPanel.remove(captchaPanel);
        setSize(LOGIN_DIALOG_WIDTH, LOGIN_DIALOG_HEIGHT);
    }

    /**
     * Adds the captcha below the checkbox, spanning both input columns, and grows the frame from
     * 260 to 360 px high to fit it.
     */
    public void showCaptcha() {
        prepareCaptchaPanelForShow();
        inputsPanel.add(captchaPanel, "newline, span 2");
        setSize(LOGIN_DIALOG_WIDTH, LOGIN_DIALOG_HEIGHT + 100);
    }

    public boolean isRememberMeSelected() {
        return inputsPanel.getRememberMeCheckbox().isSelected();
    }

    /**
     * The first call builds the panel around the shared login listener; later calls only fetch a
     * new challenge.
     */
    private void prepareCaptchaPanelForShow() {
        if (captchaPanel == null) {
            captchaPanel = new CaptchaPanel(loginButtonActionListener);
        } else {
            refreshCaptcha();
        }
    }
}
