/*
 * Creates a DownloadFileWorker for a progress object. When the progress is flagged for the table,
 * the entity's id is first registered as in progress and the entity is added to the panel. Gold
 * users' workers are started here; for everyone else the caller must call execute on the returned
 * worker.
 */
package org.velnelix.download.util;

import org.velnelix.download.gold.entities.InProgressDownloadsHolder;
import org.velnelix.download.panels.DownloadMainPanel;
import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.download.workers.DownloadFileWorker;
import org.velnelix.usercontext.UserContext;

public class DownloadFileProcessor {
    private DownloadMainPanel downloadMainPanel;

    public DownloadFileProcessor(DownloadMainPanel downloadMainPanel) {
        this.downloadMainPanel = downloadMainPanel;
    }

    public DownloadFileWorker processFile(DownloadFileProgress fileProgress) {
        boolean isNeedToAddToTable = fileProgress.isNeedToAddToTable();
        if (isNeedToAddToTable) {
            //add in list which will be shown while others are not processed
            InProgressDownloadsHolder.addFileIdWithoutName(fileProgress.getUpDownloadEntity().getId());
            downloadMainPanel.addEntity(fileProgress.getUpDownloadEntity());
        }

        DownloadFileWorker downloadFileWorker = new DownloadFileWorker(fileProgress, fileProgress.getUpDownloadEntity());

        // Non-gold workers are returned unstarted, and DownloadExceptionalFilesLauncher starts
        // them itself.
        if (UserContext.getInstance().isGold()) {
            downloadFileWorker.execute();
        }

        return downloadFileWorker;
    }
}
