/*
 * Sends the prepared Jersey request as an HTTP GET and returns the raw ClientResponse, whatever
 * its status.
 */
package org.velnelix.services.commons.executorutils;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

public class GetExecutor implements HttpExecutor {
    public ClientResponse execute(WebResource.Builder requestBuilder) {
        return requestBuilder.get(ClientResponse.class);
    }
}
