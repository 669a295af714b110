/*
 * Flat icon button for the middle menu whose tooltip comes from a localization key resolved
 * through I18NMessages. The two-argument constructor registers the button with UserContext, so
 * onLocaleChanged can resolve the stored key again. The two-argument setIcon swaps the icon and
 * the tooltip key together. A mouse listener shows a hand cursor while the pointer is over the
 * button.
 */
package org.velnelix.main.buttons.midmenu;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;

import org.velnelix.i18n.I18NMessages;
import org.velnelix.ui.localization.LocalizedElement;
import org.velnelix.usercontext.UserContext;

public class MiddleMenuButton extends JButton implements LocalizedElement {

	/**
	 * Holds the localization key, not the shown text; it stays null for buttons built with the
	 * icon-only constructor, and those are not registered for locale changes.
	 */
	private String toolTipLocalizedText;
	
	public MiddleMenuButton(Icon icon, String toolTipLocalizedText) {
		// Chaining first means styling and the mouse listener are in place before the tooltip is
		// set and the button is registered.
		this(icon);
		this.toolTipLocalizedText = toolTipLocalizedText;
		setToolTipText(I18NMessages.get(toolTipLocalizedText));
		UserContext.getInstance().addLocalizedElement(this);
	}
	
	public MiddleMenuButton(Icon icon) {
		super(icon);
		
		setOpaque(false);
		
		 setFocusPainted(false);
		 
		setBorder(BorderFactory.createEmptyBorder());
		setBackground(new Color(238, 238, 238));
		
		setMargin(new Insets(5, 5, 5, 5));
		
		addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Pressing resets the background to the same grey the constructor set.
				setBackground(new Color(238, 238, 238));
				
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			
		});
	}
	
	public void setIcon(Icon defaultIcon, String toolTipLocalizedText) {
		super.setIcon(defaultIcon);
		this.toolTipLocalizedText = toolTipLocalizedText;
		setToolTipText(I18NMessages.get(toolTipLocalizedText));
	}

	@Override
	public void onLocaleChanged() {
		setToolTipText(I18NMessages.get(toolTipLocalizedText));
	}
	
}
