/*
 * Converts the JSON text of a file-list response into FileEntity objects. "data" is read as an
 * object whose values each describe one file. An empty "data" array or a missing "data" gives an
 * empty list. For each file, the id, name, password, size, download count and two timestamps are
 * copied.
 */
package org.velnelix.services.commons;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.velnelix.entities.FileEntity;
import org.velnelix.logger.AppLogger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class FileResponseConverter {

  public List<FileEntity> getFilesList(String json) {
    List<FileEntity> filesList = new ArrayList<FileEntity>();
    // The text must parse to a JSON object; JSONValue.parse gives null for input it cannot parse.
    JSONObject topElement = (JSONObject) JSONValue.parse(json);
    // When there are no files, the server sends an empty array instead of an object, as the sample
    // response shows.
    if (topElement.get("data") instanceof JSONArray) {
      JSONArray dataArray = (JSONArray) topElement.get("data");
      if (dataArray.isEmpty())
        return filesList;
      // {"status":"ok","data":[],"error":null}

    }

    JSONObject jsonObject = (JSONObject) topElement.get("data");
    if (jsonObject == null)
      return filesList; // no files

    jsonObject.entrySet();

    @SuppressWarnings("unchecked")
    Collection<JSONObject> values = jsonObject.values();

    for (JSONObject fileInResponse : values) {
      FileEntity fileEntity = new FileEntity();
      // id and name
      fileEntity.setId(fileInResponse.get("file_id").toString());
      // A missing filename becomes an empty string instead of null.
      if (fileInResponse.get("filename") != null)
        fileEntity.setName(fileInResponse.get("filename").toString());
      else
        fileEntity.setName("");

      // The password stays null when "file_password" is absent.
      fileEntity.setPassword(fileInResponse.get("file_password") == null ? null : fileInResponse.get("file_password").toString());
      // size
      fileEntity.setSize(Long.valueOf(fileInResponse.get("size").toString()));
      // download count
      fileEntity.setDownloadNum(Integer.valueOf(fileInResponse.get("download_cnt").toString()));
      // created
      DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      // Both timestamps use the JVM's default time zone. If the added date fails to parse, the
      // expiry date is skipped too, yet the entity is still added to the list.
      try {
        fileEntity.setCreated(formatter.parse(fileInResponse.get("dt_added").toString()));
        fileEntity.setWillBeDeleted(formatter.parse(fileInResponse.get("dt_expires").toString()));
      } catch (ParseException e) {
        AppLogger.getInstance().error("Error during parsing file date", e);
      }
      filesList.add(fileEntity);
    }
    return filesList;
  }
}
