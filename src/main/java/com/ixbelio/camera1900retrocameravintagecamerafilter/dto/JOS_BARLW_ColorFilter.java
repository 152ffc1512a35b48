/*
 * Holds a resource id, a second resource id and a name, all fixed at construction; only the first
 * id can be read.
 */
package com.ixbelio.camera1900retrocameravintagecamerafilter.dto;

public class JOS_BARLW_ColorFilter {
    private int resId;
    private int unselectedResId;
    private String name;

    public JOS_BARLW_ColorFilter(int resId, int unselectedResId, String name) {
        this.resId = resId;
        this.unselectedResId = unselectedResId;
        this.name = name;
    }

    public int getResId() {
        return resId;
    }
}
