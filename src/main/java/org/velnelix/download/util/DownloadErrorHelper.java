/*
 * Builds one user-facing message from error tuples, where element 0 is the service error code and
 * element 1 is the file id. Ids of missing files become URLs listed after a localized heading.
 * Connection-limit codes carry a wait in seconds: the largest one is shown in minutes and is also
 * stored in DownloadExceptionalFilesLauncher.serviceSetProcessingTime for the retry thread.
 */
package org.velnelix.download.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.velnelix.download.dialogs.DownloadByUrlDialog;
import org.velnelix.i18n.I18NMessages;

public class DownloadErrorHelper {
    public static String getUrlByFileId(String fileId) {
        return "http://velnelix.com/files/" + fileId;
    }

    /**
     * Element 1 is read only for FileDoesNotExist, so other tuples may hold only the code.
     */
    public static String getErrorMsgByTuple(List<String[]> errorsDuringProcessing) {
        Set<String> invalidUrls = new HashSet<String>();
        SortedSet<Integer> connectionLimits = new TreeSet<Integer>();
        StringBuilder sb = new StringBuilder();

        for (String[] tuple : errorsDuringProcessing) {
            if ("FileDoesNotExist".equals(tuple[0])) {
                invalidUrls.add(getUrlByFileId(tuple[1]));
            }

            if (tuple[0].startsWith("ConnectionLimitHasBeenExhaustedForYourIP_")) {
                // For example, "ConnectionLimitHasBeenExhaustedForYourIP_300" gives "300". An
                // unparsable suffix is printed and skipped.
                String[] splitResult = tuple[0].split("_");

                try {
                    connectionLimits.add(Integer.valueOf(splitResult[1].trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!connectionLimits.isEmpty()) {
            // the launcher waits for the largest reported limit before retrying
            if (connectionLimits.last() != null) {
                DownloadExceptionalFilesLauncher.serviceSetProcessingTime = connectionLimits.last();
            }

            // Integer division by 60: 300 s gives 5 minutes, 90 s gives 1, and 59 s gives 0.
            int connectionLimitMinutes = connectionLimits.last() / 60;
            sb.append(String.format(I18NMessages.get("CONNECTION_LIMIT_ERROR_MSG"), connectionLimitMinutes + ""));
            sb.append("\n");
        }

        // Any connection-limit text built above stays in front of the missing-file list.
        if (!invalidUrls.isEmpty()) {
            sb.append(I18NMessages.get("CANT_LOAD_FILES"));
            sb.append(join(invalidUrls));
            return sb.toString();
        }

        // With no recognized codes, the raw code of the first tuple is returned; an empty list
        // throws IndexOutOfBoundsException.
        return sb.length() > 0 ? sb.toString() : errorsDuringProcessing.get(0)[0];
    }

    private static String join(Set<String> invalidUrls) {
        StringBuilder sb = new StringBuilder();

        for (String url : invalidUrls) {
            sb.append(url).append(",\n ");
        }

        // Cuts the three characters of the last ",\n " separator. It is called only with a
        // non-empty set, so the index stays valid.
        return sb.toString().substring(0, sb.toString().length() - 3);
    }

    public static void processFileWithPassword(String currentFileId, boolean isNeedToAddToTable, DownloadByUrlDialog dialog) {
    }

    public static String getErrorMsgByTuple(String processFileResult, String id) {
        ArrayList<String[]> tuplesErrors = new ArrayList<String[]>();
        tuplesErrors.add(new String[] {processFileResult, id});
        return getErrorMsgByTuple(tuplesErrors);
    }
}
