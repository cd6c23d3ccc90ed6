/*
 * Holds one image path, fixed at construction and read-only afterwards.
 */
package com.app.huibo.bean;

/** An image of a list, by its path. */
public class ImageItem {
    private final String path;

    public ImageItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
