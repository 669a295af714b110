/*
 * Paints a 9-pixel square expander by hand. The char given at construction decides whether the
 * vertical stroke that turns the minus into a plus is added.
 */
package org.velnelix.filemanager.folder.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The folder tree's expander: a small grey box with a '+' (collapsed) or a '-' (expanded).
 */
public class NodeIcon implements Icon {
    private static final int SIZE = 9;

    private final char type;

    public NodeIcon(char type) {
        this.type = type;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(Color.WHITE);
        // Both calls use 8 (SIZE - 1) because drawRect covers width + 1 pixels, so the outline
        // ends at x + 8, inside the 9-pixel icon.
        g.fillRect(x, y, SIZE - 1, SIZE - 1);
        g.setColor(Color.GRAY);
        g.drawRect(x, y, SIZE - 1, SIZE - 1);
        g.setColor(Color.BLACK);
        // Runs from x+2 to x+6 at y+4 (9 / 2 = 4), two pixels in from each border.
        g.drawLine(x + 2, y + SIZE / 2, x + SIZE - 3, y + SIZE / 2);
        // Any char other than '+' leaves the minus.
        if (type == '+') {
            g.drawLine(x + SIZE / 2, y + 2, x + SIZE / 2, y + SIZE - 3);
        }
    }

    @Override
    public int getIconWidth() {
        return SIZE;
    }

    @Override
    public int getIconHeight() {
        return SIZE;
    }
}
