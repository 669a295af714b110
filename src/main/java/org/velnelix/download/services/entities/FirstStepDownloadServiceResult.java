package org.velnelix.download.services.entities;

/**
 * The answer to a download request: a direct download URL, or for free accounts the delay and
 * the token that the captcha step trades for the URL.
 */
public class FirstStepDownloadServiceResult {
    private String downloadUrl;
    private String downloadToken;
    private Long delay;
    private String mode;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadToken() {
        return downloadToken;
    }

    public void setDownloadToken(String downloadToken) {
        this.downloadToken = downloadToken;
    }

    public Long getDelay() {
        return delay;
    }

    public void setDelay(Long delay) {
        this.delay = delay;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
