package org.velnelix.entities;

/**
 * An ad zone's page address and the seconds until it is to be fetched again.
 */
public class AdResponseEntity {
    private String adUrl;
    private Long delay;

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public Long getDelay() {
        return delay;
    }

    public void setDelay(Long delay) {
        this.delay = delay;
    }
}
