package com.eldalia.hotgirlwallpapersphoto;

import java.io.Serializable;

/**
 * One photo: url is the full-size link (or a local file path for downloaded photos), urlDetail
 * the medium-size link shown in grids and viewers.
 */
public class ImageItem implements Serializable {
    private String name;
    private String url;
    private String urlDetail;
    private long lastModified;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlDetail() {
        return urlDetail;
    }

    public void setUrlDetail(String urlDetail) {
        this.urlDetail = urlDetail;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
