/*
 * Loads images from the system class path, returning null instead of throwing when a path does not
 * resolve.
 */
package org.velnelix.ui;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

public class UiHelper {

    private static Toolkit kit = Toolkit.getDefaultToolkit();

    public static Image getImg(String path) {
        // The path is resolved by the system class loader, so it is given relative to the class
        // path root, e.g. "images/settings/uploadSettingsIcon.png".
        URL imageUrl = ClassLoader.getSystemResource(path);
        if (imageUrl != null) {
            return new ImageIcon(imageUrl).getImage();
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getImg but returns the ImageIcon itself; callers must cope with a null
     * result.
     */
    public static ImageIcon getImgIcon(String path) {
        URL imageUrl = ClassLoader.getSystemResource(path);
        ImageIcon icon = null;
        if (imageUrl != null) {
            icon = new ImageIcon(imageUrl);
        }
        return icon;
    }
}
