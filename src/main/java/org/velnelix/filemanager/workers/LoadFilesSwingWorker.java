/*
 * Fetches one folder's file list off the Swing event thread, then passes it to the files panel
 * only if that folder is still the one shown. doInBackground asks the file proxy service for the
 * list. done checks the folders panel selection before it clears the busy flag and populates the
 * list with the expected count.
 */
package org.velnelix.filemanager.workers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.velnelix.entities.FileEntity;
import org.velnelix.exceptions.UserConnectionException;
import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.panels.FilesListPanel;
import org.velnelix.progressbar.BusyFiles;
import org.velnelix.proxy.ProxyDialog;
import org.velnelix.services.commons.FileProxyService;

public class LoadFilesSwingWorker extends SwingWorker<List<FileEntity>, Void> {
	
	private String folderId;
	private FilesListPanel filesPanel;
	private FileProxyService fileProxyService;
	private FoldersPanel foldersPanel;
	private JFrame loadingFrame;
	private Integer filesCnt;
		
	public LoadFilesSwingWorker(String folderId, Integer filesCnt, 
			FilesListPanel filesPanel, FoldersPanel foldersPanel) {
		super();
		this.folderId = folderId;
		this.filesPanel = filesPanel;
		this.foldersPanel = foldersPanel;
		this.fileProxyService = FileProxyService.getInstance();
		this.filesCnt = filesCnt;
	}
	
	@Override
	protected void done() {
		
		List<FileEntity> filesList = null;
		try {
			//prevent from loading files which are not selected during result recieve
			if ("_allfiles".equals(folderId) && !foldersPanel.isAllFilesSelected()) return;
			if (!"_allfiles".equals(folderId) && 
				( 
				 foldersPanel.getSelectedFolderIdForMyFiles()==null || 
				 !foldersPanel.getSelectedFolderIdForMyFiles().equals(folderId)
				) 
				&& !"_root".equals(folderId)) {
				return;
			}
			
			filesList = get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			BusyFiles.setFilesBusy(false);
		} catch (ExecutionException e) {
			e.printStackTrace();
			BusyFiles.setFilesBusy(false);
		}catch (Throwable e) {
			//skip to prevent app crush
			e.printStackTrace();
			BusyFiles.setFilesBusy(false);
		}
			
		// A null list means get failed, and each catch above has already cleared the busy flag, so
		// the panel keeps its old contents.
		if (filesList!=null) {			
			BusyFiles.setFilesBusy(false);
			filesPanel.populateFilesList(filesList, filesCnt);
		}
	}
	
	@Override
	protected List<FileEntity> doInBackground() throws Exception {
		List<FileEntity> filesList = new ArrayList<>();
		try {			
			filesList = fileProxyService.getFilesList(folderId);
		} catch (UserConnectionException e) {
			// On a connection failure the proxy prompt is shown and the empty list is returned, so
			// done shows an empty list. Other exceptions reach get as an ExecutionException.
			ProxyDialog.showProxyQuestion();
		}
		return filesList;
	}

}
