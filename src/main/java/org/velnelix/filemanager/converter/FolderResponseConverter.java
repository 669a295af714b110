/*
 * Reads JSON replies whose payload sits under a top-level data key, turning them into folder
 * entities, file counts and success flags.
 */
package org.velnelix.filemanager.converter;

import java.util.ArrayList;
import java.util.List;

import org.velnelix.entities.FolderEntity;
import org.velnelix.logger.AppLogger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Custom converter for folders
 */
public class FolderResponseConverter {
	/**
	 * Expects data to be an array of objects with folder_id, name and files_cnt. Any error, such
	 * as a missing folder_id, is logged, and the folders read before it are returned. A bad reply
	 * therefore yields a partial or empty list rather than an exception.
	 */
	public List<FolderEntity> getFoldersList(String json) {
		List<FolderEntity> folders = new ArrayList<FolderEntity>();
		try {
			JSONObject topElement = (JSONObject) JSONValue.parse(json);
			JSONArray dataArray = (JSONArray) topElement.get("data");
			for (int i = 0; i < dataArray.size(); i++) {
				FolderEntity entity = new FolderEntity();
				JSONObject currentFolder = (JSONObject) dataArray.get(i);
				entity.setId(currentFolder.get("folder_id").toString());
				entity.setName(currentFolder.get("name") != null ?
										currentFolder.get("name").toString() : "");
				entity.setFilesCnt(currentFolder.get("files_cnt").toString());
				folders.add(entity);
			}
		} catch (Throwable e) {
			AppLogger.getInstance().error("Error during parsing list of folders", e);
		}
		return folders;
	}

	public boolean getRenamedFolderEntity(String result, FolderEntity entity) {
		JSONObject dataObject = getDataObj(result);
		// Only the string "false" counts as failure; otherwise data.folder_id becomes the entity
		// id.
		if ("false".equals(dataObject.get("result"))) {
			return false;
		}
		entity.setId(dataObject.get("folder_id").toString());
		return true;
	}
	
	private JSONObject getDataObj(String result) {
		JSONObject incomingJson = (JSONObject) JSONValue.parse(result);
		return (JSONObject) incomingJson.get("data");
	}
	
	public boolean getResultOfDelete(String result) {
		return !"false".equals(getDataObj(result).get("result"));
	}
	
	/**
	 * Returns quantity of files in folder
	 */
	public int getFilesInFolder(String result) {
		JSONObject dataObj = getDataObj(result);
		// Here folder_id holds a nested object whose files_cnt is parsed as an int; parse errors
		// propagate to the caller.
		return Integer.valueOf(((JSONObject) dataObj.get("folder_id")).get("files_cnt").toString());
	} 
}
