/*
 * Builds a modal dialog, owned by the application's main frame and centered over it, where the
 * user types download URLs separated by whitespace. A label, a scrollable text area with a
 * copy/paste popup menu and a start button are stacked with MigLayout. Pressing the button hands
 * the dialog, its text area and the main download panel to StartDownloadActionListener, which does
 * the rest.
 */
package org.velnelix.download.dialogs;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.velnelix.download.panels.DownloadMainPanel;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.ui.CopyPastePopupMenu;
import org.velnelix.ui.PopupTextAreaListener;
import org.velnelix.ui.UiHelper;
import org.velnelix.usercontext.UserContext;

public class DownloadByUrlDialog extends JDialog {

	/**
	 * Fixed dialog size in pixels; initStyles uses both values for the size and for centering.
	 */
	private static final int WIDTH_ = 350;
	private static final int HEIGHT_ = 160;
	
	public static final Color BG = new Color(153, 153, 153);
	private DownloadMainPanel downloadMainPanel;
	private JTextArea textArea;

	public DownloadByUrlDialog(DownloadMainPanel downloadMainPanel) {
		// The true flag makes the dialog modal to the main frame.
		super(UserContext.getInstance().getMainFrame(), true);
		this.downloadMainPanel = downloadMainPanel;
		// init runs after the field is set because it passes downloadMainPanel to the start
		// button's listener.
		init();
	}
	
	private void init() {
	    initStyles();
	    
		JPanel panel = new JPanel(new MigLayout());
		panel.setBackground(BG);
		
		JLabel enterUrlsLabel = new JLabel(I18NMessages.get("ENTER_URLS_SEPARATED_BY_WHITESPACES"));
		enterUrlsLabel.setForeground(Color.WHITE);
		// Lets the label grow horizontally to the panel's full width.
		panel.add(enterUrlsLabel,"growx, w :max:");
		
		textArea = new JTextArea(4, 10);
		
		JScrollPane scrollPane = new JScrollPane(textArea);
		textArea.setEditable(true);
		textArea.setWrapStyleWord(false);
		
		CopyPastePopupMenu copyPastePopupMenu = new CopyPastePopupMenu(textArea);
		textArea.addMouseListener(new PopupTextAreaListener(copyPastePopupMenu));
		
		
		scrollPane.setSize(320, 60);
		// The same popup listener is attached to the panel as well, not only to the text area.
		panel.addMouseListener(new PopupTextAreaListener(copyPastePopupMenu));

		panel.add(scrollPane, "newline, growx, w :max:");
		
		JButton startDownloadButton = new JButton(I18NMessages.get("START_DOWNLOAD"),
				UiHelper.getImgIcon("images/commons/startDownloadDialogIcon.png"));
		    startDownloadButton.setMaximumSize(new Dimension(115, 21));
	
		startDownloadButton.setVerticalTextPosition(SwingConstants.CENTER);
		startDownloadButton.setHorizontalTextPosition(SwingConstants.CENTER);
		startDownloadButton.setBorder(BorderFactory.createEmptyBorder());
		startDownloadButton.setBackground(BG);
		// With opaque off the button paints no background of its own, so the panel's grey shows
		// through.
		startDownloadButton.setOpaque(false);
		startDownloadButton.setForeground(Color.WHITE);

		startDownloadButton.addActionListener(new StartDownloadActionListener(downloadMainPanel, this, textArea));
		panel.add(startDownloadButton, "newline, align right, gaptop 5px");
		
		setContentPane(panel);
	}

	private void initStyles() {
		this.setSize(new Dimension(WIDTH_, HEIGHT_));
		// Example: a 1000x800 main frame at (100, 50) gives x = 100 + 500 - 175 = 425 and y = 50 +
		// 400 - 80 = 370.
		int mainFrameWidth = UserContext.getInstance().getMainFrame().getWidth();
		int mainFrameHeight = UserContext.getInstance().getMainFrame().getHeight();
		int x = (int)UserContext.getInstance().getMainFrame().getBounds().getX();
		int y = (int)UserContext.getInstance().getMainFrame().getBounds().getY();
		// center the dialog over the main frame
		this.setLocation(x + mainFrameWidth/2 - WIDTH_/2, y + mainFrameHeight/2 - HEIGHT_/2);
	}



}
