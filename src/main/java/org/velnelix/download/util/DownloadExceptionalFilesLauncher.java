/*
 * Runs a background retry loop over the files queued in UserContext for processing. The first call
 * sets a flag and starts the thread; calls that see the flag set return at once. The loop sleeps
 * for the default time, then drains the queue one file at a time, waiting while any download is in
 * progress. It runs each file through DownloadFileProcessor and blocks on the worker's result.
 * Ordinary errors are shown to the user. Connection-limit errors set the wait time and are shown
 * only on the second hit for the same entity.
 */
package org.velnelix.download.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.velnelix.download.gold.entities.InProgressDownloadsHolder;
import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.download.workers.DownloadFileWorker;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.logger.AppLogger;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usermessages.UserMsg;

public class DownloadExceptionalFilesLauncher {
    private static volatile boolean isThreadAlreadyLaunched = false;
    /**
     * In seconds; sleepForDefaultTime waits 20 s before each pass over the queue.
     */
    private static int defaultProcessingTimeSec = 20;
    /**
     * In seconds, written by this thread and by DownloadErrorHelper; 0 means the default of 20 s
     * is used.
     */
    public static volatile int serviceSetProcessingTime = 0;
    /**
     * Entities that have hit the connection limit once. It is never cleared, so every later hit
     * for the same entity shows the warning.
     */
    private static Set<UpDownloadEntity> alreadyCheckedBefore = new HashSet<UpDownloadEntity>();

    public static void tryLaunchProcessing(final DownloadFileProcessor downloadFileProcessor) {
        if (!isThreadAlreadyLaunched) {
            isThreadAlreadyLaunched = true;
            new Thread() {
                @Override
                public void run() {
                    while (true) {
                        sleepForDefaultTime();

                        while (UserContext.getInstance().getFilesForProcessingSize() > 0) {
                            // Only one download runs at a time: while any download is in progress,
                            // the queue is rechecked every 2 s.
                            if (InProgressDownloadsHolder.inProgressDownloadsExist()) {
                                sleepFor2Seconds();
                                continue;
                            }

                            UpDownloadEntity upDownloadEntity = UserContext.getInstance().pollFileForProcessing();
                            DownloadFileProgress fileProgress = DownloadFileProgressHolder.getFileProgress(upDownloadEntity);
                            // An entity retried from the queue is not added to the download table
                            // again.
                            fileProgress.setNeedToAddToTable(false);

                            DownloadFileWorker worker = downloadFileProcessor.processFile(fileProgress);
                            // For gold users processFile has already started the worker, so it is
                            // started here only for the others, and each worker is executed once.
                            if (!UserContext.getInstance().isGold()) {
                                worker.execute();
                            }

                            String errorMsg = null;

                            try {
                                // Blocks this thread until the worker ends. A null result is
                                // treated as success and falls through both checks below.
                                errorMsg = worker.get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                                // The worker failed, which is shown as an error below.
                                errorMsg = I18NMessages.get("ERROR_DURING_DOWNLOADING");
                            }

                            AppLogger.getInstance().info("Error msg: " + errorMsg);

                            // Other errors, a failed worker's too, are shown and the polled entity
                            // is not re-queued.
                            if (errorMsg != null && !errorMsg.startsWith("ConnectionLimitHasBeenExhaustedForYourIP_")) {
                                UserMsg.showValidationWarning(errorMsg);
                                sleepForDefaultTime();
                                continue;
                            }

                            if (errorMsg != null && errorMsg.startsWith("ConnectionLimitHasBeenExhaustedForYourIP_")) {
                                String[] splitResult = errorMsg.split("_");

                                try {
                                    // For example, "..._120" sets a wait of 120 s. Unlike
                                    // DownloadErrorHelper, no trim is applied, so a padded suffix
                                    // fails to parse and keeps the old value.
                                    serviceSetProcessingTime = Integer.valueOf(splitResult[1]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The first limit hit for an entity is silent; from the second hit
                                // on, the helper builds the warning and also updates the wait
                                // time.
                                if (alreadyCheckedBefore.contains(upDownloadEntity)) {
                                    List<String[]> errors = new ArrayList<String[]>();
                                    errors.add(new String[] {errorMsg});
                                    UserMsg.showValidationWarning(DownloadErrorHelper.getErrorMsgByTuple(errors));
                                } else {
                                    alreadyCheckedBefore.add(upDownloadEntity);
                                }

                                //wait more
                                sleepForSomeTime();
                            }
                        }
                    }
                }

                private void sleepForMinute() {
                    try {
                        int millis = 60000;
                        System.out.println("Sleep for " + millis);
                        sleep(millis);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

                private void sleepForSomeTime() {
                    try {
                        // A stored value of 0 gives 20000 ms; 120 gives 120000 ms.
                        int millis = serviceSetProcessingTime == 0 ? defaultProcessingTimeSec * 1000 : serviceSetProcessingTime * 1000;
                        System.out.println("Sleep for " + millis);
                        sleep(millis);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

                private void sleepForDefaultTime() {
                    try {
                        int millis = defaultProcessingTimeSec * 1000;
                        System.out.println("Sleep for " + millis);
                        // An interrupt during any of these sleeps is only printed, and the loop
                        // continues.
                        sleep(millis);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

                private void sleepFor2Seconds() {
                    try {
                        int millis = 2000;
                        System.out.println("Sleep for " + millis);
                        sleep(millis);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }.start();

            isThreadAlreadyLaunched = true;
        }
    }

}
