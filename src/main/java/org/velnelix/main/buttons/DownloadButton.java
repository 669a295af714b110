/*
 * Top-menu button with the DOWNLOAD localization key and a given icon.
 */
package org.velnelix.main.buttons;

import javax.swing.Icon;

public class DownloadButton extends AbstractTopButton {
    public DownloadButton(Icon icon) {
        super("DOWNLOAD");
        setIcon(icon);
    }
}
