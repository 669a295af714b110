/*
 * Opens the proxy settings dialog, either directly or after a yes/no question over the main frame.
 * A static reference is kept so that a dialog that is still visible is not opened a second time.
 */
package org.velnelix.proxy;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;

public class ProxyDialog {

    private static EnterProxySettingsFrame proxyFormFrame;

    public static void showProxyForm() {
        // A visible existing dialog is left as it is; a closed or never-created one is replaced by
        // a new instance.
        if (proxyFormFrame != null) {
            if (proxyFormFrame.isVisible()) {
                return;
            }
        }
        proxyFormFrame = new EnterProxySettingsFrame();
        proxyFormFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        proxyFormFrame.setVisible(true);
    }

    public static void showProxyQuestion() {
        int answer = JOptionPane.showConfirmDialog(UserContext.getInstance().getMainFrame(), 
                I18NMessages.get("INTERNET_PROBLEM_ENTER_PROXY"), 
                I18NMessages.get("SELECT_OPTION"), 
                JOptionPane.YES_NO_OPTION);
        
        // Only Yes opens the form; No or closing the question does nothing.
        if (answer == JOptionPane.YES_OPTION) {
            showProxyForm();
        }
    }

}
