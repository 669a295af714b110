/*
 * Counts the bytes received against a known total and turns them into a whole percentage for the
 * progress bar.
 */
package org.velnelix.downloadnewversion;

public class DownloadNewVersionTracker {
	private long bytesInFile;
	// written by the download, read by the progress updates
	private volatile long alreadyLoadedBytes;

	public DownloadNewVersionTracker(long bytesInFile) {
		this.bytesInFile = bytesInFile;
	}
	
	public void addLoadedBytes(int bytes) {
		alreadyLoadedBytes += bytes;
	}
	
	public int getProgress() {
		// Multiplies before dividing, in long arithmetic: 512 of 2048 bytes gives 25. bytesInFile
		// must be non-zero.
		return (int) (100L * alreadyLoadedBytes / bytesInFile);
	}

	public long getAlreadyLoadedBytes() {
		return alreadyLoadedBytes;
	}
}
