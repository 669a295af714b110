/*
 * Wraps a FileProgress's file as a multipart file part that counts every byte it writes. When the
 * user-context upload-stopped flag is set and the file is still in the table, it queues pause
 * updates for the Swing event thread and throws ThreadPauseException, which ends the write. The
 * byte count is written by the uploading thread and read from another thread through
 * getBytesWritten.
 */
package org.velnelix.filemanager.service.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

import org.apache.http.entity.mime.content.FileBody;
import org.velnelix.exceptions.ThreadPauseException;
import org.velnelix.filemanager.filetable.progressbar.FileProgress;
import org.velnelix.usercontext.UserContext;

public class FileBodyCounter  extends FileBody {

    /**
     * AtomicLong so a progress timer on another thread can read the count while the upload thread
     * increments it; it is never reset, so it adds up across repeated writeTo calls.
     */
    private AtomicLong byteCount = new AtomicLong(0);

    private FileProgress fileProgress;

    public FileBodyCounter(FileProgress fileProgress) {
        // The part is sent as application/octet-stream with a UTF-8 charset, and getFile() must
        // not return null.
        super(fileProgress.getFile().getActualFile(), "application/octet-stream", "UTF-8");
        this.fileProgress = fileProgress;
    }

    /**
     * Returns the number of bytes written into the output stream.
     */
    public long getBytesWritten() {
        return byteCount.get();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // FilterOutputStream routes its array writes through write(int), so the pause check and
        // the count run once per byte.
        super.writeTo(new FilterOutputStream(out) {
            @Override
            public void write(int b) throws IOException {
                if (UserContext.getInstance().isUploadThreadStopped()
                        && !fileProgress.isFileDeletedFromTable()) {
                    // Progress is zeroed at once on the upload thread, then again inside the
                    // queued event-thread updates.
                    fileProgress.setProgress(0);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            fileProgress.getFileProgressCell().setNeedToDisplayProgress(false);
                            fileProgress.setStatus("PAUSE_CAPTION");
                            fileProgress.resetTimeSpeedProgress();
                            fileProgress.setProgress(0);
                            fileProgress.updateTableModels();
                            fileProgress.setProgress(0);
                        }
                    });
                    // Thrown before counting, so the byte that hit the pause is neither counted
                    // nor written.
                    throw new ThreadPauseException();

                }
                byteCount.incrementAndGet();
                super.write(b);
            }
        });
    }

}
