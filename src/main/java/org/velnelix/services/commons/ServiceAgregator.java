/*
 * Unwraps the service's JSON reply envelopes and starts request parameter maps. getData and
 * getDataString parse the reply text, throw a connection error when it does not parse to a value,
 * and return the "data" member as an object or a string. When "data" is absent they throw the
 * "error" member as a GUI error. getDefaultMap starts a parameter map that carries the current
 * user's token.
 */
package org.velnelix.services.commons;

import java.util.HashMap;
import java.util.Map;

import org.velnelix.exceptions.UserConnectionException;
import org.velnelix.exceptions.UserGuiException;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ServiceAgregator {
	public static Map<String, String> getDefaultMap() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", UserContext.getInstance().getToken());
		return paramsMap;
	}

	public static JSONObject getData(String json) {
		JSONObject topElement = (JSONObject) JSONValue.parse(json);
		if (topElement == null) {
			throw new UserConnectionException(I18NMessages.get("CONNECTION_ERROR"));
		}
		JSONObject dataObject = (JSONObject) topElement.get("data");
		
		// When both "data" and "error" are missing, null is returned rather than thrown.
		// getErrorMsg parses the whole text again on each of its two calls here.
		if (dataObject == null && getErrorMsg(json) != null) {
			throw new UserGuiException(getErrorMsg(json));
		}
		return dataObject;
	}
	
	public static String getDataString(String json) {
		JSONObject topElement = (JSONObject) JSONValue.parse(json);
		if (topElement == null) {
			throw new UserConnectionException(I18NMessages.get("CONNECTION_ERROR"));
		}
		String dataObject = (String) topElement.get("data");
		
		// Same rule as getData, but "data" is read as a plain string rather than an object.
		if (dataObject == null && getErrorMsg(json) != null) {
			throw new UserGuiException(getErrorMsg(json));
		}
		return dataObject;
	}

	public static String getErrorMsg(String json) {
		JSONObject topElement = (JSONObject) JSONValue.parse(json);
		return (String) topElement.get("error");
	}
}
