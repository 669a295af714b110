/*
 * Runs one file's download off the Swing thread. doInBackground asks DownloadProxyService for
 * pre-details and prompts for a password when the file is protected. processFirstResult then
 * either starts a direct multi-part download or opens a DownloadDialog with the returned delay and
 * token. A direct download is sized, gets a FileWriter and a MultiThreadFileDownloader, which
 * resumes from alreadyLoadedParts when given, plus a progress poller, and is handed to the shared
 * executor. The background result is an error code or null, and getErrors pairs it with the file
 * id.
 */
package org.velnelix.download.workers;

import java.io.FileNotFoundException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.velnelix.download.gold.DownloadStatusEntity;
import org.velnelix.download.gold.FileWriter;
import org.velnelix.download.gold.workers.MultiThreadFileDownloader;
import org.velnelix.download.notgold.DownloadDialog;
import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.download.processing.DownloadStatusCallback;
import org.velnelix.download.services.DownloadProxyService;
import org.velnelix.download.services.entities.FirstStepDownloadServiceResult;
import org.velnelix.download.util.DfUrlParser;
import org.velnelix.download.util.DownloadErrorHelper;
import org.velnelix.download.util.DownloadRegistry;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.exceptions.UserGuiException;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;

public class DownloadFileWorker extends SwingWorker<String, Void> {

    private DownloadFileProgress fileProgress;
    private UpDownloadEntity upDownloadEntity;
    /**
     * Both stay null for a fresh download; when set, filePath replaces the computed destination
     * and the download continues past the parts marked as already loaded.
     */
    private boolean[] alreadyLoadedParts;
    private String filePath;



    public DownloadFileWorker(DownloadFileProgress fileProgress, UpDownloadEntity upDownloadEntity) {
        this.fileProgress = fileProgress;
        this.upDownloadEntity = upDownloadEntity;
    }

    public DownloadFileWorker(DownloadFileProgress fileProgress, UpDownloadEntity upDownloadEntity, boolean[] alreadyLoadedParts, String filePath) {
        this(fileProgress, upDownloadEntity);
        this.alreadyLoadedParts = alreadyLoadedParts;
        this.filePath = filePath;
    }

    @Override
    protected void done() {
        try {
            get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks until doInBackground ends, then returns {error, file id} or null when there is no
     * error.
     */
    public String[] getErrors(){
            String resultError = null;
            try {
                resultError = get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                // An unexpected failure of doInBackground is still an error for this file.
                e.printStackTrace();
                resultError = I18NMessages.get("ERROR_DURING_DOWNLOADING");
            }

            if(resultError != null){
                return new String[]{resultError, upDownloadEntity.getId()};
            }

            return null;
    }

    @Override
    protected String doInBackground() throws Exception {
        String currentFileId = upDownloadEntity.getId();

        try {

            // The first attempt is made without a password; a protected file makes it throw
            // "FileIsPasswordProtected".
            FirstStepDownloadServiceResult firstStepDownloadServiceResult = DownloadProxyService.getFilePreDetails(currentFileId);
            processFirstResult(fileProgress, firstStepDownloadServiceResult, upDownloadEntity);

        } catch (UserGuiException ex) {
            // Password handling ends with a null result, so getErrors reports nothing for this
            // file, unless the service fails with an error other than a wrong password.
            if("FileIsPasswordProtected".equals(ex.getMessage())) {

                boolean isNeedToEnterPass = true;

                // The loop ends on cancel, on a correct password, or on another error. Only a
                // wrong password sets the flag again and prompts once more.
                while (isNeedToEnterPass){

                    isNeedToEnterPass = false;
                    String result = JOptionPane.showInputDialog(
                            UserContext.getInstance().getMainFrame(),
                            I18NMessages.get("ENTER_FILE_PASSWORD"));
                    if (result == null){
                        upDownloadEntity.setStatus("REJECTED_CAPTION");
                        JOptionPane.showMessageDialog(UserContext.getInstance().getMainFrame(), I18NMessages.get("NOT_DOWNLOAD_CANCELED_PASS_FILE"));
                        // The flag is already false, so continue leaves the loop and the method
                        // returns null.
                        continue;
                    }


                    try {
                        FirstStepDownloadServiceResult firstStepDownloadServiceResult = DownloadProxyService.getFilePreDetails(currentFileId, result);
                        processFirstResult(fileProgress, firstStepDownloadServiceResult, upDownloadEntity);
                    } catch (UserGuiException afterPassEnterEx){
                        if("FilePasswordIsIncorrect".equals(afterPassEnterEx.getMessage())) {
                            JOptionPane.showMessageDialog(UserContext.getInstance().getMainFrame(), I18NMessages.get("YOU_ENTER_INCORRECT_PASSWORD"));
                            isNeedToEnterPass = true;
                            continue;
                        } else {
                            // Any other error hands the entity on and becomes the result.
                            processFileAfterFail(upDownloadEntity);
                            return afterPassEnterEx.getMessage();
                        }
                    }
                }

            } else {
                // A missing file is only marked rejected, while any other error hands the entity
                // to addFileForProcessing; in both cases the message becomes the result.
                if(!ex.getMessage().equals("FileDoesNotExist")){
                    processFileAfterFail(upDownloadEntity);
                } else {
                    upDownloadEntity.setStatus("REJECTED_CAPTION");
                }

                return ex.getMessage();
            }
        }
        return null;
    }

    private void processFirstResult(DownloadFileProgress fileProgress, FirstStepDownloadServiceResult firstStepDownloadServiceResult, UpDownloadEntity upDownloadEntity) {

        // The status is set to WAITING before either branch.
        upDownloadEntity.setStatus("WAITING");
        // A non-blank download URL means the file can be fetched directly; otherwise the
        // delay-and-token path is taken.
        if(firstStepDownloadServiceResult.getDownloadUrl() != null && !firstStepDownloadServiceResult.getDownloadUrl().trim().isEmpty()){

            upDownloadEntity.setName(DfUrlParser.getFileNameFromUrl(firstStepDownloadServiceResult.getDownloadUrl()));
            fileProgress.setMultiThreadProgress(true);

            upDownloadEntity.setDestination(filePath == null?DownloadRegistry.getFilePathForSavingByUrl(firstStepDownloadServiceResult.getDownloadUrl()):filePath);
            // This overwrites the name from the URL with the final part of the destination, which
            // may carry a "(n)" suffix added by DownloadRegistry.
            upDownloadEntity.setName(DownloadRegistry.getFileNameByPath(upDownloadEntity.getDestination()));
            if(filePath == null){
                // The destination folder is set only for new downloads; a resumed download keeps
                // its existing folder.
                upDownloadEntity.setDestinationFolder(UserSettings.getDownloadDir());

            }
            submitFileForDownload(firstStepDownloadServiceResult.getDownloadUrl(), fileProgress);
        } else {
            fileProgress.setFileName(upDownloadEntity.getName());
            new DownloadDialog(firstStepDownloadServiceResult.getDelay(), firstStepDownloadServiceResult.getDownloadToken(), fileProgress);
        }
    }

    private void processFileAfterFail(UpDownloadEntity upDownloadEntity) {
        UserContext.getInstance().addFileForProcessing(upDownloadEntity);
    }


    private void submitFileForDownload(String downloadUrl, DownloadFileProgress fileProgress){
        long fileSize = DownloadProxyService.getFileSize(downloadUrl);
        fileProgress.setFileSize(fileSize);
        fileProgress.setStatus("IN_PROGRESS");
        fileProgress.refreshTable();



        // The part count is the size divided by DOWNLOAD_FILE_PART_SIZE, plus one; 600000 bytes
        // gives 2 + 1 = 3 parts.
        DownloadStatusEntity downloadStatusEntity = new DownloadStatusEntity(fileSize/DownloadRegistry.DOWNLOAD_FILE_PART_SIZE + 1);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(downloadStatusEntity, filePath == null?DownloadRegistry.getFilePathForSavingByUrl(downloadUrl):filePath);
        } catch (FileNotFoundException e) {
            // The file is marked failed and the message, naming the path, becomes the error code.
            e.printStackTrace();
            fileProgress.doDownloadFailed();
            // This exception leaves processFirstResult and, in doInBackground, reaches a
            // non-password branch, so the entity is also passed to addFileForProcessing.
            throw new UserGuiException(e.getMessage());
        }
        // getFileSize returns the size set a few lines above. The two constructors differ only in
        // whether already loaded parts are passed in to be resumed.
        MultiThreadFileDownloader multiThreadFileDownloader = alreadyLoadedParts == null ? new MultiThreadFileDownloader(downloadUrl, fileProgress.getFileSize(), fileWriter, DownloadErrorHelper.getUrlByFileId(upDownloadEntity.getId())) : new MultiThreadFileDownloader(downloadUrl, fileProgress.getFileSize(), fileWriter, alreadyLoadedParts, DownloadErrorHelper.getUrlByFileId(upDownloadEntity.getId()));

        // The finish callback is attached before the downloader is submitted.
        addProgressScheduler(downloadStatusEntity, fileProgress, fileWriter);
        UserContext.getInstance().getMultipleThreadDownloadExecutor().execute(multiThreadFileDownloader);
        // The entity is listed as in progress only after the downloader has been queued on the
        // executor.
        multiThreadFileDownloader.addEntityToInProgressList();
    }


    private void addProgressScheduler(final DownloadStatusEntity downloadStatusEntity, final DownloadFileProgress fileProgress,  FileWriter fileWriter) {
        // Each download gets its own one-thread scheduler. Progress is first polled after 200 ms
        // and then every 1000 ms. The scheduler is shut down at once but keeps the polling task,
        // so its thread ends when the callback cancels the handle.
        ScheduledThreadPoolExecutor scheduler =
                new ScheduledThreadPoolExecutor(1);
        scheduler.setContinueExistingPeriodicTasksAfterShutdownPolicy(true);

        final Runnable progressUpdateTask = new Runnable() {
            public void run() {

                // Each tick copies the byte count from the shared status entity into the progress
                // row.
                fileProgress.setUploadedBytes(downloadStatusEntity.getNumberOfUploadedBytes());

            }
        };

        final ScheduledFuture<?> progressHandle =
                scheduler.scheduleAtFixedRate(progressUpdateTask, 200l, 1000l, TimeUnit.MILLISECONDS);
        scheduler.shutdown();


        // The callback receives the polling handle, the writer and the progress row, so the
        // download's completion can stop polling.
        final DownloadStatusCallback downloadFinishedCallback = new DownloadStatusCallback(progressHandle, fileWriter, fileProgress);
        downloadStatusEntity.setDownloadFinishedCallback(downloadFinishedCallback);
    }
}
