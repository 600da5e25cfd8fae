/*
 * Holds one ImageView until it is released. The static release lets a caller write holder =
 * ImageHolder.release(holder) and handles a null holder.
 */
package com.jalbevex.tarot;

import android.widget.ImageView;

/**
 * The image of the symmetry view.
 */
public class ImageHolder {

    private ImageView image;

    public ImageHolder(ImageView image) {
        this.image = image;
    }

    public void release() {
        image = null;
    }

    /**
     * Releases the holder, if any, and returns null for the caller's field.
     */
    public static ImageHolder release(ImageHolder holder) {
        if (holder != null) holder.release();
        return null;
    }
}
