/*
 * Loads images by resource path and keeps each one in a shared table, so later requests for the
 * same path get the same object back; clear() empties the table.
 */
package com.rennolix.vuvuzela;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    private static final ImageCache instance = new ImageCache();
    private Hashtable cache;

    private ImageCache() {
        cache = new Hashtable();
    }

    public static ImageCache getInstance() {
        return instance;
    }

    public final Image load(String path) {
        if (cache.containsKey(path)) {
            return (Image) cache.get(path);
        }

        try {
            Image image = Image.createImage(path);
            cache.put(path, image);
            return image;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed load returns null and stores nothing, so the next request for that path tries
        // again.
        return null;
    }

    public final void clear() {
        cache.clear();
    }
}
