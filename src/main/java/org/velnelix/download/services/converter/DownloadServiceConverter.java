/*
 * Turns raw service responses into results. ServiceAgregator.getData extracts the JSON data
 * object, and errors reported by it arrive as UserGuiException. Known service error codes are
 * mapped to localized messages or to InvalidCaptchaException; other messages are rethrown as they
 * are.
 */
package org.velnelix.download.services.converter;

import org.velnelix.download.services.entities.FirstStepDownloadServiceResult;
import org.velnelix.exceptions.InvalidCaptchaException;
import org.velnelix.exceptions.UserGuiException;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.services.commons.ServiceAgregator;
import org.json.simple.JSONObject;

public class DownloadServiceConverter {
    public FirstStepDownloadServiceResult getFirstDownloadResult(String serviceResponse) {
        try {
            JSONObject dataObj = ServiceAgregator.getData(serviceResponse);

            FirstStepDownloadServiceResult entity = new FirstStepDownloadServiceResult();
            // A missing delay becomes 0. A present value must be a Long, which json-simple
            // produces for integer numbers; any other type throws ClassCastException.
            entity.setDelay(dataObj.get("delay") == null ? 0 : (Long) dataObj.get("delay"));
            entity.setDownloadToken((String) dataObj.get("download_token"));
            entity.setMode((String) dataObj.get("mode"));
            entity.setDownloadUrl((String) dataObj.get("download_url"));

            return entity;
        } catch (UserGuiException e) {
            String errorMsg = e.getMessage();
            if ("IpTemporaryBanned".equals(errorMsg)) {
                throw new UserGuiException(I18NMessages.get("IP_TEMPORARY_BANNED"));
            } else if (errorMsg == null) {
                throw new UserGuiException(I18NMessages.get("ERROR_DURING_DOWNLOADING"));
            } else {
                throw new UserGuiException(errorMsg);
            }
        }
    }

    public String getLastDownloadResult(String result) {
        try {
            JSONObject dataObj = ServiceAgregator.getData(result);

            // Returns null when the response has no download_url.
            return (String) dataObj.get("download_url");
        } catch (UserGuiException e) {
            String error = e.getMessage();
            // Both captcha codes map to the same exception, so the caller can ask for the captcha
            // again.
            if ("CaptchaRequired".equals(error) || "CaptchaInvalid".equals(error)) {
                throw new InvalidCaptchaException();
            } else {
                throw new UserGuiException(error);
            }
        }
    }
}
