/*
 * A background thread resumes downloads for file IDs restored from the status file, which arrive
 * as one string separated by '?'. For each ID it asks DownloadProxyService for the download URL
 * and size, builds a part array of matching length, and starts one DownloadAfterRestoreWorker per
 * file.
 */
package org.velnelix.download.gold.workers;

import org.velnelix.download.panels.DownloadMainPanel;
import org.velnelix.download.services.DownloadProxyService;
import org.velnelix.download.services.entities.FirstStepDownloadServiceResult;
import org.velnelix.download.util.DownloadRegistry;

public class DownloadAfterRestoreFileIdsWorker extends Thread {
    private String[] fileIdsForProcessing;
    private final DownloadMainPanel downloadMainPanel;

    public DownloadAfterRestoreFileIdsWorker(String fileIds, DownloadMainPanel downloadMainPanel) {
        // split takes a regex, so '?' is escaped; "a?b" gives ["a","b"].
        fileIdsForProcessing = fileIds.split("\\?");
        this.downloadMainPanel = downloadMainPanel;
    }

    public void run() {
        for (String fileId : fileIdsForProcessing) {
            FirstStepDownloadServiceResult firstStepDownloadServiceResult = DownloadProxyService.getFilePreDetails(fileId);
            String downloadUrl = firstStepDownloadServiceResult.getDownloadUrl();
            // IDs for which no download URL is returned are skipped without notice.
            if (downloadUrl != null) {
                long fileSize = DownloadProxyService.getFileSize(downloadUrl);
                // Part count is size / part size + 1; with a part size of 10, size 25 gives 3
                // parts and size 20 also gives 3.
                int parts = (int) (fileSize / DownloadRegistry.DOWNLOAD_FILE_PART_SIZE) + 1;
                String filePath = DownloadRegistry.getFilePathForSavingByUrl(downloadUrl);
                // All flags start false, so no part is marked as already downloaded.
                boolean[] alreadyDownloadedParts = new boolean[parts];
                new DownloadAfterRestoreWorker(DownloadRegistry.getPathByFileId(fileId), filePath, downloadMainPanel, alreadyDownloadedParts).start();
            }


        }
    }

}
