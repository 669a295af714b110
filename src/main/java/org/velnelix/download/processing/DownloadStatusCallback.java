/*
 * Connects download lifecycle events to one DownloadFileProgress, together with the scheduled
 * progress task and the file writer. Finishing and pausing close the writer when one is present.
 * Finishing also cancels the progress task and disables the start/stop button once no downloads
 * remain in progress.
 */
package org.velnelix.download.processing;

import java.util.concurrent.ScheduledFuture;

import org.velnelix.commons.ui.UiElementsHolder;
import org.velnelix.download.gold.FileWriter;
import org.velnelix.download.gold.entities.InProgressDownloadsHolder;

public class DownloadStatusCallback {
    private ScheduledFuture<?> progressHandle;
    private FileWriter fileWriter;
    private DownloadFileProgress fileProgress;

    public DownloadStatusCallback(ScheduledFuture<?> progressHandle, FileWriter fileWriter, DownloadFileProgress fileProgress) {
        this.progressHandle = progressHandle;
        this.fileWriter = fileWriter;
        this.fileProgress = fileProgress;
    }

    public void doDownloadFinished() {
        System.out.println("Download finished");
        // The periodic progress task is cancelled, and interrupted if it is running, before the
        // final 100% state is written.
        progressHandle.cancel(true);

        if (fileWriter != null) {
            fileWriter.close();
        }

        fileProgress.doDownloadFinished();

        // The button is disabled only when this was the last download still in progress.
        if (!InProgressDownloadsHolder.inProgressDownloadsExist()) {
            UiElementsHolder.getInstance().getStartStopDownloadButton().setEnabled(false);
        }
    }

    public void doDownloadStarted() {
        fileProgress.updateInitialTime();
        fileProgress.setStatus("IN_PROGRESS");
    }

    /**
     * The writer is closed here, but progressHandle is not cancelled.
     */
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
