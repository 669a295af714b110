/*
 * Gathers error pairs from download workers off the Swing thread. When done, it shows the pairs in
 * a single validation warning and refreshes every row of the download table.
 */
package org.velnelix.download.workers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.velnelix.download.panels.DownloadMainPanel;
import org.velnelix.download.util.DownloadErrorHelper;
import org.velnelix.usermessages.UserMsg;

public class ProcessDownloadExceptionsWorker extends SwingWorker<List<String[]>, Void> {


    private List<DownloadFileWorker> downloadFileWorkers;
    private DownloadMainPanel downloadMainPanel;

    public ProcessDownloadExceptionsWorker(List<DownloadFileWorker> downloadFileWorkers, DownloadMainPanel downloadMainPanel) {
        this.downloadFileWorkers = downloadFileWorkers;
        this.downloadMainPanel = downloadMainPanel;
    }

    @Override
    protected void done() {
        List<String[]> errors  = new ArrayList<String[]>();
        try {
            // If get fails, errors stays the empty list, so no warning appears but the table is
            // still refreshed.
            errors  = get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if (!errors.isEmpty())
            UserMsg.showValidationWarning(DownloadErrorHelper.getErrorMsgByTuple(errors));


        downloadMainPanel.getDownloadTablePanel().getTableModel().fireAllRowsUpdated();

    }

    @Override
    protected List<String[]> doInBackground() throws Exception {
        List<String[]> errors = new ArrayList<String[]>();
        for (DownloadFileWorker worker : downloadFileWorkers) {
            // getErrors blocks until that worker finishes; calling it twice yields equal pairs
            // because a finished worker's get returns the same outcome.
            if(worker.getErrors() != null){
                errors.add(worker.getErrors());
            }

        }
        return errors;
    }
}
