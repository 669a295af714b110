/*
 * Sends file operations to the server as GET requests through RestRequestExecutor, using URLs from
 * ServiceLocator. The operations are listing, paging, search, rename, delete, password, move and
 * link lookup. Both list methods and getFileUrl start from a fresh HashMap holding the token from
 * UserContext. The other methods start from ServiceAgregator.getDefaultMap(). Responses from the
 * list and search methods are turned into FileEntity lists by FileResponseConverter. The other
 * methods do not return the response body, and transport failures reach the caller as
 * UserConnectionException thrown by the executor.
 */
package org.velnelix.services.commons;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velnelix.entities.FileEntity;
import org.velnelix.usercontext.UserContext;

public class FileProxyService {
  private RestRequestExecutor requestExecutor;
  private FileResponseConverter converter;
  /**
   * Created on the first getInstance call and reused after that. The constructor is public, so
   * callers can still create separate instances.
   */
  private static FileProxyService INSTANCE;

  public FileProxyService() {
    requestExecutor = new RestRequestExecutor();
    converter = new FileResponseConverter();
  }

  public static FileProxyService getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new FileProxyService();
    }
    return INSTANCE;
  }

  /**
   * Reads the token from UserContext at call time, so a user must be logged in. Sends no page
   * parameter.
   */
  public List<FileEntity> getFilesList(String folder_id) {
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("token", UserContext.getInstance().getToken());
    paramsMap.put("folder_id", folder_id);

    String result = requestExecutor.executeGetRequest(ServiceLocator.getFilesListUrl(), paramsMap);
    return converter.getFilesList(result);
  }

  public List<FileEntity> getFilesList(String folder_id, int page) {
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("token", UserContext.getInstance().getToken());
    paramsMap.put("folder_id", folder_id);
    // The page number is sent as decimal text, for example 3 becomes "3".
    paramsMap.put("page", page + "");

    String result = requestExecutor.executeGetRequest(ServiceLocator.getFilesListUrl(), paramsMap);
    return converter.getFilesList(result);
  }

  public String getFileUrl(String fileId) {
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("token", UserContext.getInstance().getToken());
    paramsMap.put("file_id", fileId);
    requestExecutor.executeGetRequest(ServiceLocator.getFileLinkUrl(), paramsMap);
    return null;
  }

  /**
   * The server's reply is discarded, so success is assumed unless the executor throws.
   */
  public void renameFile(String id, String newFileName) {
    Map<String, String> paramsMap = ServiceAgregator.getDefaultMap();
    paramsMap.put("file_id", id);
    paramsMap.put("name", newFileName);

    requestExecutor.executeGetRequest(ServiceLocator.getFilesRenameUrl(), paramsMap);
  }

  public void deleteFile(String fileId) {
    Map<String, String> paramsMap = ServiceAgregator.getDefaultMap();
    paramsMap.put("file_id", fileId);

    requestExecutor.executeGetRequest(ServiceLocator.getFilesDeleteUrl(), paramsMap);
  }

  public void setFilePassword(String id, String password) {
    Map<String, String> paramsMap = ServiceAgregator.getDefaultMap();
    paramsMap.put("file_id", id);
    paramsMap.put("password", password);

    requestExecutor.executeGetRequest(ServiceLocator.getFilesEditUrl(), paramsMap);
  }

  public void moveFile(String fileId, String destinationFolderId) {
    Map<String, String> paramsMap = ServiceAgregator.getDefaultMap();
    paramsMap.put("file_id", fileId);
    paramsMap.put("destination_folder_id", destinationFolderId);

    requestExecutor.executeGetRequest(ServiceLocator.getFilesMoveUrl(), paramsMap);
  }

  public List<FileEntity> searchFiles(String folderId, String searchText, int page) {
    Map<String, String> paramsMap = ServiceAgregator.getDefaultMap();
    paramsMap.put("folder_id", folderId);
    paramsMap.put("page", page + "");

    // A pattern is added only for text that is non-null, not "_allfiles" and not blank. So
    // "_allfiles", "" or "   " send the request without a "pattern" key.
    if (searchText != null && !searchText.equals("_allfiles") && searchText.trim().isEmpty() == false)
      paramsMap.put("pattern", searchText);

    String result = requestExecutor.executeGetRequest(ServiceLocator.getFileSearchUrl(), paramsMap);
    return converter.getFilesList(result);
  }

}
