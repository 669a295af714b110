/*
 * Maps the data object of an upload reply into an UploadRequestEntity.
 */
package org.velnelix.filemanager.converter;

import org.velnelix.filemanager.converter.entities.UploadRequestEntity;
import org.velnelix.services.commons.ServiceAgregator;
import org.json.simple.JSONObject;

public class UploadResponseConverter {

	public UploadRequestEntity getUploadRequest(String result) {
		JSONObject dataObj = ServiceAgregator.getData(result);
		UploadRequestEntity entity = new UploadRequestEntity();
		entity.setUploadUrl((String) dataObj.get("upload_url"));
		entity.setProgressUrl((String) dataObj.get("progress_url"));
		// The cast needs a Long, which is the type json-simple gives to whole numbers; a missing
		// key leaves the value null.
		entity.setMaxFileSizeMb((Long) dataObj.get("max_file_size_mb"));
		return entity;
	}
}
