/*
 * A Jersey OnStartConnectionListener that gives each request a listener, and every listener
 * forwards its sent-byte deltas into one shared FilterProgressCounter. The counter's pause check
 * can therefore throw ThreadPauseException from inside onSent.
 */
package org.velnelix.filemanager.upload;

import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.filter.ContainerListener;
import com.sun.jersey.api.client.filter.OnStartConnectionListener;

import org.velnelix.filemanager.service.util.FilterProgressCounter;

public class ConnectionListenerFactory implements OnStartConnectionListener {
    
    private final FilterProgressCounter filterProgressCounter;

    public ConnectionListenerFactory(FilterProgressCounter filterProgressCounter) {
        this.filterProgressCounter = filterProgressCounter;
    }

    public ContainerListener onStart(ClientRequest cr) {
        return new FilterContainerListener();
    }

    private class FilterContainerListener extends ContainerListener {
        /**
         * Only delta is added; the running total in bytes is ignored, so the counter sums the
         * deltas itself.
         */
        public void onSent(long delta, long bytes) {
            filterProgressCounter.addBytesWriten(delta);
        }
    }
}
