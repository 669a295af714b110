/*
 * Top-menu button with the SETTINGS localization key and a given icon.
 */
package org.velnelix.main.buttons;

import javax.swing.Icon;

public class SettingsButton extends AbstractTopButton {
    public SettingsButton(Icon icon) {
        super("SETTINGS");
        setIcon(icon);
    }
}
