package org.velnelix.download.gold.workers;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.velnelix.download.gold.DownloadPart;
import org.velnelix.download.gold.FileWriter;
import org.velnelix.download.gold.entities.DownloadStatusTracker;
import org.velnelix.download.gold.entities.InProgressDownloadsHolder;
import org.velnelix.download.util.DownloadFailedFilesHolder;
import org.velnelix.download.util.DownloadRegistry;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.executors.FilePartDownloadExecutor;

/**
 * Downloads one file as fixed-size parts in parallel on the user's shared part executor. The
 * tracker records per-part state for the dump.
 */
public class MultiThreadFileDownloader implements Runnable {

    public static final Long DOWNLOAD_FILE_PART_SIZE = DownloadRegistry.DOWNLOAD_FILE_PART_SIZE;

    private Long fileSize;
    private String fileUrl;
    private FileWriter fileWriter;

    private boolean[] loadedParts;
    private String primaryUrl;
    private DownloadStatusTracker downloadStatusTracker;
    private long lastPartIndex;

    public MultiThreadFileDownloader(String fileUrl, Long fileSize, FileWriter fileWriter, String primaryUrl) {
        this.fileUrl = fileUrl;
        this.fileSize = fileSize;
        this.fileWriter = fileWriter;
        this.primaryUrl = primaryUrl;
        // lastPartIndex is the index of the last part, not a count. With a part size of 10, size 25
        // gives indexes 0..2, and so does size 20.
        lastPartIndex = fileSize / DOWNLOAD_FILE_PART_SIZE;
        int parts = (int) lastPartIndex + 1;
        loadedParts = new boolean[parts];
        for (int i = 0; i < parts; i++) {
            loadedParts[i] = false;
        }
        // The tracker gets the same length as loadedParts, so part indexes match.
        downloadStatusTracker = new DownloadStatusTracker(primaryUrl, fileWriter.getDestinationPath(), lastPartIndex + 1);
    }

    public MultiThreadFileDownloader(String fileUrl, Long fileSize, FileWriter fileWriter, boolean[] alreadyDownloadedParts, String primaryUrl) {
        this.fileUrl = fileUrl;
        this.fileSize = fileSize;
        this.fileWriter = fileWriter;
        // The caller's array is used and updated directly. Its length must be at least lastPartIndex
        // + 1, or run() throws ArrayIndexOutOfBoundsException.
        this.loadedParts = alreadyDownloadedParts;
        this.primaryUrl = primaryUrl;
        lastPartIndex = fileSize / DOWNLOAD_FILE_PART_SIZE;
        downloadStatusTracker = new DownloadStatusTracker(primaryUrl, fileWriter.getDestinationPath(), lastPartIndex + 1);
    }

    /**
     * Makes the tracker visible to the dump thread and drops its id from the ids without names.
     */
    public void addEntityToInProgressList() {
        InProgressDownloadsHolder.addGoldEntity(downloadStatusTracker);
    }

    public void run() {
        List<Future<Boolean>> futures = new LinkedList<>();
        FilePartDownloadExecutor filePartDownloadExecutor = UserContext.getInstance().getFilePartDownloadExecutor();
        // Counters are reset before restored parts are counted again below.
        fileWriter.getDownloadStatusEntity().clearNumberOfLoadedBytes();
        fileWriter.getDownloadStatusEntity().startDownload();
        for (int i = 0; i <= lastPartIndex; i++) {
            if (loadedParts[i]) {
                // Each restored part counts its own size: a full part size, or less for the last.
                fileWriter.getDownloadStatusEntity().incrementNumberOfLoadedBytes(
                        Math.min(DownloadRegistry.DOWNLOAD_FILE_PART_SIZE, fileSize - i * DownloadRegistry.DOWNLOAD_FILE_PART_SIZE));
                // already loaded parts keep a null placeholder so indexes match part numbers
                futures.add(null);
                downloadStatusTracker.setPartDownloaded(i);
            } else {
                futures.add(filePartDownloadExecutor.submit(new DownloadPart(fileUrl, fileWriter, i, downloadStatusTracker)));
            }
        }
            boolean isAllFilesLoaded = true;
            // Waits on the parts in index order, blocking on each future.
            for (int j = 0; j < futures.size(); j++) {
                if (futures.get(j) != null) {
                    try {
                        if (futures.get(j).get()) {
                            // loadedParts keeps each result, so a later run() of this object
                            // submits only the parts still false.
                            loadedParts[j] = true;
                        } else {
                            loadedParts[j] = false;
                            isAllFilesLoaded = false;
                        }
                    } catch (InterruptedException e) {
                        // An exception counts the part as failed and leaves its loadedParts entry
                        // unchanged.
                        isAllFilesLoaded = false;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        isAllFilesLoaded = false;
                    }
                }
            }
            // Every part has been waited for, so the part executor is shut down and its threads
            // end; a later run() gets a new executor.
            filePartDownloadExecutor.shutdown();
            // A full success or a removed record removes the tracker. After a failure it stays
            // registered, so its bitmap keeps being dumped, and this downloader goes to
            // DownloadFailedFilesHolder.
            if (isAllFilesLoaded) {
                InProgressDownloadsHolder.removeGoldEntity(downloadStatusTracker);
                fileWriter.getDownloadStatusEntity().doDownloadFinished();
            } else if (fileWriter.getDownloadStatusEntity().isDownloadRemoved()) {
                InProgressDownloadsHolder.removeGoldEntity(downloadStatusTracker);
            } else {
                fileWriter.getDownloadStatusEntity().doDownloadFail();
                DownloadFailedFilesHolder.add(this);
            }


        
    }


}
