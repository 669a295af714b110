/*
 * Saves in-progress download state to a properties file in the user's dfmanager settings
 * directory, either on demand or from a loop that saves every 30 seconds until a stop flag is set.
 * For gold users, each tracker is written as its destination path mapped to its part bitmap and
 * file URL, and file IDs without trackers go under one reserved key. For other users, each
 * not-gold entity's dump value is written. The file name depends on the gold flag read at
 * construction, and both storeDownloadsToFile and run return at once for users who aren't gold.
 */
package org.velnelix.download.gold.workers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.velnelix.download.gold.entities.DownloadStatusTracker;
import org.velnelix.download.gold.entities.InProgressDownloadsHolder;
import org.velnelix.download.notgold.DownloadStatusNotGoldEntity;
import org.velnelix.usercontext.UserContext;

public class DumpDownloadStatusRunnable extends Thread {

    private String propertyFilePath;
    private File propertyFile;
    /**
     * Another thread sets this flag to stop the loop, and volatile lets run see the change. The
     * loop checks it only before sleeping and after each save, so stopping can take up to 30
     * seconds plus one save.
     */
    public volatile boolean needToBeInterrupted;
    /**
     * run sets this just before it returns because of needToBeInterrupted, so other threads can
     * see that the loop has ended.
     */
    public volatile boolean alreadyInterrupted;


    public DumpDownloadStatusRunnable() {
        File dir = getDfManagerSettingsDir();
        // The gold flag is read once here, so the file name fixed at construction, e.g.
        // inProgressDownloadsgold.properties, is kept for this object's lifetime.
        String postfix = UserContext.getInstance().isGold() ? "gold" : "";
        propertyFilePath = dir.getAbsolutePath() + System.getProperty("file.separator") + "inProgressDownloads" + postfix + ".properties";
        propertyFile = new File(propertyFilePath);
    }

    private void storeProperties() throws IOException {
        Properties properties = new Properties();
        // Opening the stream empties the file before any entry is built; properties.store then
        // writes all entries at once.
        FileOutputStream fos = new FileOutputStream(propertyFilePath);
        try {
            if (UserContext.getInstance().isGold()) {
                for (DownloadStatusTracker trackerEntity : InProgressDownloadsHolder.getGoldEntities()) {
                    // The value has the form bitmap|url, e.g. "101|" then the URL for three parts
                    // with the middle one unfinished; trackers sharing a destination path
                    // overwrite each other.
                    properties.put(trackerEntity.getDestinationPath(), trackerEntity.getDownloadedParts() + "|" + trackerEntity.getFileUrl());
                }
                putFileIdsWithoutNames(properties);
            } else {
                for (DownloadStatusNotGoldEntity entity : InProgressDownloadsHolder.getNotGoldEntities()) {
                    properties.put(entity.getDestinationPath(), entity.getDumpValue());
                }
            }
            properties.store(fos, "");
        } finally {
            // The stream is closed even when building or storing the entries fails.
            fos.close();
        }
    }

    public void storeDownloadsToFile() {
        if (!UserContext.getInstance().isGold()) {
            return;
        }
        try {
            storeProperties();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void putFileIdsWithoutNames(Properties properties) {
        StringBuffer stringBuffer = new StringBuffer();
        List<String> idsWithoutFileNames = InProgressDownloadsHolder.getIdsWithoutFileNames();
        if (idsWithoutFileNames.isEmpty()) {
            return;
        }
        for (int i = 0; i < idsWithoutFileNames.size(); i++) {
            stringBuffer.append(idsWithoutFileNames.get(i));
            if (i != idsWithoutFileNames.size() - 1) {
                // IDs are joined with '?', the separator DownloadAfterRestoreFileIdsWorker splits
                // on; [a,b] gives "a?b".
                stringBuffer.append("?");
            }

        }
        // The reserved key "-" holds "-|" followed by the IDs, the same bitmap|url shape as
        // tracker entries; nothing is written when the list is empty.
        properties.put("-", "-|" + stringBuffer.toString());
    }

    public void run() {
        if (!UserContext.getInstance().isGold()) {
            return;
        }
        while (true) {
            if (needToBeInterrupted) {
                alreadyInterrupted = true;
                return;
            }
            try {
                // An InterruptedException during the sleep is only printed and the loop goes on,
                // so stopping depends on the flag alone.
                sleep(30000);
                storeProperties();
                if (needToBeInterrupted) {
                    alreadyInterrupted = true;
                    return;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the "dfmanager" settings directory in the user home directory,
     * creating it if it does not exist yet.
     *
     * @return File
     */
    public static File getDfManagerSettingsDir() {
        String userHome = System.getProperty("user.home");
        String dfManagerDirPath = userHome + System.getProperty("file.separator")
                + "dfmanager";
        File dfManagerSettingsDir = new File(dfManagerDirPath);
        if (!dfManagerSettingsDir.exists()) {
            dfManagerSettingsDir.mkdir();
        }
        return dfManagerSettingsDir;
    }


}
