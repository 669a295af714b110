/*
 * Top-menu button with the FILEMANAGER localization key and a given icon; its init hook has an
 * empty body.
 */
package org.velnelix.main.buttons;

import javax.swing.Icon;

public class FileManagerButton extends AbstractTopButton {
    public FileManagerButton(Icon icon) {
        super("FILEMANAGER");
        setIcon(icon);
        init();
    }

    private void init() {
    }
}
