package org.velnelix.filemanager.filetable.progressbar;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.velnelix.entities.FileEntity;
import org.velnelix.ui.table.FileProgressBar;

/**
 * Custom progress cell, which can be drawed while file upload.
 */
public class FileProgressCell extends JPanel
{

   /**
    * Progress bar, which displays file upload process.
    */
   private FileProgressBar progressBar;

   /**
    * True, if need to draw progress bar, near specified file.
    */
   private boolean needToDisplayProgress;

   /**
    * File entity, which is displayed near progress bar.
    */
   private FileEntity fileEntity;

   public FileProgressCell()
   {
      // Zero insets let the bar use the whole table cell.
      super(new MigLayout("insets 0"));
      init();
   }

   private void init()
   {
      // The range is 0 to 100, matching the percent values passed in by FileProgress.
      progressBar = new FileProgressBar(0, 100);
      // hmax keeps the bar from stretching to the full row height.
      add(progressBar, "hmax 15px, gapleft 10px, gapright 5px, gaptop 3px");
   }

   public void setValue(int value)
   {
      progressBar.setValue(value);
   }

   /**
    * @return File entity, which is displayed near progress bar
    */
   public FileEntity getFileEntity()
   {
      return fileEntity;
   }

   /**
    * @param fileEntity File entity, which is displayed near progress bar
    */
   public void setFileEntity(FileEntity fileEntity)
   {
      this.fileEntity = fileEntity;
   }

   /**
    * @return True - if progress bar is drawed near current file entity
    */
   public boolean isNeedToDisplayProgress()
   {
      return needToDisplayProgress;
   }

   /**
    * @param needToDisplayProgress True - if progress bar is drawed near current file entity
    */
   public void setNeedToDisplayProgress(boolean needToDisplayProgress)
   {
      // This class only stores the flag. The bar is added and drawn whatever its value.
      this.needToDisplayProgress = needToDisplayProgress;
   }
}
