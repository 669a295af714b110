/*
 * Loads the user's folder list in the background, using the session token from the user context,
 * and passes it to the folders panel on the event thread.
 */
package org.velnelix.filemanager.workers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.service.FolderProxyService;
import org.velnelix.logger.AppLogger;
import org.velnelix.usercontext.UserContext;

public class LoadFoldersListWorker extends SwingWorker<List<FolderEntity>, Void> {
	
	private FoldersPanel foldersPanel;
	private JFrame resultFrame;
		
	public LoadFoldersListWorker(FoldersPanel foldersPanel) {
		super();
		this.foldersPanel = foldersPanel;
	}

	@Override
	protected void done() {
		// Only an interrupted or failed get lands in the catches below, and in that case the panel
		// is left unchanged.
		try {
			List<FolderEntity> entityList = get();
			foldersPanel.setFoldersList(entityList);
		} catch (InterruptedException e) {
			AppLogger.getInstance().error("Error during getting entities list", e);
		} catch (ExecutionException e) {
			AppLogger.getInstance().error("Error during getting entities list", e);
		}
	}
	
	@Override
	protected List<FolderEntity> doInBackground() throws Exception {
		FolderProxyService service = FolderProxyService.getInstance();
		List<FolderEntity> entityList = new ArrayList<FolderEntity>();
		try {
			entityList = service.getUserFoldersList(UserContext.getInstance().getToken());
		} catch (Throwable e) {
			AppLogger.getInstance().error("Error during getting folders list from server", e);
		}
		return entityList;
	}

}
