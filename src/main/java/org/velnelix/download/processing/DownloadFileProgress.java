/*
 * Holds the live state of one download entity and pushes it to its table row: the progress
 * percentage, the status caption, the speed and the estimated time left. setUploadedBytes is the
 * periodic update. It measures speed and time left from initialTime, counting only the bytes
 * loaded since the last pause. initialTime is reset on construction, by updateInitialTime and when
 * a pause is seen. The finish, pause and fail methods set the final cell state.
 * setUpDownloadTableModel must be called before any method that fires table events, because the
 * model field starts as null.
 */
package org.velnelix.download.processing;

import java.util.Date;

import org.velnelix.download.util.DownloadRegistry;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.entities.UpDownloadProgressCell;
import org.velnelix.upload.table.UpDownloadTableModel;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;

public class DownloadFileProgress {
    private UpDownloadEntity upDownloadEntity;
    private UpDownloadTableModel upDownloadTableModel;
    private Date initialTime;
    /**
     * Bytes already loaded when the last pause was seen; they are subtracted so that speed and
     * time left cover only the bytes loaded after the restart.
     */
    private long numberOfUploadedBytesBeforeStop = 0;
    private boolean multiThreadProgress;
    /**
     * Defaults to false, so submitEntityToDownloadTable adds nothing until
     * setNeedToAddToTable(true) is called.
     */
    private boolean isNeedToAddToTable;
    /**
     * One-way flag: setEntityRemoved sets it, and nothing here clears it.
     */
    private boolean entityRemoved;

    public DownloadFileProgress(UpDownloadEntity upDownloadEntity) {
        this.upDownloadEntity = upDownloadEntity;
        this.initialTime = new Date();
    }

    public UpDownloadEntity getUpDownloadEntity() {
        return upDownloadEntity;
    }

    public void updateInitialTime() {
        this.initialTime = new Date();
    }

    public void setMultiThreadProgress(boolean multiThreadProgress) {
        this.multiThreadProgress = multiThreadProgress;
    }

    public Long getFileSize() {
        return upDownloadEntity.getSize();
    }

    public void setFileSize(long size) {
        upDownloadEntity.setSize(size);
    }

    public void setUpDownloadTableModel(UpDownloadTableModel upDownloadTableModel) {
        this.upDownloadTableModel = upDownloadTableModel;
    }

    public void setFileName(String name) {
        upDownloadEntity.setName(name);
    }

    /**
     * Returns early for a failed entity or one without a progress cell, so a failure shown by
     * doDownloadFailed is not overwritten by a late tick.
     */
    public void setUploadedBytes(Long numberOfUploadedBytes) {
        if ("FAIL_CAPTION".equals(upDownloadEntity.getStatusName())) {
            return;
        }

        if (upDownloadEntity.getProgressBar() == null) {
            return;
        }

        //1. set progress bar
        int progress = (int) (100 * numberOfUploadedBytes / upDownloadEntity.getSize());

        // The percentage above is computed in long arithmetic before the int cast. For example,
        // 250 of 1000 bytes gives 25. A size of zero would throw ArithmeticException.
        getUpDownloadProgressCell().setValue(progress);

        // download paused: reset speed and time, remember the bytes already loaded
        if (UserContext.getInstance().isDownloadThreadStopped()) {
            upDownloadEntity.setSpeed(null);
            upDownloadEntity.setTime(null);
            upDownloadEntity.setStatus("PAUSE_CAPTION");
            initialTime = new Date();
            // After the restart, speed is computed from this offset, so the bytes loaded before
            // the pause do not inflate it.
            numberOfUploadedBytesBeforeStop = numberOfUploadedBytes;
            upDownloadTableModel.fireAllRowsUpdated();
            return;
        }

        // Set before the 100% check below, so a completed tick ends on SUCCESS_CAPTION rather than
        // IN_PROGRESS.
        upDownloadEntity.setStatus("IN_PROGRESS");

        long currentTime = new Date().getTime();
        // Bytes per millisecond times 8000 is bits per second, e.g. 500000 bytes in 1000 ms gives
        // 4000000. A tick in the millisecond of the start counts as 1 ms.
        Long speed = 8000L * (numberOfUploadedBytes - numberOfUploadedBytesBeforeStop) / Math.max(1, currentTime - initialTime.getTime());
        upDownloadEntity.setSpeed(speed);

        // While the whole-file percentage is still 0, the time left is not touched and keeps its
        // previous value.
        if (progress != 0) {
            // The share of the file loaded since the last restart. For example, 500 bytes after a
            // 200-byte offset on a 1000-byte file gives 30.
            int progressWithStopInfluence = (int) (100 * (numberOfUploadedBytes - numberOfUploadedBytesBeforeStop) / upDownloadEntity.getSize());
            Long timeLeft = null;
            if (progressWithStopInfluence != 0) {
                // Elapsed time scaled by the percentage still to load, in milliseconds. For
                // example, 25% after 2000 ms gives 75 * 2000 / 25 = 6000 ms. It stays null when
                // the restart-relative share is still 0.
                timeLeft = (100 - progressWithStopInfluence) * (currentTime - initialTime.getTime()) / progressWithStopInfluence;
            }
            upDownloadEntity.setTime(timeLeft);
        }

        // Integer division floors, so only bytes equal to the size reach 100. For example, 999 of
        // 1000 bytes gives 99.
        if (getUpDownloadProgressCell().getValue() == 100) {
            upDownloadEntity.setStatus("SUCCESS_CAPTION");
        }

        // Only the progress bar, time and speed cells of each row are repainted, not the whole table.
        for (int i = 0; i < upDownloadTableModel.getRowCount(); i++) {
            upDownloadTableModel.fireTableCellUpdated(i, UpDownloadTableModel.PROGRESS_BAR_COLUMN);
            upDownloadTableModel.fireTableCellUpdated(i, UpDownloadTableModel.TIME_COLUMN);
            upDownloadTableModel.fireTableCellUpdated(i, UpDownloadTableModel.SPEED_COLUMN);
        }
    }

    /**
     * Forces 100% whatever the last byte count was; the speed keeps its last value.
     */
    public void doDownloadFinished() {
        getUpDownloadProgressCell().setValue(100);
        upDownloadEntity.setTime(null);
        upDownloadEntity.setStatus("SUCCESS_CAPTION");
        upDownloadTableModel.fireAllRowsUpdated();
    }

    private UpDownloadProgressCell getUpDownloadProgressCell() {
        return upDownloadEntity.getProgressBar();
    }

    /**
     * Derives the file name from the destination path, replacing any name set earlier through
     * setFileName.
     */
    public void setEntityDestination(String destination) {
        upDownloadEntity.setDestination(destination);
        upDownloadEntity.setDestinationFolder(UserSettings.getDownloadDir());
        upDownloadEntity.setName(DownloadRegistry.getFileNameByPath(destination));
    }

    public String getDestination() {
        return upDownloadEntity.getDestination();
    }

    public void submitEntityToDownloadTable() {
        if (isNeedToAddToTable) {
            upDownloadTableModel.addRow(upDownloadEntity);
        }
    }

    /**
     * Unlike the pause branch of setUploadedBytes, this does not clear the speed, reset
     * initialTime or record a byte offset.
     */
    public void doDownloadPaused() {
        upDownloadEntity.setTime(null);
        upDownloadEntity.setStatus("PAUSE_CAPTION");
        upDownloadTableModel.fireAllRowsUpdated();
    }

    public void setStatus(String status) {
        upDownloadEntity.setStatus(status);
    }

    public boolean isNeedToAddToTable() {
        return isNeedToAddToTable;
    }

    public void setNeedToAddToTable(boolean needToAddToTable) {
        isNeedToAddToTable = needToAddToTable;
    }

    public void refreshTable() {
        upDownloadTableModel.fireAllRowsUpdated();
    }

    /**
     * After this call, setUploadedBytes ignores further ticks for this entity.
     */
    public void doDownloadFailed() {
        upDownloadEntity.setTime(null);
        upDownloadEntity.setStatus("FAIL_CAPTION");
        upDownloadTableModel.fireAllRowsUpdated();
    }

    public void setEntityRemoved() {
        this.entityRemoved = true;
    }

    public boolean isEntityRemoved() {
        return entityRemoved;
    }

    public String getFileId() {
        return upDownloadEntity.getId();
    }
}
