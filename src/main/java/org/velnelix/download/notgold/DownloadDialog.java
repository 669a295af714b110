package org.velnelix.download.notgold;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.usercontext.UserContext;

/**
 * Modal dialog that counts down the given delay and then asks for a captcha before the download
 * starts.
 */
public class DownloadDialog extends JDialog {

	public static final int WIDTH = 320;
	public static final int HEIGHT = 400;

	private DownloadDialogPanel downloadDialogPanel;

	private Long delay;
	private String downloadToken;
	private DownloadFileProgress downloadFileProgress;

	public DownloadDialog(Long delay, String downloadToken, DownloadFileProgress downloadFileProgress) {
		// Modal to the main frame, and initStyles calls setVisible(true), so this constructor does
		// not return until the dialog is closed.
		super(UserContext.getInstance().getMainFrame(), true);
		this.downloadFileProgress = downloadFileProgress;
		this.delay = delay;
		this.downloadToken = downloadToken;
		init();
	}

	private void init() {
		initStyles();
	}

	private void initStyles() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		setSize(WIDTH, HEIGHT);

		final int mainFrameWidth = UserContext.getInstance().getMainFrame().getWidth();
		final int mainFrameHeight = UserContext.getInstance().getMainFrame().getHeight();
		final int x = (int) UserContext.getInstance().getMainFrame().getBounds().getX();
		final int y = (int) UserContext.getInstance().getMainFrame().getBounds().getY();

		// Centers the dialog on the main frame; with the frame at x=100 and 800 wide, x = 100 +
		// 400 - 160 = 340.
		setLocation(x + mainFrameWidth / 2 - DownloadDialog.WIDTH / 2, y + mainFrameHeight / 2 - DownloadDialog.HEIGHT / 2);

		downloadDialogPanel = new DownloadDialogPanel(delay, downloadToken, downloadFileProgress, this);
		setContentPane(downloadDialogPanel);
		// The download worker builds the dialog, but only the event thread lays it out and shows
		// it: a second thread laying out the ad page at the same time could loop forever. The
		// worker still waits here until the dialog is closed.
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					setVisible(true);
				}
			});
		} catch (InterruptedException | InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dispose() {
		if(downloadFileProgress.getDestination() == null){
			//this means that dialog was closed before destination folder had been chosen
			//so update status here
			downloadFileProgress.setStatus("CANCELED_LABEL");
			downloadFileProgress.refreshTable();
		}
		super.dispose();
	}

}
