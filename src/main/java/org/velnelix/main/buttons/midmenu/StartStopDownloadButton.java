/*
 * Toggle button that pauses or resumes downloads through the stopped flag in UserContext, swapping
 * icon and tooltip key to match. While stopBtnState is true, downloads run and the button offers
 * to stop them.
 */
package org.velnelix.main.buttons.midmenu;

import org.velnelix.download.util.DownloadFailedFilesHolder;
import org.velnelix.ui.UiHelper;
import org.velnelix.usercontext.UserContext;

public class StartStopDownloadButton extends MiddleMenuButton {

	boolean stopBtnState = true;

	public StartStopDownloadButton() {
		super(UiHelper.getImgIcon("images/midmenu/stopFileIconActive.png"), "STOP_DOWNLOADING");
	}
	
	public void switchButtonState() {
		if (stopBtnState) {
			setIcon(UiHelper.getImgIcon("images/midmenu/startFileIconActive.png"), "START_DOWNLOAD");
			UserContext.getInstance().setDownloadThreadStopped(true);
		} else {
			// requeue downloads that failed while stopped
			while (!DownloadFailedFilesHolder.isEmpty()) {
				// Failed tasks go to the active download executor before the stopped flag is
				// cleared.
				UserContext
						.getInstance()
						.getActiveDownloadExecutor()
						.execute(DownloadFailedFilesHolder.get());
			}
			setIcon(UiHelper.getImgIcon("images/midmenu/stopFileIconActive.png"), "STOP_DOWNLOADING");
			UserContext.getInstance().setDownloadThreadStopped(false);
		}
		stopBtnState = !stopBtnState;
	}
}
