/*
 * Handles the dialog's start button: closes the dialog, turns the typed text into a set of file
 * ids with DfUrlParser and passes them to ProcessDownloadsHelper.processFiles.
 */
package org.velnelix.download.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JTextArea;

import org.velnelix.download.panels.DownloadMainPanel;
import org.velnelix.download.util.DfUrlParser;

public class StartDownloadActionListener implements ActionListener{

    private final DownloadMainPanel downloadMainPanel;
    private final DownloadByUrlDialog downloadByUrlDialog;
    private JTextArea textArea;
    
    public StartDownloadActionListener(DownloadMainPanel downloadMainPanel, DownloadByUrlDialog downloadByUrlDialog, JTextArea textArea) {
        this.downloadMainPanel = downloadMainPanel;
        this.downloadByUrlDialog = downloadByUrlDialog;
        this.textArea = textArea;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog is disposed first; the text area object stays readable afterwards.
        downloadByUrlDialog.dispose();
        // A Set, so an id entered twice is processed once.
        Set<String> fileIds = DfUrlParser.getFileIds(textArea.getText());
        ProcessDownloadsHelper.processFiles(downloadMainPanel, fileIds);
    }

}
