/*
 * Starts each given DownloadFileWorker in turn on its own background thread and waits on it with
 * get, so files download one at a time.
 */
package org.velnelix.download.workers;

import java.util.List;

import javax.swing.SwingWorker;

public class NotGoldDownloadWorker  extends SwingWorker<Void, Void> {

    private List<DownloadFileWorker> workerList;

    public NotGoldDownloadWorker(List<DownloadFileWorker> workerList) {
        this.workerList = workerList;
    }

    @Override
    protected Void doInBackground() throws Exception {
        for (DownloadFileWorker worker : workerList) {
            worker.execute();
            worker.get();

        }
        return null;
    }
}
