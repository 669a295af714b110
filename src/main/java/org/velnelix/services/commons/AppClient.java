package org.velnelix.services.commons;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.jersey.client.apache4.ApacheHttpClient4;
import com.sun.jersey.client.apache4.config.DefaultApacheHttpClient4Config;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.velnelix.usercontext.UserSettings;

public class AppClient {

  /**
   * The class is static-only and is never instantiated.
   */
  private AppClient() {
  }

  /**
   * Holds the client built by the latest getClientInstance call; each call replaces it.
   */
  private static Client client;

  public static synchronized Client getClientInstance() {

    if (UserSettings.getProxyHost() != null && UserSettings.getProxyPort() != null) {
      // Set proxy
      DefaultApacheHttpClient4Config config = new DefaultApacheHttpClient4Config();
      config.getProperties().put(DefaultApacheHttpClient4Config.PROPERTY_PROXY_URI,
                                 "http://" + UserSettings.getProxyHost() + ":" + UserSettings.getProxyPort().toString());

      // The proxy login and password are passed exactly as UserSettings returns them.
      config.getProperties().put(DefaultApacheHttpClient4Config.PROPERTY_PROXY_USERNAME, UserSettings.getProxyLogin());
      config.getProperties().put(DefaultApacheHttpClient4Config.PROPERTY_PROXY_PASSWORD, UserSettings.getProxyPassword());
      ApacheHttpClient4.create(config);

      client = ApacheHttpClient4.create(config);
    } else {
      DefaultApacheHttpClient4Config config = new DefaultApacheHttpClient4Config();
      // Only the branch without a proxy pins the protocol version to HTTP/1.1.
      config.getProperties().put(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
      client = ApacheHttpClient4.create(config);
    }
    // A 30000 ms connect timeout applies in both branches; no read timeout is set here.
    client.setConnectTimeout(30000);
    return client;
  }

  /**
   * Builds a fresh DefaultHttpClient on every call and keeps nothing.
   */
  public static synchronized HttpClient getApacheClientInstance() {
    HttpParams httpParams = new BasicHttpParams();
    if (UserSettings.getProxyHost() != null && UserSettings.getProxyPort() != null) {
      // These are JVM-wide system properties, so they also reach other HTTP connections in the
      // process. Nothing here clears them if the proxy settings later become null.
      System.setProperty("http.proxyHost", UserSettings.getProxyHost());
      System.setProperty("http.proxyPort", UserSettings.getProxyPort().toString());
      HttpHost proxy = new HttpHost(UserSettings.getProxyHost(), UserSettings.getProxyPort(), "http");
      httpParams.setParameter(org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY, proxy);
    }
    // The connect timeout here is 90000 ms, three times that of the Jersey client.
    HttpConnectionParams.setConnectionTimeout(httpParams, 90000);
    DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParams);
    if (UserSettings.getProxyHost() != null && UserSettings.getProxyPort() != null) {
      defaultHttpClient.getCredentialsProvider()
                       .setCredentials(new AuthScope("http://" + UserSettings.getProxyHost(), UserSettings.getProxyPort()),
                                       new UsernamePasswordCredentials(UserSettings.getProxyLogin(), UserSettings.getProxyPassword()));
    }
    return defaultHttpClient;
  }

  /**
   * Client filter which retries connection to client automatically.
   * 
   */
  private static class AppClientFilter extends ClientFilter {
    /**
     * A status above 200 sets the retry flag, so 201 and 204 count the same as 404 or 500.
     */
    private static final int MAX_OK_STATUS = 200;
    /**
     * Holds the last connection exception; it is cleared when a response with status 200 or lower
     * arrives.
     */
    private ClientHandlerException caught;
    private int maxNumberOfRetries;
    /**
     * Reset at the start of each retry call; it lives on the filter instance, so every request
     * through that filter shares it.
     */
    private int currentNumberOfRetries;

    public AppClientFilter() {
      super();
      maxNumberOfRetries = 2;
    }

    /**
     * Makes request with delay (1 sec) if exceptions takes place during the request.
     * 
     * @param clientRequest Client request to send
     * @return Client response
     */
    @Override
    public ClientResponse handle(ClientRequest clientRequest) throws ClientHandlerException {
      return retry(clientRequest);
    }

    /**
     * Tries to send request to the server.
     * 
     * @param cr Client request
     * @return Response of the server
     */
    private ClientResponse retry(ClientRequest cr) {
      ClientResponse response = null;
      boolean retry = false;
      currentNumberOfRetries = 0;
      do {
        currentNumberOfRetries++;
        try {
          response = getNext().handle(cr);
          if (response.getStatus() > MAX_OK_STATUS) {
            retry = true;
          } else {
            retry = false;
            this.caught = null;
          }
        } catch (ClientHandlerException caught) {
          this.caught = caught;
          caught.printStackTrace();
          if (outageWindowClosed()) {
            retry = false;
          } else {
            sleep();
          }
        }
      } while (retry);
      // The result is null when no attempt got a response from the server.
      return response;
    }

    private void sleep() {
      try {
        // Fixed one-second pause. An interruption is printed and swallowed, which leaves the
        // thread's interrupt flag cleared.
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    /**
     * True while currentNumberOfRetries is at most maxNumberOfRetries. With the default of 2,
     * attempts 1 and 2 give true and attempt 3 gives false.
     */
    private boolean outageWindowClosed() {
      if (currentNumberOfRetries > maxNumberOfRetries) {
        return false;
      } else {
        return true;
      }
    }
  }

}
