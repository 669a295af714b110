/*
 * A 41x42 icon button for the settings panel. Under its icon it paints one of two background
 * images, chosen by an active flag. setActive asks for a repaint only when the flag changes.
 */
package org.velnelix.settings.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;

import org.velnelix.ui.UiHelper;

public class SettingsActionButton extends JButton {

	private Dimension size = new Dimension(41, 42);

	public SettingsActionButton(Icon icon) {
		super(icon);
		init();
	}

	private void init() {
		setPreferredSize(size);
		setMinimumSize(size);
		setOpaque(false);
		setFocusPainted(false);
		setBorderPainted(false);
		setBackground(new Color(153, 153, 153));
	}

	private boolean active;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		// Swing repaints later, not right away, so the repaint queued before the assignment still
		// sees the new value.
		if (this.active != active) {
			repaint();
		}
		this.active = active;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (isActive()) {
			// The active image is drawn one pixel lower than the inactive one.
			g.drawImage(UiHelper.getImg("images/settings/activeBtnBg.png"), 0,
					1, null);
		} else {
			g.drawImage(UiHelper.getImg("images/settings/inactiveBtnBg.png"),
					0, 0, null);
		}
		// Called after the background image, so the icon is painted on top of it.
		super.paintComponent(g);
	}
}
