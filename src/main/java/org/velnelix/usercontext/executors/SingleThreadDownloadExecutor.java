package org.velnelix.usercontext.executors;

/**
 * Runs the downloads of a free account one at a time. Like the gold downloads' executor, it starts
 * and resets the bandwidth limiter's clock.
 */
public class SingleThreadDownloadExecutor extends MultipleThreadDownloadExecutor {
    public SingleThreadDownloadExecutor() {
        super(1);
    }
}
