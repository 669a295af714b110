/*
 * Parses the server's login response and copies its token, mode and optional user name into a
 * UserPreferences object that the caller supplies. The JSON is parsed first. checkErrors then
 * turns a known "error" code into its own exception. Next the status must be "OK", compared
 * case-insensitively, and "data" must be present. Any other failure becomes a UserGuiException
 * carrying the ERROR_DURING_AUTH message.
 */
package org.velnelix.restfull;

import org.velnelix.entities.UserPreferences;
import org.velnelix.exceptions.InvalidCaptchaException;
import org.velnelix.exceptions.RequiredCaptchaException;
import org.velnelix.exceptions.UserAuthValidationException;
import org.velnelix.exceptions.UserGuiException;
import org.velnelix.i18n.I18NMessages;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Class responsible for parsing json in a pojo
 */
public class JsonResolver {
  /**
   * Created once per resolver and reused by every populateUserPreferences call on it.
   */
  private JSONParser parser;

  public JsonResolver() {
    parser = new JSONParser();
  }

  /**
   * The json must hold an object at top level, because the cast to JSONObject assumes it.
   */
  public void populateUserPreferences(String json, UserPreferences userPreferences) {
    JSONObject resultOfGettingCredentials = null;
    try {
      resultOfGettingCredentials = (JSONObject) parser.parse(json);
    } catch (ParseException e) {
      // Malformed JSON gives the same generic auth error as a bad status.
      throw new UserGuiException(I18NMessages.get("ERROR_DURING_AUTH"));
    }

    // Error codes are checked before status, so a recognised error wins even when status is
    // present. An unrecognised error string falls through to the status check.
    checkErrors(resultOfGettingCredentials);
    if (resultOfGettingCredentials.get("status") == null) {
      throw new UserGuiException(I18NMessages.get("ERROR_DURING_AUTH"));
    }
    // For example {"status":"ok","data":{...}} passes, while {"status":"FAIL"} or a missing "data"
    // throws.
    if (!"OK".equalsIgnoreCase(resultOfGettingCredentials.get("status").toString())
        || resultOfGettingCredentials.get("data") == null) {
      throw new UserGuiException(I18NMessages.get("ERROR_DURING_AUTH"));
    }
    JSONObject userData = (JSONObject) resultOfGettingCredentials.get("data");
    try {
      // The token and mode keys are required: a missing key makes get return null, and toString
      // then throws NullPointerException, which is turned into the auth error. If only mode is
      // missing, the token has already been stored.
      userPreferences.setToken(userData.get("token").toString());
      userPreferences.setMode(userData.get("mode").toString());
    } catch (NullPointerException e) {
      e.printStackTrace();
      throw new UserGuiException(I18NMessages.get("ERROR_DURING_AUTH"));
    }
    // The user name is optional; when it is absent, the previously stored name is kept.
    if (userData.get("username") != null) {
      userPreferences.setUserName(userData.get("username").toString());
    }
    if (userData.get("mode") != null) {
      userPreferences.setMode(userData.get("mode").toString());
    }
  }

  /**
   * Returns quietly when there is no "error" key, and also when the error matches none of the
   * known codes.
   */
  private void checkErrors(JSONObject resultOfGettingCredentials) {
    if (resultOfGettingCredentials.get("error") == null)
      return;
    String error = resultOfGettingCredentials.get("error").toString();
    checkInvalidLoginError(error);
    checkCaptchaError(error);
  }

  private void checkInvalidLoginError(String error) {
    if ("InvalidLogIn".equals(error))
      throw new UserAuthValidationException(I18NMessages.get("ERROR_INVALID_LOGIN"));
  }

  private void checkCaptchaError(String error) {
    if ("CaptchaRequired".equals(error)) {
      throw new RequiredCaptchaException();
    }
    if ("CaptchaInvalid".equals(error))
      throw new InvalidCaptchaException();
  }

}
