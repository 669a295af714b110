/*
 * One way of sending an already built Jersey request, so callers can choose GET or POST without
 * changing request setup.
 */
package org.velnelix.services.commons.executorutils;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

public interface HttpExecutor {
    ClientResponse execute(WebResource.Builder requestBuilder);

}
