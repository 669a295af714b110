/*
 * Sends the prepared Jersey request as an HTTP POST without an entity and returns the raw
 * ClientResponse.
 */
package org.velnelix.services.commons.executorutils;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

public class PostExecutor implements HttpExecutor {
    public ClientResponse execute(WebResource.Builder requestBuilder) {
        return requestBuilder.post(ClientResponse.class);
    }
}
