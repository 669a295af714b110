/*
 * Sizes its parent executor from the stored max-threads-per-file setting, parsed once per
 * construction.
 */
package org.velnelix.usercontext.executors;

import org.velnelix.usercontext.UserSettings;

public class FilePartDownloadExecutor extends CommonPausedThreadExecutor {
    public FilePartDownloadExecutor() {
        super(Integer.valueOf(UserSettings.getMaxThreadsPerFile()));
    }
}
