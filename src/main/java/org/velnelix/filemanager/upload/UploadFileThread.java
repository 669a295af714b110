/*
 * Uploads one file as a multipart POST through the Apache HTTP client. It fetches the upload
 * details, wraps the file in a FileBodyCounter, and while execute blocks, a one-thread scheduler
 * pushes the byte count to the FileProgress on the Swing thread. On each tick it shuts the
 * connection manager down if the user paused, or aborts the post if the file left the table. A
 * finished request marks the file done, a pause becomes ThreadPauseException, and other failures
 * mark the file failed and queue it. The scheduler is stopped in finally on every path.
 */
package org.velnelix.filemanager.upload;

import com.sun.jersey.multipart.FormDataBodyPart;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.sun.jersey.multipart.file.FileDataBodyPart;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.ws.rs.core.MediaType;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.velnelix.exceptions.ThreadPauseException;
import org.velnelix.filemanager.converter.entities.UploadRequestEntity;
import org.velnelix.filemanager.filetable.progressbar.FileProgress;
import org.velnelix.filemanager.service.UploadProxyService;
import org.velnelix.filemanager.service.util.FileBodyCounter;
import org.velnelix.logger.AppLogger;
import org.velnelix.services.commons.AppClient;
import org.velnelix.usercontext.UserContext;

public class UploadFileThread implements Runnable {

    private final FileProgress fileProgress;

    public UploadFileThread(FileProgress fileProgress) {
        this.fileProgress = fileProgress;
    }

    public void run() {
        final  FileBodyCounter fileBodyCounter = new FileBodyCounter(fileProgress);
        UploadRequestEntity uploadRequestEntity = null;
        try {
            // Any Throwable, Errors included, counts as a connection failure, and the early return
            // happens before the scheduler exists, so there is nothing to cancel.
            uploadRequestEntity = UploadProxyService.getUploadDetails();
        } catch (Throwable e) {
            AppLogger.getInstance().error("Error during getting url for upload", e);
            doConnectionFailed();
            e.printStackTrace();
            return;
        }
        final HttpClient httpclient = AppClient.getApacheClientInstance();

        String url = uploadRequestEntity.getUploadUrl();
        final HttpPost httppost = new HttpPost(url);

        // One thread, so progress ticks never overlap.
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        final Runnable progressUpdateTask = new Runnable() {
            public void run() {
                  // 100 is applied before the division in long arithmetic, so 250 of 1000 bytes
                  // gives 25 rather than 0; an empty file gives 100.
                  int uploadedPercents = fileBodyCounter.getFile().length() == 0 ? 100 : (int) (100 * fileBodyCounter.getBytesWritten() / fileBodyCounter.getFile().length());
                //Update progressBar
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (UserContext.getInstance().isUploadThreadStopped()) {
                            // Shutting the connection manager down makes the blocked execute call
                            // fail and land in one of the catch blocks below.
                            httpclient.getConnectionManager().shutdown();
                            return;
                        } else if (fileProgress.isFileDeletedFromTable()) {
                            // A file removed from the table has its progress cleared, its
                            // connection closed and its request aborted.
                            fileProgress.clearFileManagerProgress();
                            httpclient.getConnectionManager().shutdown();
                            httppost.abort();
                            return;
                        }
                        // Reached only when the upload is neither paused nor removed.
                        fileProgress.setUploadedBytes(fileBodyCounter.getBytesWritten());
                    }
                });
            }
        };
        // The first tick runs 200 ms after scheduling and later ticks run every 500 ms until the
        // finally block cancels them.
        final ScheduledFuture<?> progressHandle = scheduler.scheduleAtFixedRate(progressUpdateTask, 200, 500, TimeUnit.MILLISECONDS);
        try {
            // The folder id goes into the multipart field named fm.
            httppost.setEntity(getMultiPartEntity(fileBodyCounter, fileProgress.getFolderId()));
            // The response is not inspected, so any request that returns counts as finished.
            httpclient.execute(httppost);
            fileProgress.getFileProgressCell().setNeedToDisplayProgress(false);
            fileProgress.finishUpDownload();
            fileProgress.updateTableModels();

        } catch (IllegalStateException e){
            // && binds tighter than ||, so this reads as a "shut down" message for a file still in
            // the table, or any case with the stop flag set.
            if (e.getMessage() != null && e.getMessage().contains("shut down")
                    && !fileProgress.isFileDeletedFromTable() || UserContext.getInstance().isUploadThreadStopped())
            {
                fileProgress.getFileProgressCell().setNeedToDisplayProgress(false);
                fileProgress.setStatus("PAUSE_CAPTION");
                fileProgress.resetTimeSpeedProgress();
                fileProgress.updateTableModels();
                // Leaves run after finally has stopped the scheduler, and propagates to whatever
                // executes this Runnable.
                throw new ThreadPauseException();
            }
            // Reached when the file was removed from the table, which doConnectionFailed neither
            // marks nor queues, or for another cause, which it marks failed and queues.
            System.out.println("Upload stopped!");
            doConnectionFailed();

        } catch (UnknownHostException e){
            e.printStackTrace();
            AppLogger.getInstance().error("Connection failed due to UnknownHostException", e);
             doConnectionFailed();
        } catch (HttpHostConnectException e){
            AppLogger.getInstance().error("Connection failed due to HttpHostConnectException", e);
            doConnectionFailed();
        } catch (IOException e) {
            AppLogger.getInstance().error("Connection failed due to IOException", e);
            doConnectionFailed();
            e.printStackTrace();
        } finally {
            // cancel(true) interrupts a tick that is running, and shutdown lets the scheduler
            // thread end.
            progressHandle.cancel(true);
            scheduler.shutdown();
        }
    }

    /**
     * Runs on the calling thread. It sets the fail status, resets time and speed, refreshes the
     * tables, then queues the entry in UploadFailedFilesHolder.
     */
    private void doConnectionFailed(){
        // Aborting the post of a file removed from the table ends here as an IOException; such a
        // file is neither marked nor queued, as in the IllegalStateException branch.
        if (fileProgress.isFileDeletedFromTable()) return;
        fileProgress.getFileProgressCell().setNeedToDisplayProgress(false);
        fileProgress.setStatus("FAIL_CAPTION");
        fileProgress.resetTimeSpeedProgress();
        fileProgress.updateTableModels();
        UploadFailedFilesHolder.add(fileProgress);
    }

    /**
     * Parts are added in this order: files, Filename, agree, autologin, fm, go. The file name
     * comes from the file part itself, and the constant and token fields use StringBody's default
     * charset.
     */
    private static HttpEntity getMultiPartEntity(FileBodyCounter fileBodyCounter, String folderName){
        final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
        MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, CHARSET_UTF8);
        mpEntity.addPart("files", fileBodyCounter);
        try {
            mpEntity.addPart("Filename", new StringBody(fileBodyCounter.getFilename(), CHARSET_UTF8));
            mpEntity.addPart("agree", new StringBody("1"));
            mpEntity.addPart("autologin", new StringBody(UserContext.getInstance().getToken()));
            mpEntity.addPart("fm", new StringBody(folderName, CHARSET_UTF8));
            mpEntity.addPart("go", new StringBody("1"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return mpEntity;
    }

    /**
     * Builds the same fields as a Jersey FormDataMultiPart, plus Length and length, both holding
     * the file size as a decimal string.
     */
    private static FormDataMultiPart getFormDataMultiPart(FileBodyCounter fileBodyCounter,
                                                      String folderName, File file){
        FormDataMultiPart formDataMultiPart = new FormDataMultiPart();
        FileDataBodyPart fileDataBodyPart = new FileDataBodyPart("files", file, MediaType.APPLICATION_OCTET_STREAM_TYPE);
        formDataMultiPart.bodyPart(fileDataBodyPart);
        formDataMultiPart.bodyPart(new FormDataBodyPart("Filename", file.getName()));
        formDataMultiPart.bodyPart(new FormDataBodyPart("agree","1"));
        formDataMultiPart.bodyPart(new FormDataBodyPart("autologin", UserContext.getInstance().getToken()));
        formDataMultiPart.bodyPart(new FormDataBodyPart("fm", folderName));
        formDataMultiPart.bodyPart(new FormDataBodyPart("go", "1"));
        formDataMultiPart.bodyPart(new FormDataBodyPart("Length", file.length()+""));
        formDataMultiPart.bodyPart(new FormDataBodyPart("length", file.length()+""));
        return formDataMultiPart;
    }
}
