/*
 * A static holder for one download button, so code without access to the panel that made it can
 * still reach it.
 */
package org.velnelix.usercontext;

import javax.swing.JButton;

public class ComponentsHolder {

    private static JButton downloadButton;

    public static JButton getDownloadButton() {
        return downloadButton;
    }

    public static void setDownloadButton(JButton downloadButton) {
        ComponentsHolder.downloadButton = downloadButton;
    }
}
