package org.velnelix.usercontext.executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.velnelix.exceptions.ThreadPauseException;

/** The upload pool: Stop holds what has not started, and an upload stopped on its way runs again at Start. */
public class CommonPausedThreadExecutorTest {

    @Test
    public void pausedPoolHoldsWaitingTasksAndRerunsTheOneThatPausedAfterResume() throws Exception {
        final CommonPausedThreadExecutor executor = new CommonPausedThreadExecutor(1);
        final AtomicInteger runningRuns = new AtomicInteger(), waitingRuns = new AtomicInteger(), failingRuns = new AtomicInteger();
        final CountDownLatch paused = new CountDownLatch(1), done = new CountDownLatch(3);
        // Like an upload on its way when Stop is pressed: the pool is paused, the task ends with
        // ThreadPauseException; the second time it completes.
        executor.execute(() -> {
            if (runningRuns.incrementAndGet() == 1) {
                executor.pause();
                paused.countDown();
                throw new ThreadPauseException();
            }
            done.countDown();
        });
        executor.execute(() -> {
            waitingRuns.incrementAndGet();
            done.countDown();
        });
        executor.execute(() -> {
            failingRuns.incrementAndGet();
            done.countDown();
            throw new IllegalStateException("not a pause");
        });
        assertTrue(paused.await(10, TimeUnit.SECONDS));
        Thread.sleep(300);
        assertEquals(1, runningRuns.get());
        assertEquals(0, waitingRuns.get());

        executor.resume();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Thread.sleep(300);
        assertEquals(2, runningRuns.get());
        assertEquals(1, waitingRuns.get());
        assertEquals(1, failingRuns.get());
        executor.shutdown();
    }
}
