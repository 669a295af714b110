/*
 * Shows a captcha image, a text field for the user's answer and a reload button in one panel. The
 * constructor stores the login listener and builds the parts around one Captcha object.
 * getChallenge reads from that object and getUserEnteredText reads from the field. The reload
 * button calls refreshCaptcha through ReloadCaptchaActionListener.
 */
package org.velnelix.commons.ui.captcha;

import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.velnelix.captcha.Captcha;
import org.velnelix.ui.localization.LocalizedLabel;

public class CaptchaPanel extends JPanel {

  private JButton reload;
  private JLabel enterImageTextLabel;
  private JTextField textFieldForEnterImageWords;
  private Captcha captcha;
  private JLabel imageCaptchaLabel;
  private ActionListener loginButtonActionListener;

  /**
   * The given listener runs when Enter is pressed in the answer field, so it has to be non-null by
   * then.
   */
  public CaptchaPanel(ActionListener loginButtonActionListener) {
    super(new MigLayout(" insets 10 5 5 5"));
    this.loginButtonActionListener = loginButtonActionListener;
    init();
  }

  public void init() {
    initComponents();
  }

  private void initComponents() {

    captcha = new Captcha();
    Image captchaImage = captcha.getImage();
    imageCaptchaLabel = new JLabel(new ImageIcon(captchaImage));
    add(imageCaptchaLabel, "span 3");

    enterImageTextLabel = new LocalizedLabel("ENTER_IMAGE_TEXT", ": ");
    add(enterImageTextLabel, "gaptop 4px, newline");

    textFieldForEnterImageWords = new JTextField();
    textFieldForEnterImageWords.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          // The listener receives a null event, so it can't rely on its event argument.
          loginButtonActionListener.actionPerformed(null);
        }
      }
    });
    add(textFieldForEnterImageWords, "gaptop 4px, w 150:150:");


    reload = new JButton();
    reload.addActionListener(new ReloadCaptchaActionListener(this));
    reload.setMargin(new Insets(0, 0, 0, 0));
    // If the icon resource isn't found, the button is left without an icon rather than failing.
    URL imageUrl = getClass().getResource("/images/refresh_icon_small.png");
    Icon icon = null;
    if (imageUrl != null) {
      icon = new ImageIcon(imageUrl);
    }
    reload.setIcon(icon);
    reload.setBorderPainted(false);
    reload.setFocusPainted(false);

    add(reload, "gaptop 3px");

  }

  public String getChallenge() {
    return captcha.getChallenge();
  }

  public String getUserEnteredText() {
    return textFieldForEnterImageWords.getText();
  }


  /**
   * Clears the old answer and shows whatever image the same Captcha object now returns, so
   * getChallenge keeps reading that object afterwards.
   */
  public void refreshCaptcha() {
    textFieldForEnterImageWords.setText("");
    Image captchaImage = captcha.getImage();
    imageCaptchaLabel.setIcon(new ImageIcon(captchaImage));
  }

}
