/*
 * Toggle button for uploads: each switch writes the current state into the upload-stopped flag in
 * UserContext, swaps between the start and stop icon and tooltip, then flips the state. While
 * stopBtnState is true, uploads run, so the first press stops them.
 */
package org.velnelix.main.buttons.midmenu;

import javax.swing.Icon;

import org.velnelix.filemanager.filetable.progressbar.FileProgress;
import org.velnelix.filemanager.upload.UploadFailedFilesHolder;
import org.velnelix.filemanager.upload.UploadFileThread;
import org.velnelix.ui.UiHelper;
import org.velnelix.usercontext.UserContext;

public class StartStopUploadButton extends MiddleMenuButton {

	boolean stopBtnState = true;

	private Icon stopIcon = UiHelper.getImgIcon("images/midmenu/stopFileIconActive.png");
	private Icon startIcon = UiHelper.getImgIcon("images/midmenu/startFileIconActive.png");

	public StartStopUploadButton() {
		super(UiHelper.getImgIcon("images/midmenu/stopFileIconActive.png"), "STOP_UPLOAD");
	}
	
	public void switchButtonState() {
		// The state is passed straight through: true pauses uploads, false resumes them.
		UserContext.getInstance().setUploadThreadStopped(stopBtnState);
		setIcon(stopBtnState ? startIcon : stopIcon, stopBtnState ? "START_UPLOAD" : "STOP_UPLOAD");
		if (stopBtnState) {
			while (!UploadFailedFilesHolder.isEmpty()) {
				FileProgress fileProgress = UploadFailedFilesHolder.get();
				// Each failed file's time, speed and progress are reset before a new
				// UploadFileThread is submitted for it.
				fileProgress.resetTimeSpeedProgress();
				UserContext.getInstance().getUploadThreadExecutor().execute(new UploadFileThread(fileProgress));
			}
		}
		stopBtnState = !stopBtnState;
	}
}
