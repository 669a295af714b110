package org.velnelix.filemanager.filetable.popupmenu.move;

import java.util.List;

import javax.swing.JDialog;

import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.filemanager.service.FolderProxyService;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;

/**
 * Dialog for selecting target folder on move file.
 */
public class MoveFileDialog extends JDialog
{

   /**
    * File id that should be moved.
    */
   private String fileId;

    private RefreshFilesListHelper refreshFilesHelper;


    public MoveFileDialog(String fileId, RefreshFilesListHelper refreshFilesHelper)
    {
        // The owner is the main frame and the dialog is modal, so setVisible(true) in init()
        // blocks this constructor until the dialog is hidden.
        super(UserContext.getInstance().getMainFrame(), true);
        this.fileId = fileId;
        this.refreshFilesHelper = refreshFilesHelper;
        init();
    }

    private void init()
    {
        List<FolderEntity> entityList = FolderProxyService.getInstance().getUserFoldersList();
        setContentPane(new MoveFilePanel(entityList, fileId, this, refreshFilesHelper));
        setTitle(I18NMessages.get("CHOOSE_FOLDER_FOR_MOVE"));

        // Base height - 100 px
        // For large number of folder - increase size, by + 21 px for each folder, at most 400 px
        int height = Math.min(400, 100 + 21 * entityList.size());
        // Width is fixed at 220 px. For example, 5 folders give 100 + 105 = 205 px, and 15 folders
        // would give 415 px, which is capped at 400.
        setSize(220, height);
        setLocationRelativeTo(UserContext.getInstance().getMainFrame());
        // This must stay last: because the dialog is modal, this call blocks, so the content,
        // title and size must already be set.
        setVisible(true);
    }
}
