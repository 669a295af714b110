/*
 * Builds the top row of four navigation buttons (file manager, upload, download, settings) that
 * switch the main frame's panels. The constructor stores the MainPanel and then creates and lays
 * out the buttons. Each button gets the same fixed styling, and all four share one
 * TopMenuButtonListener that receives the main panel and the full button list. The file manager
 * button starts active, and the download button is also published through ComponentsHolder.
 */
package org.velnelix.main.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.velnelix.main.buttons.AbstractTopButton;
import org.velnelix.main.buttons.DownloadButton;
import org.velnelix.main.buttons.FileManagerButton;
import org.velnelix.main.buttons.SettingsButton;
import org.velnelix.main.buttons.UploadButton;
import org.velnelix.main.listener.TopMenuButtonListener;
import org.velnelix.ui.UiHelper;
import org.velnelix.usercontext.ComponentsHolder;

/**
* The panel contains buttons enables to switch between main application frame panels.
*/
public class TopMenuButtonsPanel extends JPanel {

	/**
	 * Fixed 93x93 square used as both the preferred and the minimum size of every top button; it
	 * is public so other code can match it.
	 */
	public static final Dimension topButtonsDimension = new Dimension(93, 93); 
	
	private AbstractTopButton filemanagerButton;

	private AbstractTopButton upButton;

	private AbstractTopButton downloadButton;

	private AbstractTopButton settingsButton;
	
	private MainPanel mainPanel;

	public TopMenuButtonsPanel(MainPanel mainPanel) {
		// Zero insets, so all spacing comes from the per-button gap constraints below.
		super(new MigLayout("insets 0 0 0 0"));
		this.mainPanel = mainPanel;
		init();
	}

	private void init() {
		setOpaque(false);
		initComponents();
	}

	private void initComponents() {
	
		URL imageUrl = ClassLoader.getSystemResource("images/buttonIcon70.jpg");
		Icon icon = null;
		if (imageUrl != null) {
			icon = new ImageIcon(imageUrl);
		}
		
		filemanagerButton = new FileManagerButton(UiHelper.getImgIcon("images/topmenu/filemanagerIcon.png"));
		// The file manager button is the one marked active when the panel is first shown.
		filemanagerButton.setActive(true);
		
		upButton = new UploadButton(UiHelper.getImgIcon("images/topmenu/uploadIcon.png"));
		settingsButton = new SettingsButton(UiHelper.getImgIcon("images/topmenu/settingsIcon.png"));		
		downloadButton = new DownloadButton(UiHelper.getImgIcon("images/topmenu/downloadIcon.png"));
		// Makes the download button reachable through ComponentsHolder from outside this panel.
		ComponentsHolder.setDownloadButton(downloadButton);
	
		applyButtonStyles(filemanagerButton);
		applyButtonStyles(upButton);
		applyButtonStyles(downloadButton);
		applyButtonStyles(settingsButton);		
		
		add(filemanagerButton, "growx, gaptop 5px, gapleft 5px");
		add(upButton, "growx, gaptop 5px, gapleft 5px");
		add(downloadButton, "growx, gaptop 5px, gapleft 5px");
		// Unlike the first three buttons, settings is added without growx, so it does not stretch
		// beyond its preferred width.
		add(settingsButton, "gaptop 5px, gapleft 5px");
		
		// List order matches the on-screen order, and this list is what the shared listener
		// receives.
		List<AbstractTopButton> buttonList = new ArrayList<AbstractTopButton>();
		buttonList.add(filemanagerButton);
		buttonList.add(upButton);
		buttonList.add(downloadButton);		
		buttonList.add(settingsButton);
		
		// One listener instance serves all four buttons.
		TopMenuButtonListener listener = new TopMenuButtonListener(mainPanel, buttonList);
		
		filemanagerButton.addActionListener(listener);
		upButton.addActionListener(listener);
		settingsButton.addActionListener(listener);
		downloadButton.addActionListener(listener);		
	}

	/**
	 * Fixes the size to topButtonsDimension and places the text under the icon, centred, with the
	 * content anchored to the bottom.
	 */
	private void applyButtonStyles(JButton button) {
		button.setPreferredSize(topButtonsDimension);
		button.setMinimumSize(topButtonsDimension);
		
		button.setBackground(new Color(238, 238, 238));
		
		button.setVerticalTextPosition(JButton.BOTTOM);
		button.setHorizontalTextPosition(JButton.CENTER);
		button.setVerticalAlignment(JButton.BOTTOM);
	}
	
}
