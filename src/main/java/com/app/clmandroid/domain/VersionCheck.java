package com.app.clmandroid.domain;

/**
 * Model for the play store url and version of the application.
 *
 */
public class VersionCheck {
    /**
     * Package-private fields, so classes in the same package can set them without the setters.
     */
    String playStoreUrl;
    String version;
    
    public String getPlayStoreUrl() {
        return playStoreUrl;
    }
    public void setPlayStoreUrl(String playStoreUrl) {
        this.playStoreUrl = playStoreUrl;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }

}
