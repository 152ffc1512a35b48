/*
 * Pairs a string resource id naming the ratio with a width and a height, all fixed at
 * construction.
 */
package com.ixbelio.camera1900retrocameravintagecamerafilter.dto;

public class JOS_BARLW_AspectRatio {
    private int nameResId;
    private int width;
    private int height;

    public JOS_BARLW_AspectRatio(int nameResId, int width, int height) {
        this.nameResId = nameResId;
        this.width = width;
        this.height = height;
    }

    public int getNameResId() {
        return nameResId;
    }
}
