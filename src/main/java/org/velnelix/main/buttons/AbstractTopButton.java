/*
 * Base class for top-menu buttons: a localized, transparent button with a 2-pixel empty border. It
 * shows an etched border on hover only while inactive. When active, it paints a background image
 * under its normal rendering; callers such as the top menu listener set the flag, and painting
 * reads it.
 */
package org.velnelix.main.buttons;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;

import org.velnelix.ui.UiHelper;
import org.velnelix.ui.localization.LocalizedButton;

public class AbstractTopButton extends LocalizedButton {

    private boolean active;

    public AbstractTopButton(String elementName) {
        super(elementName);

        setOpaque(false);

        setFocusPainted(false);

        // Exit and press restore this same empty border, so the button always returns to its
        // resting look.
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));


        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // An active button gets no hover border, so only inactive buttons react to the
                // mouse.
                if (((AbstractTopButton) e.getSource()).isActive()) {
                    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                } else {
                    setBorder(BorderFactory.createEtchedBorder());
                }

            }

            @Override
            public void mouseExited(MouseEvent e) {
                setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            }

            @Override
            public void mousePressed(MouseEvent e) {
                setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            }
        });
    }


    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The image is drawn before super paints, so the text and icon land on top of it; because
        // the button is not opaque, super does not fill over the image.
        if (isActive()) {
            g.drawImage(UiHelper.getImg("images/topmenu/activeTopBtnBg.png"), 0, 0, null);

        }
        super.paintComponent(g);
    }
}
