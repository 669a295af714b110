package org.velnelix.usercontext.executors;

import org.velnelix.bandwidth.BandwidthParams;
import org.velnelix.logger.AppLogger;
import org.velnelix.usercontext.UserSettings;

public class MultipleThreadDownloadExecutor extends CommonPausedThreadExecutor {
    /**
     * Read once when the class loads, so settings must be loaded before then, and later changes to
     * the setting do not affect it.
     */
    public final static int CORE_POOL_SIZE = Integer.valueOf(UserSettings.getMaxSameTimeDownloadFiles());
    public MultipleThreadDownloadExecutor() {
        super(CORE_POOL_SIZE);
    }

    protected MultipleThreadDownloadExecutor(int corePoolSize) {
        super(corePoolSize);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t,r);
        // Only the first task after a reset starts the bandwidth clock. The check and the set hold
        // the clock's lock, so two tasks starting together can't both set it.
        synchronized (BandwidthParams.class) {
            if (BandwidthParams.getLastUpdateTime() == null){
                BandwidthParams.setLastUpdateTime(System.currentTimeMillis());
                AppLogger.getInstance().info("Set last update time to current " + BandwidthParams.getLastUpdateTime());
            }
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r,t);
        // When nothing else is running or queued, the clock and byte count are reset for the next
        // burst. The finishing task still counts as active here. Under the same lock, so a task
        // starting meanwhile sets the clock again after this reset.
        synchronized (BandwidthParams.class) {
            if (this.getActiveCount() <= 1 && this.getQueue().isEmpty()){
                AppLogger.getInstance().info("Set last update time to null");
                BandwidthParams.setLastUpdateTime(null);
                BandwidthParams.refreshLoadedBytes();
            }
        }

    }
}
