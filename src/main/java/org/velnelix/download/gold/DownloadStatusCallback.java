/*
 * Relays download lifecycle events to a DownloadFileProgress record; on finish it also cancels the
 * scheduled progress task, and on finish or pause it closes the file writer when one was given.
 */
package org.velnelix.download.gold;

import java.util.concurrent.ScheduledFuture;

import org.velnelix.download.processing.DownloadFileProgress;

public class DownloadStatusCallback {
    private ScheduledFuture<?> progressHandle;
	private FileWriter fileWriter;
	private DownloadFileProgress fileProgress;

    public DownloadStatusCallback(ScheduledFuture<?> progressHandle,
                                  FileWriter fileWriter,
                                  DownloadFileProgress fileProgress) {
        this.progressHandle = progressHandle;
		this.fileWriter = fileWriter;

		this.fileProgress = fileProgress;
	}

	public void doDownloadFinished() {
        System.out.println("Download finished");
		// Passing true interrupts the progress task if it is mid-run, and stops any further
		// scheduled runs from starting.
		progressHandle.cancel(true);

        // The writer may be null, so callbacks built without one can still finish or pause.
        if (fileWriter != null) {
            fileWriter.close();
        }

        fileProgress.doDownloadFinished();
	}

	public void doDownloadStarted() {
		fileProgress.updateInitialTime();
		fileProgress.setStatus("IN_PROGRESS");
	}

	public void doDownloadPaused() {
        if (fileWriter != null) {
            fileWriter.close();
        }

        fileProgress.doDownloadPaused();
    }


	public void doDownloadFailed() {
		fileProgress.doDownloadFailed();
	}

	public boolean isDownloadRemoved() {
		return fileProgress.isEntityRemoved();
	}

	public String getFileId() {
		return fileProgress.getFileId();
	}
}
