/*
 * An eagerly built singleton that holds one shared UpDownloadTablePanel. getUpDownloadTablePanel
 * returns null until setUpDownloadTablePanel has been called, and a later call replaces the stored
 * panel.
 */
package org.velnelix.filemanager.ui;

import org.velnelix.upload.panels.UpDownloadTablePanel;

public class FileManagerElemHolder {
    private static FileManagerElemHolder ourInstance = new FileManagerElemHolder();

    private UpDownloadTablePanel upDownloadTablePanel;

    public static FileManagerElemHolder getInstance() {
        return ourInstance;
    }

    private FileManagerElemHolder() {
    }

    public UpDownloadTablePanel getUpDownloadTablePanel() {
        return upDownloadTablePanel;
    }

    public void setUpDownloadTablePanel(UpDownloadTablePanel upDownloadTablePanel) {
        this.upDownloadTablePanel = upDownloadTablePanel;
    }
}
