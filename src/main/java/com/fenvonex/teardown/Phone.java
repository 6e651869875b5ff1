/*
 * Holds a list entry's display name, its index into CustomListView's image URLs, and an overlay
 * drawable.
 */
package com.fenvonex.teardown;

import android.graphics.drawable.Drawable;

public class Phone {
    public String name;
    public Integer position;
    public Drawable overlay;

    public Phone(String name, Integer position, Drawable overlay) {
        this.name = name;
        this.position = position;
        this.overlay = overlay;
    }

    public String getName() {
        return name;
    }

    public Integer getPosition() {
        return position;
    }
}
