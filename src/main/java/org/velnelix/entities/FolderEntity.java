package org.velnelix.entities;

/**
 * A folder of the account. The folder trees show it by its name and sort it by name.
 */
public class FolderEntity implements Comparable<FolderEntity> {
    private String id;
    private String name;
    private String filesCnt;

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

    public String getFilesCnt() {
        return filesCnt;
    }

    public void setFilesCnt(String filesCnt) {
        this.filesCnt = filesCnt;
    }

    @Override
    public int compareTo(FolderEntity other) {
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
    }

    @Override
    public String toString() {
        return name;
    }
}
