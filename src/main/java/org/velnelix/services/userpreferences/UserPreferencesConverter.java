/*
 * Turns the login service's JSON reply into filled-in UserPreferences, or throws.
 * populateUserPreferences parses the text first; a parse failure becomes a connection error.
 * checkErrors then maps the known "error" codes to the login and captcha exceptions. After that
 * the reply needs a status of "OK", in any letter case, and a "data" object. Token and mode are
 * copied from "data" and both must be present; username is copied only when present. Unknown error
 * codes fall through to the status check and end as the generic auth error.
 */
package org.velnelix.services.userpreferences;

import org.velnelix.entities.UserPreferences;
import org.velnelix.exceptions.InvalidCaptchaException;
import org.velnelix.exceptions.RequiredCaptchaException;
import org.velnelix.exceptions.UserAuthValidationException;
import org.velnelix.exceptions.UserConnectionException;
import org.velnelix.exceptions.UserGuiException;
import org.velnelix.i18n.I18NMessages;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class UserPreferencesConverter {

    private JSONParser parser = new JSONParser();

    public void populateUserPreferences(String json, UserPreferences userPreferences) {

        JSONObject resultOfGettingCredentials = null;
        try {
        	resultOfGettingCredentials = (JSONObject) parser.parse(json);
		} catch (ParseException e) {
			throw new UserConnectionException(I18NMessages.get("ERROR_DURING_AUTH"));
		}
        // Runs before the status check, so a reply with "error":"InvalidLogIn" raises the specific
        // login exception rather than the generic one.
        checkErrors(resultOfGettingCredentials);
        if (resultOfGettingCredentials.get("status") == null){
        	throw new UserGuiException(I18NMessages.get("ERROR_DURING_AUTH"));
        }
        if (!"OK".equalsIgnoreCase(resultOfGettingCredentials.get("status").toString()) ||
                (resultOfGettingCredentials.get("data") == null)) {
        	throw new UserGuiException(I18NMessages.get("ERROR_DURING_AUTH"));
        }
        JSONObject userData = (JSONObject) resultOfGettingCredentials.get("data");
        // If token or mode is missing, toString throws NullPointerException; the catch turns that
        // into the generic auth error.
        try {
	        userPreferences.setToken(userData.get("token").toString());
	        userPreferences.setMode(userData.get("mode").toString());
        } catch (NullPointerException e){
        	e.printStackTrace();
        	throw new UserGuiException(I18NMessages.get("ERROR_DURING_AUTH"));
        }
        if (userData.get("username") != null) {
            userPreferences.setUserName(userData.get("username").toString());            
        }
        if (userData.get("mode") != null) {
            userPreferences.setMode(userData.get("mode").toString());            
        }
    }

	private void checkErrors(JSONObject resultOfGettingCredentials) {
		// An absent "error" member means no error check applies; the status check decides the
		// result.
		if (resultOfGettingCredentials.get("error") == null ) return;
		String error = resultOfGettingCredentials.get("error").toString();
		checkInvalidLoginError(error);
		// Each code matches at most one check, so the order of these two calls does not change
		// which exception is thrown.
		checkCaptchaError(error);
	}

	private void checkInvalidLoginError(String error) {
		if ("InvalidLogIn".equals(error)){
			throw new UserAuthValidationException(I18NMessages.get("ERROR_INVALID_LOGIN"));			
		}
	}
	
	private void checkCaptchaError(String error) {
		if ("CaptchaRequired".equals(error)){
			throw new RequiredCaptchaException();
		}else
		if ("CaptchaInvalid".equals(error)){
			throw new InvalidCaptchaException();					
		}
	}

}
