/*
 * Shared counters for download throttling: downloading threads add byte counts under the read
 * lock, and the regulator takes the write lock to measure the rate, pause and reset the count, so
 * adders block while it sleeps.
 */
package org.velnelix.bandwidth;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BandwidthParams {

    private static AtomicLong loadBytesDuringPeriod = new AtomicLong(0L);
    private static volatile Long lastUpdateTime;
    public static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public static void addLoadedBytes(long bytes) {
        // The read lock lets many threads add at once while keeping them out during the
        // regulator's reset.
        BandwidthParams.lock.readLock().lock();
        try {
            loadBytesDuringPeriod.addAndGet(bytes);
        } finally {
            BandwidthParams.lock.readLock().unlock();
        }
    }

    public static Long getLoadBytesDuringPeriod() {
        return loadBytesDuringPeriod.get();
    }

    public static Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public static void refreshLoadedBytes() {
        loadBytesDuringPeriod.set(0L);
    }

    public synchronized static void setLastUpdateTime(Long lastUpdateTime) {
        BandwidthParams.lastUpdateTime = lastUpdateTime;
    }
}
