/*
 * Keeps process-wide synchronized lists of in-progress downloads: trackers for gold users,
 * not-gold entities for other users, and file IDs that have no tracker yet. Registering a tracker
 * removes its file ID from the ID list, looking the ID up from the tracker's URL through
 * DownloadRegistry. The dump thread reads these lists to persist progress, and
 * inProgressDownloadsExist checks whichever list matches the user's gold flag.
 */
package org.velnelix.download.gold.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.velnelix.download.notgold.DownloadStatusNotGoldEntity;
import org.velnelix.download.util.DownloadRegistry;
import org.velnelix.usercontext.UserContext;

public class InProgressDownloadsHolder {
    private static List<DownloadStatusTracker> goldEntity = Collections.synchronizedList(new ArrayList<DownloadStatusTracker>());
    private static List<String> idsWithoutFileNames = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Returns the shared list itself, so changes made through it are seen by every other reader.
     */
    public static List<DownloadStatusTracker> getGoldEntities() {
        return goldEntity;
    }

    public static void addFileIdWithoutName(String fileId) {
        idsWithoutFileNames.add(fileId);
    }

    public static List<String> getIdsWithoutFileNames() {
        return idsWithoutFileNames;
    }


    public static List<DownloadStatusNotGoldEntity> getNotGoldEntities() {
        return notGoldEntities;
    }

    private static List<DownloadStatusNotGoldEntity> notGoldEntities = Collections.synchronizedList(new ArrayList<DownloadStatusNotGoldEntity>());

    public static void addGoldEntity(DownloadStatusTracker entity) {
        // List.remove(Object) drops only the first equal ID, and does nothing if the ID is not in
        // the list.
        idsWithoutFileNames.remove(DownloadRegistry.getFileIdByPath(entity.getFileUrl()));
        goldEntity.add(entity);
    }

    public static void addNotGoldEntity(DownloadStatusNotGoldEntity notGoldEntity) {
        notGoldEntities.add(notGoldEntity);
    }

    public static void removeGoldEntity(DownloadStatusTracker entity) {
        goldEntity.remove(entity);
    }

    public static void removeNotGoldEntity(DownloadStatusNotGoldEntity notGoldEntity) {
        notGoldEntities.remove(notGoldEntity);
    }


    public static boolean inProgressDownloadsExist() {
        // Only the list for the current user's tier is checked; entries in the other list are
        // ignored.
        return UserContext.getInstance().isGold() ?
                !getGoldEntities().isEmpty() : !getNotGoldEntities().isEmpty();
    }
}
