package org.velnelix.testsupport;

import java.io.File;

import org.velnelix.entities.FileEntity;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.entities.UpDownloadProgressCell;
import org.velnelix.filemanager.filetable.FileManagerTableModel;
import org.velnelix.filemanager.filetable.progressbar.FileProgress;
import org.velnelix.filemanager.filetable.progressbar.FileProgressCell;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.upload.table.UpDownloadTableModel;

/** Upload rows built without the main window. */
public class UploadRows {

    /** A row as UploadFilesListener makes it for a chosen file, into Unsorted. */
    public static FileProgress progress(File file, UpDownloadEntity record) {
        FileEntity entity = new FileEntity();
        entity.setName(file.getName());
        entity.setSize(file.length());
        entity.setActualFile(file);
        FileProgressCell cell = new FileProgressCell();
        entity.setProgressBar(cell);
        RefreshFilesListHelper helper = new RefreshFilesListHelper();
        FileProgress progress = new FileProgress(entity, new FileManagerTableModel(helper), "_root", helper);
        progress.setFileProgressCell(cell);
        record.setName(file.getName());
        record.setFolderId("_root");
        record.setStatus("IN_PROGRESS");
        record.setProgressBar(new UpDownloadProgressCell());
        progress.setUpDownloadEntity(record);
        progress.setUpDownloadTableModel(new UpDownloadTableModel());
        return progress;
    }
}
