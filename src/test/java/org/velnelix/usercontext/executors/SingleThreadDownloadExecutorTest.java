package org.velnelix.usercontext.executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.velnelix.bandwidth.BandwidthParams;
import org.velnelix.usercontext.UserSettings;

public class SingleThreadDownloadExecutorTest {
    @Test
    public void limiterClockStartsWithTheFirstDownloadAndIsResetAfterTheLast() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        UserSettings.createOrLoadSetting();
        SingleThreadDownloadExecutor executor = new SingleThreadDownloadExecutor();
        CountDownLatch release = new CountDownLatch(1);
        List<Long> clocks = new CopyOnWriteArrayList<Long>();
        executor.execute(() -> {
            clocks.add(BandwidthParams.getLastUpdateTime());
            BandwidthParams.addLoadedBytes(1000);
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        executor.execute(() -> clocks.add(BandwidthParams.getLastUpdateTime()));
        release.countDown();
        for (int i = 0; i < 100 && (clocks.size() < 2 || BandwidthParams.getLastUpdateTime() != null); i++) {
            Thread.sleep(50);
        }
        assertNull("the clock is reset after the last download", BandwidthParams.getLastUpdateTime());
        assertEquals(Long.valueOf(0), BandwidthParams.getLoadBytesDuringPeriod());
        assertNotNull(clocks.get(0));
        assertEquals("kept for the download that waited", clocks.get(0), clocks.get(1));
    }
}
