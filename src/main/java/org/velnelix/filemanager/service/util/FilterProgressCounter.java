/*
 * Applies the same pause check as FileBodyCounter, but takes byte deltas reported from outside
 * instead of counting single bytes. A delta is added only while the upload is not paused. When the
 * stop flag is set for a file still in the table, it queues pause updates for the Swing thread and
 * throws ThreadPauseException instead.
 */
package org.velnelix.filemanager.service.util;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

import org.velnelix.entities.FileEntity;
import org.velnelix.exceptions.ThreadPauseException;
import org.velnelix.filemanager.filetable.progressbar.FileProgress;
import org.velnelix.usercontext.UserContext;

public class FilterProgressCounter    {
    
    private FileProgress fileProgress;
    
    /**
     * Atomic because deltas and reads may come from different threads.
     */
    private AtomicLong byteCount = new AtomicLong(0);
    
    private FileEntity file;

    public FilterProgressCounter (FileProgress fileProgress) {
        this.fileProgress = fileProgress;
        // The entity is captured once, so a later change to the FileProgress's file is not seen
        // here.
        file = this.fileProgress.getFile();
    }

    public File getFile() {
        return file.getActualFile();
    }
    
    public FileEntity getFileEntity(){
        return file;
    }

    public long getBytesWritten() {
        return byteCount.get();
    }

    /**
     * For example, a count of 4096 and a delta of 1024 gives 5120, but if the stop flag is set the
     * exception fires and the count stays at 4096.
     */
    public void addBytesWriten(long delta) {
        if (UserContext.getInstance().isUploadThreadStopped()
                && !fileProgress.isFileDeletedFromTable()) {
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
            throw new ThreadPauseException();
        
        }
        byteCount.addAndGet(delta);
    }

}
