package org.velnelix.filemanager.filetable.progressbar;

import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.velnelix.entities.FileEntity;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.filemanager.filetable.FileManagerTableModel;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.services.commons.FileProxyService;
import org.velnelix.upload.table.UpDownloadTableModel;
import org.velnelix.usercontext.UserContext;

/**
 * Contains information about file upload in progress:
 * percent of completion, time and speed.
 */
public class FileProgress
{

   /**
    * Folder id, in which file is located.
    */
   private String folderId;

   /**
    * File, which upload is in progress.
    */
   private FileEntity file;

   /**
    * File manager table model, notified on progress changes.
    */
   private FileManagerTableModel fileManagerTableModel;

   /**
    * Custom progressbar cell, which is used to directly set percent of completion.
    */
   private FileProgressCell fileProgressCell;

   /**
    * Corresponding to {@link FileProgress#file} up download entity,
    * used to make correct columns setting.
    */
   private UpDownloadEntity upDownloadEntity;

   /**
    * Up download table model, it's need to be notified there that
    * table should be updated.
    */
   private UpDownloadTableModel upDownloadTableModel;

   /**
    * Initial upload time, used to recalculate speed and time, left to upload.
    */
   private Date initialTime;

    /**
     * Need to notify from here on file upload complete;
     */
    private final RefreshFilesListHelper refreshFilesListHelper;

    /**
     * Speed and time left are measured from construction. The up-download entity and its table
     * model are set later through setters and must be present before any progress update, or those
     * calls throw NullPointerException.
     */
    public FileProgress(FileEntity file, FileManagerTableModel fileManagerTableModel, String folderId, RefreshFilesListHelper refreshFilesListHelper)
   {
      this.folderId = folderId;
      this.file = file;
      this.fileManagerTableModel = fileManagerTableModel;
      this.initialTime = new Date();
        this.refreshFilesListHelper = refreshFilesListHelper;
    }

   /**
    * @return File folder id
    */
   public String getFolderId()
   {
      return folderId;
   }

   /**
    * @return File, which progress is being updated
    */
   public FileEntity getFile()
   {
      return this.file;
   }

    /**
    * @return File's progress cell
    */
   public FileProgressCell getFileProgressCell()
   {
      return this.fileProgressCell;
   }

   /**
    * Sets new progress cell to file.
    *
    * @param fileProgressCell Progress cell, which appears near file name in file manager
    */
   public void setFileProgressCell(FileProgressCell fileProgressCell)
   {
      this.fileProgressCell = fileProgressCell;
   }

   /**
    * Sets bytes count, which was sent to server
    *
    * @param uploadedBytes Uploaded bytes
    */
   public void setUploadedBytes(long uploadedBytes)
   {
      // Counting percents of upload process
      int uploadedPercents = file.getSize() == 0 ? 100 : (int) (100L * uploadedBytes / file.getSize());

      // Recalculating time and speed columns
      long currentTime = new Date().getTime();
      // Bytes per millisecond times 8000 gives bits per second. For example, 500,000 bytes after
      // 2,000 ms gives 2,000,000.
      Long speed = Long.valueOf(8000 * uploadedBytes / (currentTime - initialTime.getTime()));

      // At zero bytes sent there is no rate to extrapolate from, so the time column keeps its
      // previous value.
      if (uploadedBytes != 0)
      {
         // Time left in milliseconds is the remaining bytes times the elapsed time per byte. For
         // example, a 1,000,000-byte file with 250,000 bytes sent after 5,000 ms gives 750,000 *
         // 5,000 / 250,000 = 15,000 ms.
         Long timeLeft = (file.getSize() - uploadedBytes)
                       * (currentTime - initialTime.getTime())
                       / uploadedBytes;
         upDownloadEntity.setTime(timeLeft);
      }

      upDownloadEntity.setSpeed(speed);

      // The percent is truncated, so 999 of 1,000 bytes reads 99, and 100 (success) is reached
      // only when every byte is sent. An empty file has none to send, so it reads 100.
      setProgress(uploadedPercents);
   }

   /**
    * Sets upload percent to progress bar and notifies file manager table,
    * that it's need to be updated.
    *
    * @param progress Percent of completion
    */
   public void setProgress(int progress)
   {
	  // Without a progress bar nothing is updated, including the entity's status and the tables.
	  if(file.getProgressBar() == null)
      {
         return;
      }

      // Resetting progress - if upload thread is stopped
      if(UserContext.getInstance().isUploadThreadStopped())
      {
         file.getProgressBar().setValue(0);
         // This clears only the file manager cell; the entity's status and progress bar are left
         // as they were.
         updateTableModels();
         return;
      }

      file.getProgressBar().setValue(progress);

	   System.out.println("Set to up download entity: " + progress);
	   
      // Status In progress file uploading is in progress
      if (progress > 0 && !"SUCCESS_CAPTION".equalsIgnoreCase(upDownloadEntity.getStatusName()))
      {
         // This never moves a finished upload back to IN_PROGRESS.
         upDownloadEntity.setStatus("IN_PROGRESS");
      }

      if(progress == 100)
      {
         // Reaching 100 marks success even before finishUpDownload runs.
         upDownloadEntity.setStatus("SUCCESS_CAPTION");
      }

      upDownloadEntity.getProgressBar().setValue(progress);

      updateTableModels();
   }

   /**
    * Sets given status to current file.
    *
    * @param status New status of file
    */
   public void setStatus(String status)
   {
      upDownloadEntity.setStatus(status);
   }

   /**
    * Clears up download entity columns.
    */
   public void resetTimeSpeedProgress()
   {
      // A zero value leaves the status unchanged. Time and speed are cleared even when setProgress
      // returns early.
      setProgress(0);
      upDownloadEntity.setTime(null);
      upDownloadEntity.setSpeed(null);
   }

   /**
    * Refreshes file manager table models.
    */
   public void updateTableModels()
   {
      // Only the first getInProgressFilesCnt() rows are repainted, so in-progress files are
      // expected at the top of the table.
      for(int i = 0; i < fileManagerTableModel.getInProgressFilesCnt(); i++)
      {
         // The status column holds the progress cell
         fileManagerTableModel.fireTableCellUpdated(i, FileManagerTableModel.STATUS_COLUMN_INDEX);
      }

      // Updating up download table model
      getUpDownloadTableModel().fireAllRowsUpdated();
   }


   /**
    * Sets up download entity to current file progress, which is used
    * to change corresponding columns status - progress, time and speed.
    *
    * @param upDownloadEntity File up download entity
    */
   public void setUpDownloadEntity(UpDownloadEntity upDownloadEntity)
   {
      this.upDownloadEntity = upDownloadEntity;
   }

   public UpDownloadTableModel getUpDownloadTableModel()
   {
      return upDownloadTableModel;
   }

   public void setUpDownloadTableModel(UpDownloadTableModel upDownloadTableModel)
   {
      this.upDownloadTableModel = upDownloadTableModel;
   }


   /**
    * Completes uploading file to server.
    */
   public void finishUpDownload()
   {
      // Setting up download status as SUCCESS
      upDownloadEntity.setStatus("SUCCESS_CAPTION");

      // Clearing time for file
      upDownloadEntity.setTime(null);

      // Filling progress bar
      upDownloadEntity.getProgressBar().setValue(100);

      // Removing file from files in progress list
      fileManagerTableModel.removeInProgressFileEntity(upDownloadEntity.getName(), upDownloadEntity.getFolderId());

      // If up download folder was selected in files tree, it's need to update files in it
      refreshFilesListHelper.refreshIfFolderSelected(folderId);

      // Notifying up download table that all rows should be updated
      getUpDownloadTableModel().fireAllRowsUpdated();
   }

   public boolean isFileDeletedFromTable()
   {
      return upDownloadEntity.isFileDeletedFromTable();
   }

   public void clearFileManagerProgress()
   {
      // The in-progress entry is removed first, so the reloaded list replaces it instead of
      // showing it beside the real file.
      fileManagerTableModel.removeInProgressFileEntity(upDownloadEntity.getName(),
                                                       upDownloadEntity.getFolderId());
      // Refreshing files in the folder the table shows, which need not be the upload's folder
      List<FileEntity> filesList = FileProxyService.getInstance().getFilesList(refreshFilesListHelper.getFoldersPanel().getSelectedFolderId());
      fileManagerTableModel.setFileEntities(filesList);

      // Refreshing table model
      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
              // Posted with invokeLater, so table listeners are notified on the Swing event
              // thread.
              fileManagerTableModel.fireTableDataChanged();
          }
      });
   }

}
