/*
 * Logs a user in and returns the preferences from the reply. Both public overloads build a
 * parameter map, with or without the captcha fields. The map is validated, posted through
 * RestRequestExecutor to ServiceLocator.getUserLoginUrl(), and the reply text goes to
 * UserPreferencesConverter. The converter fills a new UserPreferences or throws. Validation runs
 * before the request, so an empty login, password or captcha answer fails without a network call.
 */
package org.velnelix.services.userpreferences;

import java.util.HashMap;
import java.util.Map;

import org.velnelix.entities.UserPreferences;
import org.velnelix.exceptions.UserGuiValidationException;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.services.commons.RestRequestExecutor;
import org.velnelix.services.commons.ServiceLocator;

public class UserProxyService {

    private final RestRequestExecutor restRequestExecutor = new RestRequestExecutor();
    private final UserPreferencesConverter userPreferencesConverter = new UserPreferencesConverter();

    public UserPreferences getUserPreferences(String login, String password) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("login", login);
        paramsMap.put("password", password);
        return getUserPreferences(paramsMap );
    }
    /**
     * Adds the captcha challenge and the typed answer. Validation rejects an empty answer, but the
     * challenge itself is not checked.
     */
    public UserPreferences getUserPreferences(String login, String password, String challenge, String captchaText) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("login", login);
        paramsMap.put("password", password);
        paramsMap.put("recaptcha_challenge_field", challenge);
        paramsMap.put("recaptcha_response_field", captchaText);
        return getUserPreferencesForCaptcha(paramsMap);
    }
    
    /**
     * Same steps as the plain variant; only the contents of the map differ.
     */
    private UserPreferences getUserPreferencesForCaptcha(Map<String, String> paramsMap) {
        validateParamsMap( paramsMap);
        String restResult = restRequestExecutor.executePostRequestWorkInProgress(ServiceLocator.getUserLoginUrl(), paramsMap);
        UserPreferences userPreferences = new UserPreferences();
        userPreferencesConverter.populateUserPreferences(restResult, userPreferences);
        return userPreferences;
    }

    private UserPreferences getUserPreferences(Map<String, String> paramsMap) {
        validateParamsMap(paramsMap);
        String restResult = restRequestExecutor.executePostRequestWorkInProgress(ServiceLocator.getUserLoginUrl(), paramsMap);
        UserPreferences userPreferences = new UserPreferences();
        userPreferencesConverter.populateUserPreferences(restResult, userPreferences);
        return userPreferences;
    }


    private void validateParamsMap(Map<String, String> paramsMap) {
        // Login is checked before password, so when both are empty only the login warning is
        // raised.
        validateNotEmpty(paramsMap.get("login"), paramsMap.get("password"));
        
        // Applies only to maps built with captcha fields, because the key must be present. A null
        // or "" answer fails, but " " passes since it is not trimmed, unlike login and password.
        if (paramsMap.containsKey("recaptcha_response_field") &&
                ((paramsMap.get("recaptcha_response_field") == null) || paramsMap.get("recaptcha_response_field").isEmpty())) {
            throw new UserGuiValidationException(I18NMessages.get("NEED_TO_ENTER_CAPTCHA"));
            
        }
    }

    private void validateNotEmpty(String login, String password) {
        // Trimmed, so a login of "   " counts as empty.
        if ((login == null) || login.trim().isEmpty()) {
            throw new UserGuiValidationException(I18NMessages.get("WARNING_LOGIN_EMPTY"));
        }
        if ((password == null) || password.trim().isEmpty()) {
            throw new UserGuiValidationException(I18NMessages.get("WARNING_PASSWORD_EMPTY"));
        }

    }

   
}
