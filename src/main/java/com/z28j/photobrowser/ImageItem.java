package com.z28j.photobrowser;

public class ImageItem {
    public String url = null;

    public ImageItem(String url) {
        this.url = url;
    }
}
