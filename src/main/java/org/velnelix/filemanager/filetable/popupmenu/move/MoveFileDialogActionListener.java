/*
 * Handles the move button in the move dialog. It reads the folder picked in the tree that the
 * panel built and asks the file service to move the file there. It then closes the dialog and has
 * the refresh helper update that folder's file count and the file list on screen.
 */
package org.velnelix.filemanager.filetable.popupmenu.move;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.velnelix.entities.FileEntity;
import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.filemanager.tree.FileManagerTree;
import org.velnelix.services.commons.FileProxyService;

/**
 * Listener on move file button in move file dialog.
 */
public class MoveFileDialogActionListener implements ActionListener
{

   /**
    * Jtree with list of folders.
    */
   private FileManagerTree foldersTree;

   private String fileId;

   private MoveFileDialog moveFileDialog;

    private RefreshFilesListHelper refreshFilesHelper;

    /**
    * @param foldersTree
    *            - jtree with dropdown folders
    */
   public MoveFileDialogActionListener(FileManagerTree foldersTree, String fileId, MoveFileDialog moveFileDialog,
                                       RefreshFilesListHelper refreshFilesHelper)
   {
       this.foldersTree = foldersTree;
      this.fileId = fileId;
      this.moveFileDialog = moveFileDialog;
        this.refreshFilesHelper = refreshFilesHelper;
    }

   public void actionPerformed(ActionEvent e)
   {
      // Clicking with nothing selected does nothing and leaves the dialog open.
      if (foldersTree.getSelectionPath() == null)
      {
         return;
      }
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) foldersTree.getSelectionPath().getLastPathComponent();

      // When user chooses folder (not dropdown or empty row)
      if (node.getUserObject() != null && !(node.getUserObject() instanceof String))
      {
         // Any other user object is cast to FolderEntity, so folder rows must carry the entity
         // itself, as the panel's nodes do.
         FolderEntity selectedFolder = (FolderEntity) node.getUserObject();
         FileProxyService.getInstance().moveFile(fileId, selectedFolder.getId());
         // The list is fetched after the move, so its size is taken once the file has been moved
         // and becomes the target folder's count.
         List<FileEntity> filesListInFolderThatWasSelected =
                         FileProxyService.getInstance().getFilesList(selectedFolder.getId());
         // Closing dialog and updating current list
         moveFileDialog.setVisible(false);
         moveFileDialog.dispose();

          // Only the target folder's count is passed to the helper here; the folder the file left
          // is not named.
          refreshFilesHelper.refreshFilesCntForFolder(selectedFolder.getId(),
                                                      filesListInFolderThatWasSelected.size());
          // Reloads the files of the folder selected in the main view, after the dialog is closed.
          refreshFilesHelper.refreshFilesForSelectedFolder();
      }
   }
}
