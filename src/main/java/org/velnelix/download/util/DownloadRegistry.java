/*
 * Builds local save paths and remote identifiers for downloaded files. The static initializer
 * reads the download folder from user settings once and creates it if it is missing. The save-path
 * methods read that setting again on every call. A save path comes from the last URL segment,
 * URL-decoded as UTF-8, with disallowed characters replaced by "_". If that file already exists,
 * getFileNameWithNumber numbers it.
 */
package org.velnelix.download.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.velnelix.usercontext.UserSettings;
import org.velnelix.utils.MyStringUtils;

public class DownloadRegistry {

    private static String downloadsFolder;
    /**
     * Part size in bytes (256 KiB); DownloadFileWorker divides the file size by it to count parts.
     */
    public static long DOWNLOAD_FILE_PART_SIZE = 262144l;

    static {
        downloadsFolder = UserSettings.getDownloadDir();

        File downloadsDir = new File(downloadsFolder);
        if (!downloadsDir.exists()) {
            downloadsDir.mkdir();
        }
    }

    public static String getFileNameByPath(String path){
        // split takes a regex, so a backslash separator is doubled to be matched literally while
        // "/" is used as is; "C:\dl\a.txt" gives "a.txt".
        String[] filePathParts = path.split((System.getProperty("file.separator").equals("\\")?"\\":"") + System.getProperty("file.separator"));

        return filePathParts[filePathParts.length - 1];
    }

    public static String getFilePathForSavingByUrl(String fileUrl){
        String[] fileParts = fileUrl.split("/");
        try {
            // Only the last "/" segment is kept and decoded, so ".../my%20file.zip" yields "my
            // file.zip"; null is returned only if decoding throws.
            return getFilePathForSaving(URLDecoder.decode(fileParts[fileParts.length - 1], "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getFilePathForSaving(String fileName){
        fileName = replaceNotAllowedSymbols(fileName);
        String saveFilePath = UserSettings.getDownloadDir() + System.getProperty("file.separator") + fileName;

        File checkAlredyExistFile = new File(saveFilePath);
         if(checkAlredyExistFile.exists()){
            // Numbering happens only when the exact path is taken.
            saveFilePath = getFileNameWithNumber(saveFilePath, 1);
        }

        return saveFilePath;
    }

    public static String replaceNotAllowedSymbols(String fileName){
        // The symbols go inside a regex character class, so each listed character is replaced by
        // one "_".
        return fileName.replaceAll("[" + MyStringUtils.FILE_NOT_ALLOWED_SYMBOLS + "]", "_");
    }

    /**
     * Inserts "(i)" before the extension, increasing i until no such file exists.
     */
    private static String getFileNameWithNumber(String saveFilePath, int i) {

        // The whole path is split on every dot, so "/dl/a.b.zip" gives ["/dl/a", "b", "zip"].
        String[] fileSplitForDot = saveFilePath.split("\\.");
        String fileForSavingPath = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {

            // A dot only in the folder part is no extension.
            if(fileSplitForDot.length >= 2 && !fileSplitForDot[fileSplitForDot.length - 1].contains(System.getProperty("file.separator"))){

                // Joins all but the last piece with dots, giving "/dl/a.b", and the number goes
                // before the final extension: "/dl/a.b(1).zip".
                for (int j = 0; j <= fileSplitForDot.length -2; j++) {
                    if (j > 0) {
                        stringBuilder.append(".");
                    }
                    stringBuilder.append(fileSplitForDot[j]);
                }

                fileForSavingPath = stringBuilder.append("(").append(i).append(").").append(fileSplitForDot[fileSplitForDot.length - 1]).toString();
            } else {
                // With no dot in the file name, the number and a trailing dot are appended:
                // "/dl/readme" becomes "/dl/readme(1).".
                fileForSavingPath = saveFilePath + "(" + i + ").";
            }


            if(!new File(fileForSavingPath).exists()){
               return fileForSavingPath;
            } else {
                // Recursion restarts from the unnumbered path with i + 1, so suffixes never stack:
                // "(1)" is followed by "(2)", not "(1)(2)".
                return getFileNameWithNumber(saveFilePath, i + 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception; it returns whatever candidate had been built, which may
        // be null.
        return fileForSavingPath;
    }



    public static String getPathByFileId(String fileId){
        return "http://filehost.example/files/" + fileId;

    }

    public static String getFileIdByPath(String fileUrl) {
        String[] splitResult = fileUrl.split("/");

        // The id is the last "/" segment of the URL, the inverse of getPathByFileId.
        return splitResult[splitResult.length - 1];
    }
}
