/*
 * Starts a download of the table's selected file. actionPerformed wraps the file in a progress
 * record, registers it in DownloadFileProgressHolder, and asks a DownloadFileProcessor for the
 * worker. For gold users the follow-up steps run at once. For other users, the worker is run and
 * awaited on the user's single-thread executor, so these jobs run one after another, and the
 * follow-up steps run when each one ends. The follow-up steps start exception processing over the
 * worker list, enable the start/stop button, try to launch exceptional-file processing and click
 * the download button.
 */
package org.velnelix.filemanager.filetable.popupmenu.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.velnelix.commons.ui.UiElementsHolder;
import org.velnelix.download.panels.DownloadMainPanel;
import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.download.util.DownloadExceptionalFilesLauncher;
import org.velnelix.download.util.DownloadFileProcessor;
import org.velnelix.download.util.DownloadFileProgressHolder;
import org.velnelix.download.workers.DownloadFileWorker;
import org.velnelix.download.workers.ProcessDownloadExceptionsWorker;
import org.velnelix.entities.FileEntity;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.entities.UpDownloadProgressCell;
import org.velnelix.filemanager.filetable.FileManagerTable;
import org.velnelix.filemanager.filetable.popupmenu.PopupMenuUtil;
import org.velnelix.logger.AppLogger;
import org.velnelix.usercontext.ComponentsHolder;
import org.velnelix.usercontext.UserContext;

public class DownloadFilesActionListener implements ActionListener {
	
	private FileManagerTable fileManagerTable;
	private DownloadMainPanel downloadMainPanel;
	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static DownloadFilesActionListener downloadFilesActionListener;
	
	/**
	 * <p>Constructor.</p>
	 * @param fileManagerTable
	 */
	private DownloadFilesActionListener(FileManagerTable fileManagerTable,
			DownloadMainPanel downloadMainPanel) {
		this.fileManagerTable = fileManagerTable;
		this.downloadMainPanel = downloadMainPanel;
	}
	
	public static DownloadFilesActionListener getInstance(FileManagerTable fileManagerTable,
			DownloadMainPanel downloadMainPanel) {
		// Only the first call's table and panel are kept. Arguments passed to later calls are
		// ignored.
		if (downloadFilesActionListener == null) {
			downloadFilesActionListener = new DownloadFilesActionListener(fileManagerTable, downloadMainPanel);
		}
		return downloadFilesActionListener;
	}
	
	/**
	 * <p>Creates the up download entity object.</p>
	 * @return the up download entity
	 */
	private UpDownloadEntity getInitialUpDownloadEntity(FileEntity fileEntity) {
		// Name, size and id come from the selected file, and the status starts as WAITING.
		UpDownloadEntity upDownloadEntity = new UpDownloadEntity();
    	upDownloadEntity.setDate(new Date());
    	upDownloadEntity.setProgressBar(new UpDownloadProgressCell());
    	upDownloadEntity.setStatus("WAITING");
    	upDownloadEntity.setName(fileEntity.getName());
    	upDownloadEntity.setSize(fileEntity.getSize());
    	upDownloadEntity.setId(fileEntity.getId());
    	return upDownloadEntity;
	}
	

	public void actionPerformed(ActionEvent e) {	
						
		FileEntity fileEntity = PopupMenuUtil.getFileEntity(fileManagerTable);
		DownloadFileProgress fileProgress = new DownloadFileProgress(getInitialUpDownloadEntity(fileEntity));
		fileProgress.setUpDownloadTableModel(downloadMainPanel.getDownloadTablePanel().getTableModel());
		fileProgress.setNeedToAddToTable(true);
		DownloadFileProgressHolder.addFileProgress(fileProgress);
		final DownloadFileProcessor downloadFileProcessor = new DownloadFileProcessor(downloadMainPanel);
		final DownloadFileWorker processFileResultWorker = downloadFileProcessor.processFile(fileProgress);
		// The list holds exactly one worker. It is handed to ProcessDownloadExceptionsWorker in
		// the follow-up steps.
		final List<DownloadFileWorker> workers = new ArrayList<DownloadFileWorker>();
		workers.add(processFileResultWorker);
		// On the gold path the follow-up steps run right away on the calling thread, and this
		// method calls neither execute nor get on the worker.
		if (UserContext.getInstance().isGold()) {
			// Start the download process.		
			launchAdditionalDownloadFeatures(downloadFileProcessor, workers);
		} else {
			// Restrict the processing of the links to one per time.
			UserContext.getInstance().getSingleThreadPreExecutor().execute(new Runnable() {
				public void run() {
					// execute starts the SwingWorker. get then blocks this executor thread until
					// it finishes, so the next queued job cannot start before it.
					processFileResultWorker.execute();
		    		try {
						processFileResultWorker.get();
					} catch (InterruptedException e1) {
						AppLogger.getInstance().error("Error duting download", e1);
						e1.printStackTrace();
					} catch (ExecutionException e1) {
						AppLogger.getInstance().error("Error duting download", e1);
						e1.printStackTrace();
					}
		    		// Runs only after get has returned or failed.
		    		launchAdditionalDownloadFeatures(downloadFileProcessor, workers);
				}
				});
		}
	}
	
	/**
	 * Launches the additional download features,
	 * like exception processing and the download button.
	 */
	private void launchAdditionalDownloadFeatures(DownloadFileProcessor downloadFileProcessor, List<DownloadFileWorker> workers) {
		// Process the errors that could occur during attempt to download the file.
		new ProcessDownloadExceptionsWorker(workers, downloadMainPanel).execute();
		// activate Start/Stop button.
		UiElementsHolder.getInstance().getStartStopDownloadButton().setEnabled(true);
		
		// Launches the processing of the exceptional files that
		// could occur during processing of the file.
		DownloadExceptionalFilesLauncher.tryLaunchProcessing(downloadFileProcessor);
		// click the download button.
		ComponentsHolder.getDownloadButton().doClick();
	}
}
