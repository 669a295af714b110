/*
 * Tracks which parts of one download have finished, as a flag array sized at construction. It
 * renders those flags as a string of 0s and 1s, which the status dump stores alongside the file
 * URL.
 */
package org.velnelix.download.gold.entities;

import java.util.List;

public class DownloadStatusTracker {
    private String fileUrl;
    private String destinationPath;
    private List<Boolean> downloadedParts;
    private boolean[] downloadedPartsArray;
    private long existParts;

    public DownloadStatusTracker(String fileUrl, String destinationPath, long existParts) {
        this.fileUrl = fileUrl;
        this.destinationPath = destinationPath;
        // existParts is cast to int, so it must fit in an int; every flag starts false.
        downloadedPartsArray = new boolean[(int) existParts];
        this.existParts = existParts;
    }

    public void setPartDownloaded(int partNum) {
        // partNum must be in 0..existParts-1, or ArrayIndexOutOfBoundsException is thrown.
        downloadedPartsArray[partNum] = true;
    }

    /**
     * Writes one character per part in index order, e.g. flags {true,false,true} give "101"; an
     * empty array gives an empty string.
     */
    public String getDownloadedParts() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < downloadedPartsArray.length; i++) {
            if (!downloadedPartsArray[i]) {
                sb.append(0);
            } else {
                sb.append(1);                
            }

        }
        return sb.toString();
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getDestinationPath() {
        return destinationPath;
    }


}
