/*
 * Fetches an ad for a numeric zone from the ad URL and returns its link and ttl in an
 * AdResponseEntity. Two shortcut methods request the fixed zones 36 and 37.
 */
package org.velnelix.services.commons;

import java.util.Map;

import org.velnelix.entities.AdResponseEntity;
import org.json.simple.JSONObject;

/**
 * Requests ad details from the ad proxy.
 */
public class AdProxyService {
  /**
   * A single executor, created when the class loads and shared by all calls.
   */
  static RestRequestExecutor requestExecutor;
  static {
    requestExecutor = new RestRequestExecutor();
  }

  public static AdResponseEntity getAdDetails(int zone) {
    AdResponseEntity adResponseEntity = new AdResponseEntity();

    Map<String, String> reqMap = ServiceAgregator.getDefaultMap();
    reqMap.put("zone", String.valueOf(zone));

    String result = requestExecutor.executeGetRequest(ServiceLocator.getAdUrl(), reqMap);
    JSONObject data = ServiceAgregator.getData(result);
    // Without a "link" key, an empty entity comes back with the delay and URL unset. The Long cast
    // relies on json-simple parsing whole numbers as Long.
    if (data.get("link") != null) {
      adResponseEntity.setDelay((Long) data.get("ttl"));
      adResponseEntity.setAdUrl(data.get("link").toString());
    }
    return adResponseEntity;
  }

  public static AdResponseEntity getMainContent() {
    return getAdDetails(36);
  }

  public static AdResponseEntity getSmallContent() {
    return getAdDetails(37);
  }

}
