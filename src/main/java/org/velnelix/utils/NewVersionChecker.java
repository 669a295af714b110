/*
 * Asks the update service for a download link, sending the app key and current version as GET
 * parameters and reading download_link from the parsed response data.
 */
package org.velnelix.utils;

import java.util.HashMap;

import org.velnelix.services.commons.RestRequestExecutor;
import org.velnelix.services.commons.ServiceAgregator;
import org.velnelix.services.commons.ServiceLocator;
import org.json.simple.JSONObject;

/**
 * Utility for checking newest version of application
 * 
 */
public class NewVersionChecker {
	public static String getNewVersionUrl() {
		RestRequestExecutor restRequestExecutor = new RestRequestExecutor();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appkey", "dfmanager2");
		params.put("version", DfConstants.appVersion);

		String result = restRequestExecutor.executeGetRequest(ServiceLocator.getUpdateCheckUrl(), params);
		JSONObject data = ServiceAgregator.getData(result);
		// A non-string download_link value would throw ClassCastException at this cast.
		return (String) data.get("download_link");		
	}
}
