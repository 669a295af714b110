/*
 * Static wrappers for the download REST calls, sharing one converter and one request executor. The
 * first step sends a file id, optionally with a password, and gets back the delay, token, mode and
 * URL. The second step exchanges a download token plus the captcha fields for the final download
 * URL. The file size comes from the headers of a HEAD request. Error responses are turned into
 * exceptions by the converter.
 */
package org.velnelix.download.services;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import org.velnelix.download.services.converter.DownloadServiceConverter;
import org.velnelix.download.services.entities.FirstStepDownloadServiceResult;
import org.velnelix.services.commons.RestRequestExecutor;
import org.velnelix.services.commons.ServiceAgregator;
import org.velnelix.services.commons.ServiceLocator;

public class DownloadProxyService {
    private static DownloadServiceConverter converter = new DownloadServiceConverter();
    private static RestRequestExecutor restRequestExecutor = new RestRequestExecutor();

    /**
     * Starts from the default parameter map supplied by ServiceAgregator and adds only the file
     * id.
     */
    public static FirstStepDownloadServiceResult getFilePreDetails(String fileId) {
        Map<String, String> paramsMap = ServiceAgregator.getDefaultMap();
        paramsMap.put("file_id", fileId);

        String result = restRequestExecutor.executeGetRequest(ServiceLocator.getFileDownloadUrl(), paramsMap);
        return converter.getFirstDownloadResult(result);
    }

    /**
     * Uses a fresh map instead of the default map, so only these three parameters are sent. A
     * rejected captcha comes back from the converter as InvalidCaptchaException.
     */
    public static String getFileDetail(String download_token, String recaptcha_challenge_field,
                                       String recaptcha_response_field) {

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("download_token", download_token);
        paramsMap.put("recaptcha_challenge_field", recaptcha_challenge_field);
        paramsMap.put("recaptcha_response_field", recaptcha_response_field);
        String result = restRequestExecutor.executeGetRequest(ServiceLocator.getFileDownloadUrl(), paramsMap);

        return converter.getLastDownloadResult(result);
    }

    public static long getFileSize(String downloadUrl) {
        MultivaluedMap<String, String> result = restRequestExecutor.getHeadRequestHeaders(downloadUrl);
        // Reads the first Content-Length value. A missing header makes get return null and throws
        // NullPointerException; a non-numeric value throws NumberFormatException.
        return Long.valueOf(result.get("Content-Length").get(0));
    }

    /**
     * The same request as the one-argument overload, with the file_password parameter added.
     */
    public static FirstStepDownloadServiceResult getFilePreDetails(String fileId, String password) {
        Map<String, String> paramsMap = ServiceAgregator.getDefaultMap();
        paramsMap.put("file_id", fileId);
        paramsMap.put("file_password", password);

        String result = restRequestExecutor.executeGetRequest(ServiceLocator.getFileDownloadUrl(), paramsMap);
        return converter.getFirstDownloadResult(result);
    }
}
