/*
 * Holds one row of the file table as a plain bean with no checks. Most fields are filled from the
 * file listing: id, name, password, size, download count, and the creation and deletion dates. For
 * a local file being uploaded, the row instead carries the File itself and a progress cell. Until
 * a setter runs, every object field is null and the flag is false, so readers must allow for null
 * in any field the listing or upload did not set.
 */
package org.velnelix.entities;

import java.io.File;
import java.util.Date;

import org.velnelix.filemanager.filetable.progressbar.FileProgressCell;

/**
 * A file of the account as the file listing gives it, or a local file that is being uploaded into
 * the listed folder (then it has its actual file and a progress cell).
 */
public class FileEntity {
    private String id;
    private String name;
    private String password;
    /**
     * Boxed, so a size that was never set stays null instead of reading as zero bytes.
     */
    private Long size;
    private Integer downloadNum;
    private Date created;
    private Date willBeDeleted;
    private FileProgressCell progressBar;
    private boolean needToDisplayProgressBar;
    /**
     * Set only for upload rows. Rows built from the listing leave it null.
     */
    private File actualFile;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Integer getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(Integer downloadNum) {
        this.downloadNum = downloadNum;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getWillBeDeleted() {
        return willBeDeleted;
    }

    public void setWillBeDeleted(Date willBeDeleted) {
        this.willBeDeleted = willBeDeleted;
    }

    public FileProgressCell getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(FileProgressCell progressBar) {
        this.progressBar = progressBar;
    }

    public void setNeedToDisplayProgressBar(boolean needToDisplayProgressBar) {
        this.needToDisplayProgressBar = needToDisplayProgressBar;
    }

    public File getActualFile() {
        return actualFile;
    }

    public void setActualFile(File actualFile) {
        this.actualFile = actualFile;
    }
}
