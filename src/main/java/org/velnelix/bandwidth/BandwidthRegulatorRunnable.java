/*
 * Background loop that throttles downloads to the bandwidth in UserSettings. Every 100 ms it
 * checks whether bytes were counted since the last update. If so, it computes the rate and sleeps
 * while holding the write lock of BandwidthParams, which stalls every addLoadedBytes call until
 * the sleep ends.
 */
package org.velnelix.bandwidth;

import org.velnelix.logger.AppLogger;
import org.velnelix.usercontext.UserSettings;

public class BandwidthRegulatorRunnable implements Runnable {

    private AppLogger log = AppLogger.getInstance();

    @Override
    public void run() {
        while (true) {
            // A bandwidth of 0 turns throttling off; a null last update time means no period has
            // started yet.
            if (BandwidthParams.getLoadBytesDuringPeriod() != 0 && UserSettings.getBandwidth() != 0 && BandwidthParams.getLastUpdateTime() != null) {
                this.sleepIfSpeedTooFast();
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    private void sleepIfSpeedTooFast() {
        try {
            BandwidthParams.lock.writeLock().lock();
            long currentTime = System.currentTimeMillis();
            long timePeriod = currentTime - BandwidthParams.getLastUpdateTime();
            long loadBytesDuringPeriod = BandwidthParams.getLoadBytesDuringPeriod();
            // The rate is in kilobits per second: 128000 bytes in 1000 ms gives
            // 128000*8000/(1024*1000) = 1000.
            long calculatedSpeed = loadBytesDuringPeriod * 1000 * 8 / (1024 * timePeriod);
            AppLogger.getInstance().info("Calculated speed in Kb: " + calculatedSpeed);
            if (calculatedSpeed > UserSettings.getBandwidth()) {
                // With 128000 bytes over 1000 ms and a limit of 500, this gives (1024000 - 512000)
                // / 500 = 1024 ms of sleep.
                long timeMillisForWait = (8 * BandwidthParams.getLoadBytesDuringPeriod() - (timePeriod * UserSettings.getBandwidth() * 1024) / 1000) / UserSettings.getBandwidth();
                Thread.sleep(timeMillisForWait);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // This runs even after an interrupt, so each check starts a new period from zero
            // bytes.
            BandwidthParams.setLastUpdateTime(System.currentTimeMillis());
            BandwidthParams.refreshLoadedBytes();
            BandwidthParams.lock.writeLock().unlock();
        }
    }
}
