/*
 * Static, concurrent lookup from a download entity, keyed by its equals and hashCode, to its
 * DownloadFileProgress. Adding a progress for an equal entity replaces the earlier one, and a
 * lookup for an unknown entity returns null.
 */
package org.velnelix.download.util;

import java.util.concurrent.ConcurrentHashMap;

import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.entities.UpDownloadEntity;

public class DownloadFileProgressHolder {
    private static ConcurrentHashMap<UpDownloadEntity, DownloadFileProgress> fileProgressHolder = new ConcurrentHashMap<UpDownloadEntity, DownloadFileProgress>();

    public static void addFileProgress(DownloadFileProgress progress) {
        fileProgressHolder.put(progress.getUpDownloadEntity(), progress);
    }

    public static DownloadFileProgress getFileProgress(UpDownloadEntity upDownloadEntity) {
        return fileProgressHolder.get(upDownloadEntity);
    }
}
