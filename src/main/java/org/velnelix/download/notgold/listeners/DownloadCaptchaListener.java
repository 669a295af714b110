package org.velnelix.download.notgold.listeners;

import java.awt.event.ActionEvent;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.velnelix.commons.ui.captcha.CaptchaPanel;
import org.velnelix.download.gold.DownloadStatusEntity;
import org.velnelix.download.notgold.DownloadDialogPanel;
import org.velnelix.download.notgold.workers.SingleThreadFileDownloader;
import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.download.processing.DownloadStatusCallback;
import org.velnelix.download.services.DownloadProxyService;
import org.velnelix.download.util.DfUrlParser;
import org.velnelix.exceptions.InvalidCaptchaException;
import org.velnelix.exceptions.UserAuthValidationException;
import org.velnelix.exceptions.UserConnectionException;
import org.velnelix.exceptions.UserGuiException;
import org.velnelix.exceptions.UserGuiValidationException;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usermessages.ShowMsgActionListener;
import org.velnelix.usermessages.UserMsg;

/**
 * Shared by the download button and the captcha panel's own action; it fetches the real URL and
 * starts the download.
 */
public class DownloadCaptchaListener extends ShowMsgActionListener {

	private DownloadDialogPanel downloadDialogPanel;
	private String downloadToken;
	private CaptchaPanel captchaPanel;
	private JDialog dialog;
	private DownloadFileProgress downloadFileProgress;

	public DownloadCaptchaListener(String downloadToken, CaptchaPanel captchaPanel, DownloadFileProgress downloadFileProgress, JDialog dialog) {
		this.downloadToken = downloadToken;
		this.captchaPanel = captchaPanel;
		this.dialog = dialog;
		this.downloadFileProgress = downloadFileProgress;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Only connection errors are logged and shown as internal errors; every other failure
		// becomes a validation warning and the dialog stays open.
		try {
			actionPerformedSurroundedForMsg(event);
		} catch (UserGuiValidationException e) {
			UserMsg.showValidationWarning(e.getMessage());
		} catch (UserConnectionException e) {
			getLogger().error("Error during getting credentials from server", e);
			UserMsg.showInternalError(e.getMessage());
		} catch (UserAuthValidationException e) {
			UserMsg.showValidationWarning(e.getMessage());
		} catch (UserGuiException e) {
			UserMsg.showValidationWarning(e.getMessage());
		}
	}

	@Override
	public void actionPerformedSurroundedForMsg(ActionEvent event) {
		try {
			final DownloadStatusEntity downloadStatusEntity = new DownloadStatusEntity(1L);
			final String downloadUrl = DownloadProxyService.getFileDetail(downloadToken, captchaPanel.getChallenge(), captchaPanel.getUserEnteredText());
			// The finish callback is attached first; the download is then queued on the user
			// context's executor before the table entry is filled in.
			SingleThreadFileDownloader singleThreadFileDownloader = new SingleThreadFileDownloader(downloadUrl, downloadStatusEntity, downloadFileProgress);
			addProgressScheduler(downloadStatusEntity, downloadFileProgress);
			UserContext.getInstance().getSingleThreadDownloadExecutor().execute(singleThreadFileDownloader);
			downloadFileProgress.setFileName(DfUrlParser.getFileNameFromUrl(downloadUrl));
			downloadFileProgress.setStatus("IN_PROGRESS");
			downloadFileProgress.updateInitialTime();
			// Once a destination is set, DownloadDialog.dispose no longer marks the entry
			// canceled, so this must come before dialog.dispose. It is the file the downloader
			// created and writes.
			downloadFileProgress.setEntityDestination(singleThreadFileDownloader.getFilePathForSavingByUrl());
			downloadFileProgress.refreshTable();
			dialog.dispose();
		} catch (InvalidCaptchaException e) {
			// On a wrong answer a new challenge is loaded and the dialog stays open for another
			// try.
			captchaPanel.refreshCaptcha();
			throw new UserAuthValidationException(I18NMessages.get("INVALID_CAPTCHA"));
		}
	}

	private void addProgressScheduler(final DownloadStatusEntity downloadStatusEntity, final DownloadFileProgress fileProgress) {
		// Each download gets its own scheduler; the handle goes to the finish callback along with
		// the progress entry. The scheduler is shut down once the task is set, but keeps running it
		// until the handle is cancelled; then its thread ends.
		ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
		scheduler.setContinueExistingPeriodicTasksAfterShutdownPolicy(true);
		final Runnable progressUpdateTask = new Runnable() {
			public void run() {
				// Runs of a fixed-rate task never overlap, so this sleep pushes the next check
				// back.
				if(fileProgress.getFileSize() == null) {
					// file doesn't exist yet, no reason to update progress
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return;
				}
				fileProgress.setUploadedBytes(downloadStatusEntity.getNumberOfUploadedBytes());
			}
		};
		// The first update comes after 200 ms, then one every 500 ms.
		final ScheduledFuture<?> progressHandle = scheduler.scheduleAtFixedRate(progressUpdateTask, 200, 500, TimeUnit.MILLISECONDS);
		scheduler.shutdown();
		DownloadStatusCallback downloadFinishedCallback = new DownloadStatusCallback(progressHandle, null, fileProgress);
		downloadStatusEntity.setDownloadFinishedCallback(downloadFinishedCallback);
	}
}
