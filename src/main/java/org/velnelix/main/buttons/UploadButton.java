/*
 * Top-menu button with the UPLOAD localization key, a given icon and zero margin around its
 * content.
 */
package org.velnelix.main.buttons;

import java.awt.Insets;

import javax.swing.Icon;

public class UploadButton extends AbstractTopButton {
    public UploadButton(Icon icon) {
        super("UPLOAD");
        setIcon(icon);
        setMargin(new Insets(0, 0, 0, 0));
    }
}
