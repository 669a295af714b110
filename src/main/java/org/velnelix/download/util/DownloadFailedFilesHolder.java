/*
 * Static, thread-safe FIFO of Runnables; get removes and returns the head, or null when the queue
 * is empty.
 */
package org.velnelix.download.util;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadFailedFilesHolder {
    private static ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();

    public static boolean isEmpty() {
        return queue.isEmpty();
    }

    public static void add(Runnable entity) {
        queue.add(entity);
    }

    public static Runnable get() {
        return queue.poll();
    }
}
