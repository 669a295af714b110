package org.velnelix.entities;

import java.util.Date;

import org.velnelix.i18n.I18NMessages;

/**
 * One row of the uploads or downloads table. Its status is held as a message key, so the row
 * shows it in the current language. Equality is identity: the entity keys the progress holder
 * while its fields are still being filled in.
 */
public class UpDownloadEntity {
    private String id;
    private String name;
    private Long size;
    private Date date;
    private String destination;
    private String destinationFolder;
    private String folderId;
    private String description;
    private Long speed;
    private Long time;
    private String statusName;
    private UpDownloadProgressCell progressBar;
    private boolean fileDeletedFromTable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestinationFolder() {
        return destinationFolder;
    }

    public void setDestinationFolder(String destinationFolder) {
        this.destinationFolder = destinationFolder;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getSpeed() {
        return speed;
    }

    public void setSpeed(Long speed) {
        this.speed = speed;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * The status in the current language, or null before any status is set.
     */
    public String getStatus() {
        return statusName == null ? null : I18NMessages.get(statusName);
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatus(String statusName) {
        this.statusName = statusName;
    }

    public UpDownloadProgressCell getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(UpDownloadProgressCell progressBar) {
        this.progressBar = progressBar;
    }

    public boolean isFileDeletedFromTable() {
        return fileDeletedFromTable;
    }

    public void setFileDeletedFromTable(boolean fileDeletedFromTable) {
        this.fileDeletedFromTable = fileDeletedFromTable;
    }
}
