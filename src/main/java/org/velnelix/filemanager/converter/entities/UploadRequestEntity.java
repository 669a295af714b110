/*
 * Holds three values for one upload request, an upload URL, a progress URL and a size limit in
 * megabytes, as a mutable bean with getters and setters; equals compares all three fields and
 * treats two nulls as equal.
 */
package org.velnelix.filemanager.converter.entities;

public class UploadRequestEntity {
    private String        uploadUrl;

    private Long          maxFileSizeMb;
    
    private String        progressUrl;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public Long getMaxFileSizeMb() {
        return maxFileSizeMb;
    }

    public void setMaxFileSizeMb(Long maxFileSizeMb) {
        this.maxFileSizeMb = maxFileSizeMb;
    }

    public String getProgressUrl() {
        return progressUrl;
    }

    public void setProgressUrl(String progressUrl) {
        this.progressUrl = progressUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UploadRequestEntity that = (UploadRequestEntity) o;

        if (maxFileSizeMb != null ? !maxFileSizeMb.equals(that.maxFileSizeMb) : that.maxFileSizeMb != null) return false;
        if (progressUrl != null ? !progressUrl.equals(that.progressUrl) : that.progressUrl != null) return false;
        if (uploadUrl != null ? !uploadUrl.equals(that.uploadUrl) : that.uploadUrl != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with the usual 31 multiplier, using 0 for a null field, so
        // objects that are equal under equals get the same hash; the field order here differs from
        // equals, which doesn't change the result.
        int result = uploadUrl != null ? uploadUrl.hashCode() : 0;
        result = 31 * result + (progressUrl != null ? progressUrl.hashCode() : 0);
        result = 31 * result + (maxFileSizeMb != null ? maxFileSizeMb.hashCode() : 0);
        return result;
    }
}
