/*
 * Finds download links in free text and extracts file ids and file names from them. The text is
 * split on whitespace and the pattern is applied to each token. Results are collected in HashSets,
 * so duplicate links collapse and iteration order is undefined.
 */
package org.velnelix.download.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DfUrlParser {
    /**
     * Matches within one whitespace-free token: "http", then velnelix or dfiles, a dot, more
     * characters, and "/files/" with the rest of the token.
     */
    public static String matchUrlForDownloadPatternString =
            "(http(\\S+)(velnelix|dfiles)\\.(\\S+)/files/(\\S+))";
    public static Pattern  MATCH_URL_FOR_DOWNLOAD_PATTERN = Pattern.compile(matchUrlForDownloadPatternString);


    /**
     * For example, "abc?ref=1" becomes "abc"; a string with no "?" is returned unchanged.
     */
    private static String removeAllAfterQuestionMark(String fileId) {
       int indexOfQuestionMark = fileId.indexOf("?");
       return indexOfQuestionMark == -1 ? fileId : fileId.substring(0, indexOfQuestionMark);
    }

    public static Set<String> getMatchedUrls(String incomingString) {
        Set<String> resultSet = new HashSet<String>();
        // Splits on each single whitespace character, so runs of spaces yield empty tokens; these
        // never match and are skipped.
        String[] potentialUrls = incomingString.split("\\s");
        for (String potentialUrl : potentialUrls) {
           Matcher matcher = MATCH_URL_FOR_DOWNLOAD_PATTERN.matcher(potentialUrl);
           // The final greedy \S+ runs to the end of the whitespace-free token, so each token
           // yields at most one match.
           while (matcher.find()) {
               resultSet.add(matcher.group());
           }
        }
        return resultSet;
    }

    public static Set<String> getFileIds(String incomingString) {
        Set<String> resultSet = new HashSet<String>();
        String[] potentialUrls = incomingString.split("\\s");
        for (String potentialUrl : potentialUrls) {
            Matcher matcher = MATCH_URL_FOR_DOWNLOAD_PATTERN.matcher(potentialUrl);
            while (matcher.find()) {
                String group = matcher.group();
                String[] fileParts = group.split("/");
                resultSet.add(removeAllAfterQuestionMark(fileParts[fileParts.length - 1]));
            }
        }
        return resultSet;
    }

    /**
     * Returns "" for null, empty or slash-free input. Otherwise it URL-decodes the last segment as
     * UTF-8, so "a%20b.txt" becomes "a b.txt" and "+" becomes a space, then passes it through
     * replaceNotAllowedSymbols. It returns null only if decoding throws.
     */
    public static String getFileNameFromUrl(String fileUrl) {
        if (fileUrl == null || fileUrl.isEmpty()) {
            return "";
        }

        String[] fileParts = fileUrl.split("/");
        if (fileParts.length < 2) {
            return "";
        }

        try {
            return DownloadRegistry.replaceNotAllowedSymbols(URLDecoder
                    .decode(fileParts[fileParts.length - 1], "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }
}
