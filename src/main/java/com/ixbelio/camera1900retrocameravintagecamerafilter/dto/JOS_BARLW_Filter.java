/*
 * Describes one filter by its id, maximum alpha, PorterDuff blending mode, name and premium flag,
 * all fixed at construction. JOS_BARLW_PreviewFilter copies the name and the flag from it.
 */
package com.ixbelio.camera1900retrocameravintagecamerafilter.dto;

import android.graphics.PorterDuff;

public class JOS_BARLW_Filter {
    private int id;
    private double maxAlpha;
    private PorterDuff.Mode mode;
    private String name;
    private boolean premium;

    public JOS_BARLW_Filter(int id, double maxAlpha, PorterDuff.Mode mode, String name, boolean premium) {
        this.id = id;
        this.maxAlpha = maxAlpha;
        this.mode = mode;
        this.name = name;
        this.premium = premium;
    }

    public JOS_BARLW_Filter(int id, double maxAlpha, PorterDuff.Mode mode, String name) {
        // A filter built without the flag counts as premium.
        this(id, maxAlpha, mode, name, true);
    }

    public int getId() {
        return id;
    }

    public double getMaxAlpha() {
        return maxAlpha;
    }

    public PorterDuff.Mode getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public boolean isPremium() {
        return premium;
    }
}
