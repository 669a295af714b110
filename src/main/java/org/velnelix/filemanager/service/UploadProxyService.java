/*
 * Static helpers for uploads, sharing one request executor and one response converter.
 * getUploadDetails sends a GET request with the default parameter map and converts the reply into
 * upload request details. getMultiPartEntity assembles the multipart body that carries the file
 * together with its form fields.
 */
package org.velnelix.filemanager.service;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.velnelix.filemanager.converter.UploadResponseConverter;
import org.velnelix.filemanager.converter.entities.UploadRequestEntity;
import org.velnelix.filemanager.service.util.FileBodyCounter;
import org.velnelix.logger.AppLogger;
import org.velnelix.services.commons.RestRequestExecutor;
import org.velnelix.services.commons.ServiceAgregator;
import org.velnelix.services.commons.ServiceLocator;
import org.velnelix.usercontext.UserContext;

public class UploadProxyService {
    private static RestRequestExecutor requestExecutor = new RestRequestExecutor();
    private static UploadResponseConverter converter = new UploadResponseConverter();

    public static UploadRequestEntity getUploadDetails() {
        Map<String, String> paramsMap = ServiceAgregator.getDefaultMap();
        String result = requestExecutor.executeGetRequest(ServiceLocator.getUploadRegularUrl(),
                paramsMap);
        return converter.getUploadRequest(result);
    }

    private static HttpEntity getMultiPartEntity(FileBodyCounter fileBodyCounter, String folderName) {
        MultipartEntity mpEntity = new MultipartEntity();

        // The counting file body is added directly under the part name "files".
        mpEntity.addPart("files", fileBodyCounter);

        // The StringBody constructor declares UnsupportedEncodingException. If it is thrown, the
        // error is logged and the entity is returned with only the parts added before the failure.
        try {
            mpEntity.addPart("Filename", new StringBody(fileBodyCounter.getFilename()));
            mpEntity.addPart("agree", new StringBody("1"));
            mpEntity.addPart("autologin", new StringBody(UserContext.getInstance().getToken()));
            // The destination folder name travels in the "fm" field.
            mpEntity.addPart("fm", new StringBody(folderName));
            mpEntity.addPart("go", new StringBody("1"));
        } catch (UnsupportedEncodingException e) {
            logError(e);
        }
        return mpEntity;
    }

    private static void logError(Exception e) {
        AppLogger.getInstance().error("Incorrect uri while file uploading", e);
    }
}
