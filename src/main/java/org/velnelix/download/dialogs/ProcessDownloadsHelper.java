/*
 * Starts downloads for a set of file ids taken from the URL dialog. processFiles makes one
 * DownloadFileProcessor, then processFilesList turns each id into a WAITING table entity whose
 * progress object is registered in the global DownloadFileProgressHolder and passed to the
 * processor, which returns a worker. The collected workers go to ProcessDownloadExceptionsWorker,
 * and for users who are not gold also to NotGoldDownloadWorker. Afterwards the exceptional-files
 * launcher is tried with the same processor and the start/stop button is enabled.
 */
package org.velnelix.download.dialogs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.velnelix.commons.ui.UiElementsHolder;
import org.velnelix.download.panels.DownloadMainPanel;
import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.download.util.DownloadErrorHelper;
import org.velnelix.download.util.DownloadExceptionalFilesLauncher;
import org.velnelix.download.util.DownloadFileProcessor;
import org.velnelix.download.util.DownloadFileProgressHolder;
import org.velnelix.download.workers.DownloadFileWorker;
import org.velnelix.download.workers.NotGoldDownloadWorker;
import org.velnelix.download.workers.ProcessDownloadExceptionsWorker;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.entities.UpDownloadProgressCell;
import org.velnelix.usercontext.UserContext;

public class ProcessDownloadsHelper {
	
	public static void processFiles(DownloadMainPanel downloadMainPanel, Set<String> fileIds) {
		// One processor is shared by every id in this call and by the exceptional-files launcher
		// below.
		DownloadFileProcessor downloadFileProcessor = new DownloadFileProcessor(downloadMainPanel);
		List<DownloadFileWorker> downloadFileWorkers = processFilesList(fileIds, downloadFileProcessor, downloadMainPanel);
		new ProcessDownloadExceptionsWorker(downloadFileWorkers, downloadMainPanel).execute();
		DownloadExceptionalFilesLauncher.tryLaunchProcessing(downloadFileProcessor);
		// Enabled unconditionally, including when fileIds is empty and no worker was made.
		UiElementsHolder.getInstance().getStartStopDownloadButton().setEnabled(true);
	}

	private static List<DownloadFileWorker> processFilesList(Collection<String> selectedIdsSet, DownloadFileProcessor downloadFileProcessor, DownloadMainPanel downloadMainPanel) {
		List<UpDownloadEntity> exceptionalEntities = new ArrayList<UpDownloadEntity>();
		List<DownloadFileWorker> downloadFileWorkers = new ArrayList<DownloadFileWorker>();
		// One WAITING entity, one progress object and one worker per id, in the collection's
		// iteration order. The worker gets the progress object registered for the entity.
		for (String currentFileId : selectedIdsSet) {
			UpDownloadEntity upDownloadEntityForWaiting = makeUpDownloadEntityForWaiting(currentFileId, downloadMainPanel);
			DownloadFileProgress processedFileProgress = DownloadFileProgressHolder.getFileProgress(upDownloadEntityForWaiting);
			processedFileProgress.setNeedToAddToTable(true);
			processedFileProgress.setUpDownloadTableModel(downloadMainPanel.getDownloadTablePanel().getTableModel());
			DownloadFileWorker processFileWorker = downloadFileProcessor.processFile(processedFileProgress);
			downloadFileWorkers.add(processFileWorker);
		}
		// For users who are not gold, the whole worker list is also handed to
		// NotGoldDownloadWorker, once all workers exist.
		if (!UserContext.getInstance().isGold()) {
		    new NotGoldDownloadWorker(downloadFileWorkers).execute();
		}
		
		return downloadFileWorkers;
	}
	
    /**
     * Builds the entity shown for an id before its download starts: the id, WAITING status and, as
     * its name, the URL that DownloadErrorHelper maps the id to.
     */
    private static UpDownloadEntity makeUpDownloadEntityForWaiting(String fileId, DownloadMainPanel downloadMainPanel) {
        UpDownloadEntity upDownloadEntity = makeUpDownloadEntity(false, downloadMainPanel);
        upDownloadEntity.setId(fileId);
        upDownloadEntity.setStatus("WAITING");
        upDownloadEntity.setName(DownloadErrorHelper.getUrlByFileId(fileId));
        return upDownloadEntity;
    }
	/**
	 * Creates an entity stamped with the current time and a fresh progress cell, wraps it in a
	 * DownloadFileProgress tied to the download table model, and registers that wrapper before
	 * returning the entity.
	 */
	private static UpDownloadEntity makeUpDownloadEntity(boolean isNeedToAddToTable, DownloadMainPanel downloadMainPanel) {
        UpDownloadEntity upDownloadEntity = new UpDownloadEntity();
        upDownloadEntity.setDate(new Date());
        upDownloadEntity.setProgressBar(new UpDownloadProgressCell());
        upDownloadEntity.setStatus("WAITING");
        DownloadFileProgress downloadFileProgess = new DownloadFileProgress(upDownloadEntity);
        downloadFileProgess.setUpDownloadTableModel(downloadMainPanel.getDownloadTablePanel().getTableModel());
        // Every call registers its own progress object in the global DownloadFileProgressHolder;
        // processFilesList passes this same object to the processor.
        DownloadFileProgressHolder.addFileProgress(downloadFileProgess);
        return upDownloadEntity;
    }
    
}
