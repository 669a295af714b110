/*
 * Creates the fixed-size dialog shown on an internet connection problem, with a localized title,
 * an optional window icon and EnterProxySettingsPanel as content. It passes itself to the panel so
 * the panel can close it.
 */
package org.velnelix.proxy;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

import org.velnelix.i18n.I18NMessages;

public class EnterProxySettingsFrame extends JDialog {

    private final static int APP_FRAME_WIDTH = 750;
    private final static int APP_FRAME_HEIGHT = 200;

    public EnterProxySettingsFrame() {
        init();
    }

    private void init() {
        setTitle(I18NMessages.get("INTERNET_CONNECTION_PROBLEM"));

        URL imageUrl = ClassLoader.getSystemResource("images/favicon.png");
        // The icon is applied only when the resource is found; otherwise the default window icon
        // stays.
        if (imageUrl != null) {
            Toolkit kit = Toolkit.getDefaultToolkit();
            Image img = kit.createImage(imageUrl);
            setIconImage(img);
        }

        setSize(APP_FRAME_WIDTH, APP_FRAME_HEIGHT);

        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        int WIDTH = screenSize.width;
        int HEIGHT = screenSize.height;
        // Centres the dialog on the screen; on a 1920x1080 screen the location is (960 - 375, 540
        // - 100) = (585, 440).
        this.setLocation(WIDTH / 2 - APP_FRAME_WIDTH/2, HEIGHT / 2 - APP_FRAME_HEIGHT/2);
        
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        setContentPane(new EnterProxySettingsPanel(this));
    }
}
