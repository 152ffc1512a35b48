/*
 * Pairs a preview bitmap with the name and premium flag of the choice it shows. The second
 * constructor copies both from a JOS_BARLW_Filter, which must not be null.
 */
package com.ixbelio.camera1900retrocameravintagecamerafilter.dto;

import android.graphics.Bitmap;

public class JOS_BARLW_PreviewFilter {
    private Bitmap bitmap;
    private String name;
    private boolean premium;

    public JOS_BARLW_PreviewFilter(Bitmap bitmap, String name, boolean premium) {
        this.bitmap = bitmap;
        this.name = name;
        this.premium = premium;
    }

    public JOS_BARLW_PreviewFilter(Bitmap bitmap, JOS_BARLW_Filter filter) {
        this(bitmap, filter.getName(), filter.isPremium());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getName() {
        return name;
    }
}
