/*
 * Holds the progress state of one download: a running byte count, an atomic count of finished
 * tasks, and a DownloadStatusCallback to which the pause, fail, finish, start, removal and file-id
 * calls are delegated.
 */
package org.velnelix.download.gold;

import java.util.concurrent.atomic.AtomicInteger;

import org.velnelix.download.processing.DownloadStatusCallback;

public class DownloadStatusEntity {
    /**
     * Reset to zero by both clear methods and raised by FileWriter.write through
     * incrementNumberOfLoadedBytes.
     */
    private volatile Long numberOfUploadedBytes = 0L;
    private AtomicInteger numberOfFinishedTasks = new AtomicInteger(0);
    private DownloadStatusCallback downloadFinishedCallback;
    /**
     * Task total that incrementNumberOfFinishedTasks compares the atomic count with.
     */
    private long tasksForFinishing;
    
    public DownloadStatusEntity(long tasksForFinishing) {
    	this.tasksForFinishing = tasksForFinishing;
    }
    
    public void clearNumberOfLoadedBytes() {
    	numberOfUploadedBytes = 0L;
    }
    
    public Long getNumberOfUploadedBytes() {
    	return numberOfUploadedBytes;
    }

    /**
     * The callback must be set first; every delegate except startDownload dereferences it without
     * a null check.
     */
    public void pauseTask() {
    	downloadFinishedCallback.doDownloadPaused();
    }

    public void doDownloadFail() {
        downloadFinishedCallback.doDownloadFailed();
    }
    
    public void startDownload() {
    	// Start is the only delegate that is skipped while no callback is set.
    	if (downloadFinishedCallback != null) {
    		downloadFinishedCallback.doDownloadStarted();
    	}
    }

    public boolean isDownloadRemoved() {
        return downloadFinishedCallback.isDownloadRemoved();
    }

    public void incrementNumberOfFinishedTasks() {
    	if (numberOfFinishedTasks.incrementAndGet() == tasksForFinishing) {
    	}
    }

    public void doDownloadFinished() {
    	downloadFinishedCallback.doDownloadFinished();
    }

    /**
     * Does the same as clearNumberOfLoadedBytes: both reset the byte counter to zero.
     */
    public void flushNumberOfloadedBytes() {
        numberOfUploadedBytes = 0L;
    }

    public void incrementNumberOfLoadedBytes(long len) {
        numberOfUploadedBytes += len;
    }

    public void setDownloadFinishedCallback(DownloadStatusCallback downloadFinishedCallback) {
        this.downloadFinishedCallback = downloadFinishedCallback;
    }

    public String getFileId() {
        return downloadFinishedCallback.getFileId();
    }
}
