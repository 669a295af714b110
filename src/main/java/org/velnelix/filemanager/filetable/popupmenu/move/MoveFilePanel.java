/*
 * Builds the folder chooser shown in the move dialog. The tree shows the folder with id "_root"
 * under the localized unsorted caption, followed by a MY_FILES node that holds every other folder
 * in sorted order. The tree sits in a scroll pane above the move button. The button's listener
 * gets this same tree along with the file id, dialog and refresh helper, so the selection made
 * here is what it reads on click.
 */
package org.velnelix.filemanager.filetable.popupmenu.move;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

import net.miginfocom.swing.MigLayout;

import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.filemanager.tree.FileManagerTree;
import org.velnelix.filemanager.tree.FileManagerTreeModel;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.ui.localization.LocalizedButton;
import org.velnelix.ui.localization.LocalizedTreeNode;

/**
 * Panel with dropdown list of folders and move file button.
 */
public class MoveFilePanel extends JPanel
{

   /**
    * List of entities that represents all user folders, used for folder dropdown.
    */
   private List<FolderEntity> entityList;

   /**
    * Move file button.
    */
   private JButton moveFileButton;

   /**
    * Id of file, that should be moved.
    */
   private String fileId;

   /**
    * Move file dialog entity.
    */
   private MoveFileDialog moveFileDialog;

    private RefreshFilesListHelper refreshFilesHelper;

    /**
    * @param entityList List of user's folders
    * @param fileId Id of moved file
    * @param moveFileDialog Move file dialog object
    */
   public MoveFilePanel(List<FolderEntity> entityList, String fileId, MoveFileDialog moveFileDialog,
                        RefreshFilesListHelper refreshFilesHelper)
   {
      super(new MigLayout());
      this.entityList = entityList;
      this.fileId = fileId;
      this.moveFileDialog = moveFileDialog;
        this.refreshFilesHelper = refreshFilesHelper;

        init();
   }

   private void init()
   {
      setBackground(Color.WHITE);

      // The root node has no user object, so the listener ignores it if it is selected.
      DefaultMutableTreeNode root = new DefaultMutableTreeNode();
      DefaultMutableTreeNode myFilesSet = new LocalizedTreeNode("MY_FILES");

      // Sorts the caller's list in place by FolderEntity's natural order, so the dialog's list is
      // reordered too; the loop keeps that order within each group.
      Collections.sort(entityList);

      for (FolderEntity entity : entityList)
      {
         // _root folder should be shown above
         if ("_root".equals(entity.getId()))
         {
            // Renames the entity object itself, so the localized caption replaces its name for
            // anything else holding this list.
            entity.setName(I18NMessages.get("UNSORTED"));
            // Added straight under the root rather than under MY_FILES; because myFilesSet is
            // appended after the loop, this row comes before it.
            root.add(new DefaultMutableTreeNode(entity));
         }
          else
          {
             DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(entity);
              // Each node carries the FolderEntity as its user object, which the listener casts
              // back when the button is pressed.
              myFilesSet.add(newChild);
          }

      }
       
      root.add(myFilesSet);

      FileManagerTreeModel treeModel = new FileManagerTreeModel(root);
      FileManagerTree foldersTree = new FileManagerTree(treeModel);
      foldersTree.setVisible(true);

      JScrollPane scrollPane = new JScrollPane(foldersTree);
      scrollPane.setBorder(BorderFactory.createEmptyBorder());
      scrollPane.setHorizontalScrollBar(null);
      
      // With no horizontal bar, names wider than the pane are clipped rather than scrolled; the
      // dialog is only 220 px wide.
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

      // Takes the full panel width and leaves a 10 px gap above the button on the next row.
      add(scrollPane, "gapleft 5px, w :100%:, growx, gapbottom 10px");

      moveFileButton = new LocalizedButton("MOVE_FILE");
      moveFileButton.setMaximumSize(new Dimension(200, 40));
      // The listener holds this tree, so it reads the selection at click time.
      moveFileButton.addActionListener(new MoveFileDialogActionListener(foldersTree, fileId, moveFileDialog,
                                                                        refreshFilesHelper));
      add(moveFileButton, "newline, gapleft 10px");

   }
}
