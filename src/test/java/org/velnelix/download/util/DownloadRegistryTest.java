/*
 * Checks how DownloadRegistry picks a free path in the download folder and derives names and ids
 * from paths and URLs. Settings live in a fresh temporary home, and the download folder is a
 * temporary folder set without saving. The saved helper creates each chosen file, so repeated
 * calls with one name show the numbering.
 */
package org.velnelix.download.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.usercontext.UserSettings;

public class DownloadRegistryTest {
    private static File dir;

    @BeforeClass
    public static void settingsInAFreshHome() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        UserSettings.createOrLoadSetting();
        dir = Files.createTempDirectory("downloads").toFile();
        UserSettings.setDownloadDirWithoutSave(dir.getPath());
    }

    /**
     * Creates the file at the chosen path, so the next request for the same name must skip it.
     * Returns only the name part.
     */
    private static String saved(String name) throws Exception {
        String path = DownloadRegistry.getFilePathForSaving(name);
        new File(path).createNewFile();
        return DownloadRegistry.getFileNameByPath(path);
    }

    @Test
    public void savingNameTakesTheNextFreeNumberBeforeTheLastExtension() throws Exception {
        // The counter goes before the last dot, so a.part1.rar becomes a.part1(1).rar. A name with
        // no dot gets the counter followed by a lone trailing dot, as readme(1). shows.
        assertEquals("a.part1.rar", saved("a.part1.rar"));
        assertEquals("a.part1(1).rar", saved("a.part1.rar"));
        assertEquals("a.part1(2).rar", saved("a.part1.rar"));
        assertEquals("readme", saved("readme"));
        assertEquals("readme(1).", saved("readme"));
        assertEquals("a_b_.txt", saved("a:b?.txt"));
        // The URL's decoded last segment is joined to the download folder.
        assertEquals(new File(dir, "todo list.txt").getPath(), DownloadRegistry.getFilePathForSavingByUrl("http://h/dl/k/todo%20list.txt"));
        assertEquals("10003", DownloadRegistry.getFileIdByPath("http://velnelix.com/files/10003"));
    }

    @Test
    public void numberGoesIntoTheFileNameWhenOnlyTheFolderHasADot() throws Exception {
        // The folder's name, my.dir, holds the only dot in the path. notes(1). shows that the
        // counter is still placed in the file name, not at the folder's dot.
        File dotted = new File(dir, "my.dir");
        dotted.mkdir();
        UserSettings.setDownloadDirWithoutSave(dotted.getPath());
        try {
            assertEquals("notes", saved("notes"));
            assertEquals(new File(dotted, "notes(1).").getPath(), DownloadRegistry.getFilePathForSaving("notes"));
        } finally {
            // Restores the first download folder even if an assertion fails, so other tests keep
            // using it.
            UserSettings.setDownloadDirWithoutSave(dir.getPath());
        }
    }
}
