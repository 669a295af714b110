/*
 * Wraps the folder operations of the remote service. Each method fills a parameter map, sends a
 * GET request through a shared executor to a URL from ServiceLocator, and hands the response text
 * to a converter. One lazily created instance is shared through getInstance. The overloads that
 * take no token use the current token from UserContext.
 */
package org.velnelix.filemanager.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.converter.FolderResponseConverter;
import org.velnelix.services.commons.RestRequestExecutor;
import org.velnelix.services.commons.ServiceAgregator;
import org.velnelix.services.commons.ServiceLocator;
import org.velnelix.usercontext.UserContext;

public class FolderProxyService {
    private RestRequestExecutor requestExecutor = new RestRequestExecutor();
    private FolderResponseConverter converter = new FolderResponseConverter();

    private static FolderProxyService instance;

    /**
     * Synchronized, so concurrent first calls still produce a single shared instance.
     */
    public static synchronized FolderProxyService getInstance() {
        if (instance == null) {
            instance = new FolderProxyService();
        }
        return instance;
    }

    public List<FolderEntity> getUserFoldersList(String token) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("token", token);
        String result = requestExecutor.executeGetRequest(ServiceLocator.getFolderListingUrl(),
                paramsMap);
        return converter.getFoldersList(result);
    }

    public List<FolderEntity> getUserFoldersList() {
        return getUserFoldersList(UserContext.getInstance().getToken());
    }

    /**
     * Sends the folder id and its new name, and returns the boolean the converter derives from the
     * response and the given entity.
     */
    public boolean updateUserFolder(String token, FolderEntity folderEntity) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("token", token);
        paramsMap.put("folder_id", folderEntity.getId());
        paramsMap.put("name", folderEntity.getName());
        String result = requestExecutor.executeGetRequest(ServiceLocator.getFolderRenameUrl(),
                paramsMap);
        return converter.getRenamedFolderEntity(result, folderEntity);
    }

    public boolean deleteFolder(String token, FolderEntity selectedFolder, Integer filesAction) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("token", token);
        paramsMap.put("folder_id", selectedFolder.getId());
        // The file handling choice is sent as its decimal string, so filesAction must not be null.
        paramsMap.put("files_action", filesAction.toString());
        String result = requestExecutor.executeGetRequest(ServiceLocator.getFolderDeleteUrl(),
                paramsMap);
        return converter.getResultOfDelete(result);
    }

    public void createFolder(String folderName) {
        createFolder(folderName, UserContext.getInstance().getToken());
    }

    public void createFolder(String folderName, String token) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("token", token);
        paramsMap.put("name", folderName);
        // The response is discarded, so the caller gets no indication of whether the folder was
        // created.
        requestExecutor.executeGetRequest(ServiceLocator.getFolderCreateUrl(), paramsMap);
    }

    public int getFilesInFolder(String selectedFolderId) {
        // Starts from the default map supplied by ServiceAgregator instead of building a
        // token-only map, then adds the folder id.
        Map<String, String> paramsMap = ServiceAgregator.getDefaultMap();
        paramsMap.put("folder_id", selectedFolderId);
        String response = requestExecutor.executeGetRequest(ServiceLocator.getFolderInfoUrl(),
                paramsMap);
        return converter.getFilesInFolder(response);
    }

}
