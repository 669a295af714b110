/*
 * A thread builds a table entity and a progress object for one restored download, then registers
 * the progress with DownloadFileProgressHolder. Only after that does it set the entity's ID and
 * name. For gold users it then adds the entity to the download panel, refreshes the table and
 * starts a DownloadFileWorker with the given part flags and target path.
 */
package org.velnelix.download.gold.workers;

import java.io.File;
import java.util.Date;

import org.velnelix.download.panels.DownloadMainPanel;
import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.download.util.DownloadFileProgressHolder;
import org.velnelix.download.workers.DownloadFileWorker;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.entities.UpDownloadProgressCell;
import org.velnelix.usercontext.UserContext;

public class DownloadAfterRestoreWorker extends Thread {
    private String downloadUrl;
    private DownloadMainPanel downloadMainPanel;
    private String filePath;
    private boolean[] alreadyDownloadedParts;
    private long alreadyDownloadedBytes;

    public DownloadAfterRestoreWorker(String downloadUrl, String filePath, DownloadMainPanel downloadMainPanel, boolean[] alreadyDownloadedParts) {
        this.downloadUrl = downloadUrl;
        this.downloadMainPanel = downloadMainPanel;
        this.filePath = filePath;
        this.alreadyDownloadedParts = alreadyDownloadedParts;
    }

    public void run() {
        UpDownloadEntity upDownloadEntity = new UpDownloadEntity();
        upDownloadEntity.setDate(new Date());
        upDownloadEntity.setProgressBar(new UpDownloadProgressCell());
        upDownloadEntity.setDestination(filePath);
        upDownloadEntity.setDestinationFolder(new File(filePath).getParent());
        upDownloadEntity.setStatus("IN_PROGRESS");
        DownloadFileProgress fileProgress = new DownloadFileProgress(upDownloadEntity);
        fileProgress.setUpDownloadTableModel(downloadMainPanel.getDownloadTablePanel().getTableModel());
        fileProgress.setNeedToAddToTable(true);
        DownloadFileProgressHolder.addFileProgress(fileProgress);
        // After registration the entity's status changes from IN_PROGRESS to WAITING, and the
        // progress object is given IN_PROGRESS through its own setter.
        upDownloadEntity.setStatus("WAITING");
        fileProgress.setNeedToAddToTable(true);
        fileProgress.setUpDownloadTableModel(downloadMainPanel.getDownloadTablePanel().getTableModel());
        fileProgress.setStatus("IN_PROGRESS");
        // The ID is the last '/' segment of downloadUrl, e.g. "a/b/c" gives "c"; a string with no
        // '/' is used whole.
        String[] split = downloadUrl.split("/");
        upDownloadEntity.setId(split[split.length - 1]);
        // The whole downloadUrl string becomes the display name.
        upDownloadEntity.setName(downloadUrl);
        // For users who aren't gold, nothing is added to the panel and no download starts, even
        // though the progress object was already registered above.
        if (UserContext.getInstance().isGold()) {
            downloadMainPanel.addEntity(upDownloadEntity);
            // The table is refreshed after the entity is added and before the download worker
            // starts.
            fileProgress.refreshTable();
            new DownloadFileWorker(fileProgress, upDownloadEntity, alreadyDownloadedParts, filePath).execute();
        }
    }

}
