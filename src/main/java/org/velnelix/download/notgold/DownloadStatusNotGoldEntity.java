/*
 * Holds a file URL, a destination path and a count of bytes already loaded for one download.
 */
package org.velnelix.download.notgold;

public class DownloadStatusNotGoldEntity {
	private String fileUrl;
	private String destinationPath;
	private Long alreadyLoadedBytes;

	public DownloadStatusNotGoldEntity(String fileUrl, String destinationPath, Long alreadyLoadedBytes) {
		this.fileUrl = fileUrl;
		this.destinationPath = destinationPath;
		this.alreadyLoadedBytes = alreadyLoadedBytes;
	}

	public void setAlreadyLoadedBytes(Long alreadyLoadedBytes) {
		this.alreadyLoadedBytes = alreadyLoadedBytes;
	}
	
	/**
	 * Joins count and URL with a bar, e.g. 2048 and "a" give "2048|a"; a null count prints as
	 * "null".
	 */
	public String getDumpValue(){
		return alreadyLoadedBytes + "|" + fileUrl;
	}

	public String getDestinationPath() {
		return destinationPath;
	}
}
