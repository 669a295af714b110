package org.velnelix.services.commons;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.velnelix.exceptions.UserConnectionException;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.logger.AppLogger;
import org.velnelix.services.commons.executorutils.GetExecutor;
import org.velnelix.services.commons.executorutils.HttpExecutor;
import org.velnelix.services.commons.executorutils.PostExecutor;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usermessages.UserMsg;

/**
 * Abstraction for executing rest requests. All the actions should be handled by this class.
 * 
 */
public class RestRequestExecutor {
  /**
   * Set on first use by getLogger.
   */
  private AppLogger logger;
  private HttpExecutor getHttpMethod = new GetExecutor();
  private HttpExecutor postHttpMethod = new PostExecutor();

  // [TODO] remove following method
  private void printMap(Map<String, String> map) {
    AppLogger.getInstance().info("Map parameters: ");
    // only the keys are written, values may hold tokens or passwords
    for (String key : map.keySet()) {
      System.out.println(key);
      AppLogger.getInstance().info(key);
    }
  }

  /**
   * Copies every entry into a MultivaluedMap, one value per key, after logging the keys.
   */
  public MultivaluedMap getQueryParams(Map<String, String> requestParamsMap) {
    printMap(requestParamsMap);
    MultivaluedMap queryParams = new MultivaluedMapImpl();
    for (Map.Entry<String, String> entry : requestParamsMap.entrySet()) {
      queryParams.add(entry.getKey(), entry.getValue());
    }

    return queryParams;
  }

  /**
   * Shared path for GET and POST. Parameters always go into the URL query string, whichever
   * executor is used.
   */
  private String executeRequest(HttpExecutor method, String url, Map<String, String> requestParamsMap) {
    // [TODO] (high) investigate how we can get around the proxy's caching
    AppLogger.getInstance().info("Executing url: " + url);
    // Adds a random "keyN" entry, with N from 0 to 9999 (e.g. 0.12345 gives "key1234"), valued
    // with the current millis, so each URL differs and caches cannot answer it. The caller's map
    // is changed: a reused map gains one entry per call.
    requestParamsMap.put("key" + (int) (Math.random() * 10000), "val" + new Date().getTime());
    WebResource webResource = getClient().resource(url).queryParams(getQueryParams(requestParamsMap));
    // [TODO] (isolate this part of code add profiling)
    String resultOfRequest = null;
    try {
      WebResource.Builder requestBuilder = webResource.getRequestBuilder();
      // [TODO] (low) get rid a hardcoded request body type
      requestBuilder = requestBuilder.header("Cache-Control", "no-cache");
      requestBuilder.type("application/x-www-form-urlencoded");
      ClientResponse clientResponse = method.execute(requestBuilder);
      // Reads the whole body as a String before the response is closed.
      resultOfRequest = clientResponse.getEntity(String.class);
      // the response body may hold the session token, so only its length is logged
      AppLogger.getInstance().info("Response from server received, length: " + (resultOfRequest == null ? 0 : resultOfRequest.length()));
      clientResponse.close();
    } catch (ClientHandlerException e) {
      getLogger().error("Error while requesting user credentials", e);
      throw new UserConnectionException(I18NMessages.get("CONNECTION_ERROR"));
    } catch (UserConnectionException e) {
      getLogger().error("Error while requesting user credentials", e);
      throw new UserConnectionException(I18NMessages.get("CONNECTION_ERROR"));
    } catch (UniformInterfaceException e) {
      getLogger().error("Error while requesting user credentials", e);
      showMsg(I18NMessages.get("CONNECTION_ERROR"));
      throw new UserConnectionException(I18NMessages.get("ERROR_DURING_AUTH"));
    }
    return resultOfRequest;
  }

  /**
   * Sends the parameters as a form body, not as a query string, with the same cache-busting entry
   * added to the caller's map.
   */
  public String executePostRequestWorkInProgress(String url, Map<String, String> requestParamsMap) {
    // [TODO] (high) investigate how we can get around the proxy's caching
    AppLogger.getInstance().info("Executing url during post request: " + url);
    printMap(requestParamsMap);
    WebResource webResource = getClient().resource(url);

    StringBuilder sb = new StringBuilder();
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

    requestParamsMap.put("key" + (int) (Math.random() * 10000), "val" + new Date().getTime());
    // for post
    Form queryParams = new Form();
    // for post
    for (Map.Entry<String, String> entry : requestParamsMap.entrySet()) {
      sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());

      queryParams.add(entry.getKey(), entry.getValue());
      nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
    }
    UrlEncodedFormEntity urlEncodedFormEntity = null;
    try {
      urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // [TODO] (isolate this part of code add profiling)
    String resultOfPostRequest = null;
    try {
      WebResource.Builder requestBuilder = webResource.getRequestBuilder();
      requestBuilder = requestBuilder.header("Cache-Control", "no-cache");
      requestBuilder = requestBuilder.type("application/x-www-form-urlencoded");
      // Requesting String from post makes Jersey throw UniformInterfaceException for statuses of
      // 300 and above.
      resultOfPostRequest = requestBuilder.post(String.class, queryParams);

    } catch (ClientHandlerException e) {
      getLogger().error("Error while requesting user credentials", e);
      showMsg(I18NMessages.get("CONNECTION_ERROR"));
      throw new UserConnectionException(I18NMessages.get("CONNECTION_ERROR"));
    } catch (UniformInterfaceException e) {
      getLogger().error("Error while requesting user credentials", e);
      showMsg(I18NMessages.get("CONNECTION_ERROR"));
      throw new UserConnectionException(I18NMessages.get("ERROR_DURING_AUTH"));
    }
    return resultOfPostRequest;
  }

  /**
   * The cache-busting entry goes into the copied form only, so the caller's map stays unchanged.
   */
  public String executePostRequestOld(String url, Map<String, String> requestParamsMap) {
    // [TODO] (high) investigate how we can get around the proxy's caching
    AppLogger.getInstance().info("Executing url during post request: " + url);
    printMap(requestParamsMap);
    WebResource webResource = getClient().resource(url);

    // for post
    MultivaluedMap queryParams = new MultivaluedMapImpl();
    // for post
    for (Map.Entry<String, String> entry : requestParamsMap.entrySet()) {
      queryParams.add(entry.getKey(), entry.getValue());
    }

    queryParams.add("key" + (int) (Math.random() * 10000), "val" + new Date().getTime());
    // [TODO] (isolate this part of code add profiling)
    String resultOfPostRequest = null;
    try {
      WebResource.Builder requestBuilder = webResource.getRequestBuilder();
      requestBuilder = requestBuilder.header("Cache-Control", "no-cache");
      requestBuilder = requestBuilder.type("application/x-www-form-urlencoded").header("charset", "UTF-8");
      resultOfPostRequest = requestBuilder.post(String.class, queryParams);

    } catch (ClientHandlerException e) {
      getLogger().error("Error while requesting user credentials", e);
      showMsg(I18NMessages.get("CONNECTION_ERROR"));
      throw new UserConnectionException(I18NMessages.get("CONNECTION_ERROR"));
    } catch (UniformInterfaceException e) {
      getLogger().error("Error while requesting user credentials", e);
      showMsg(I18NMessages.get("CONNECTION_ERROR"));
      throw new UserConnectionException(I18NMessages.get("ERROR_DURING_AUTH"));
    }
    return resultOfPostRequest;
  }

  /**
   * Goes through executeRequest, so the parameters go in the query string, not a form body.
   */
  public String executePostRequest(String url, Map<String, String> requestParamsMap) {
    return executeRequest(postHttpMethod, url, requestParamsMap);
  }

  /**
   * Executes get request to the url
   * 
   * @param url of request
   * @param requestParamsMap mapping of parameters to query params
   */
  public String executeGetRequest(String url, Map<String, String> requestParamsMap) {
    return executeRequest(getHttpMethod, url, requestParamsMap);
  }

  private void showMsg(String msg) {
    if (UserContext.getInstance().getUserPreferences() != null && UserContext.getInstance().getUserPreferences().getToken() != null)
      UserMsg.showInternalError(msg);// if UserPreferences is null we have not logged in, so dont show message
  }

  private AppLogger getLogger() {
    if (logger == null) {
      logger = AppLogger.getInstance();
    }
    return logger;
  }

  /**
   * AppClient builds a new client here on every request. An IllegalArgumentException while
   * building it, for example from a malformed proxy URI, becomes UserConnectionException with a
   * fixed, untranslated message.
   */
  private Client getClient() {
    Client clientInstance = null;
    try {
      clientInstance = AppClient.getClientInstance();
      // redirects are followed, e.g. when downloading files
      clientInstance.setFollowRedirects(true);
    } catch (IllegalArgumentException e) {
      throw new UserConnectionException("Can't connect to server");
    }
    return clientInstance;
  }

  /**
   * Sends a HEAD request to the url and returns the response headers.
   */
  public MultivaluedMap<String, String> getHeadRequestHeaders(String downloadUrl) {
    // No cache-busting key is added here. head() returns a ClientResponse, so error statuses do
    // not throw, and the headers are returned whatever the status.
    WebResource webResource = getClient().resource(downloadUrl);
    ClientResponse headResponse;
    try {
      WebResource.Builder requestBuilder = webResource.getRequestBuilder();
      requestBuilder = requestBuilder.header("Cache-Control", "no-cache");
      // [TODO] (low) get rid a hardcoded request body type
      headResponse = requestBuilder.type("application/x-www-form-urlencoded").head();
    } catch (ClientHandlerException e) {
      getLogger().error("Error while requesting user credentials", e);
      throw new UserConnectionException(I18NMessages.get("CONNECTION_ERROR"));
    } catch (UniformInterfaceException e) {
      getLogger().error("Error while requesting user credentials", e);
      throw new UserConnectionException(I18NMessages.get("ERROR_DURING_AUTH"));
    }
    MultivaluedMap<String, String> headers = headResponse.getHeaders();
    // the headers stay readable once the connection is released
    headResponse.close();
    return headers;

  }

}
