/*
 * Shows a small fixed-size window that downloads a new application jar and reports its progress.
 * The constructor builds a label, a progress bar and a cancel button, and hands the bar to a
 * DownloadNewVersionWorker that fills it. It then sizes, centres and shows the window. Pressing
 * cancel or closing the window goes through dispose, which ends the whole process.
 */
package org.velnelix.downloadnewversion;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.velnelix.download.util.DfUrlParser;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.ui.UiHelper;
import org.velnelix.ui.table.FileProgressBar;

public class DownloadNewVersionDialog extends JFrame {
	
	/**
	 * Download address; its file-name part is shown in the label and passed to the worker.
	 */
	private String newVersionUrl;
	
	public DownloadNewVersionDialog(final String newVersionUrl) {
		this.newVersionUrl = newVersionUrl;
		init();
	}

	private void init() {
		initComponents();
		initStyles();
	}

	private void initComponents() {
		JPanel contentPanel = new JPanel(new MigLayout("insets 0"));
		
		StringBuilder sb = new StringBuilder();
		sb.append(I18NMessages.get("DOWNLOADING_NEW_JAR"));
		sb.append(" ");
		sb.append(DfUrlParser.getFileNameFromUrl(newVersionUrl));
		JLabel downloadToLabel = new JLabel(sb.toString());
		JPanel topTextPanel = new JPanel(new MigLayout("insets 0"));
		topTextPanel.add(downloadToLabel);
		contentPanel.add(topTextPanel, "alignx 50%");
		
		FileProgressBar fileProgressBar = new FileProgressBar(0, 100);
		contentPanel.add(fileProgressBar, "newline, growx, w :max:, gapleft 20px, gapright 20px");
		
		JPanel bottomButtonsPanel = new JPanel(new MigLayout());
		JButton cancelButton = new JButton(I18NMessages.get("CANCEL_LABEL"));
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				dispose();
			}
		});
		bottomButtonsPanel.add(cancelButton);
		contentPanel.add(bottomButtonsPanel, "newline, alignx 50%");
		
		setContentPane(contentPanel);
		
		// The worker starts here, before initStyles makes the window visible, and updates
		// fileProgressBar from the Swing event thread.
		new DownloadNewVersionWorker(newVersionUrl, fileProgressBar).execute();
	}

	private void initStyles() {
		int frameWidth = 300;
		int frameHeight = 115;
		setSize(frameWidth, frameHeight);
		// custom location
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		int WIDTH = screenSize.width;
		int HEIGHT = screenSize.height;
		// Centres the window: on a 1920x1080 screen this gives 960-150=810 and 540-57=483, since
		// 115/2 truncates to 57.
		setLocation(WIDTH / 2 - frameWidth / 2, HEIGHT / 2 - frameHeight / 2);
		// close operation
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		//resizable
		setResizable(false);
		// icon
		Image img = UiHelper.getImg("images/favicon.png");
		if (img != null) {
			setIconImage(img);
		}
		setTitle(I18NMessages.get("DOWNLOAD_NEW_VERSION"));
		setVisible(true);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Exits the JVM, so the cancel button and the window close both stop any running download
		// along with the application.
		System.exit(0);
	} 
	
}
