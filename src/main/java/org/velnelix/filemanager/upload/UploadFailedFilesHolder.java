/*
 * A process-wide, thread-safe FIFO of FileProgress entries whose upload failed. get removes and
 * returns the oldest entry, or null when the queue is empty.
 */
package org.velnelix.filemanager.upload;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.velnelix.filemanager.filetable.progressbar.FileProgress;

public class UploadFailedFilesHolder {

    private static ConcurrentLinkedQueue<FileProgress> queue = new ConcurrentLinkedQueue<FileProgress>();

    public static boolean isEmpty(){
        return queue.isEmpty();
    }

    public static void add(FileProgress fileProgress){
        queue.add(fileProgress);
    }

    public static FileProgress get(){
        return queue.poll();
    }
}
