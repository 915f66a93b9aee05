/*
 * Immutable pairing of a view id, a title string resource id and a description.
 */
package com.obmeren.obd.model.menu;

public class MenuListItem {
    private final int id;
    private final int title;
    private final CharSequence description;

    public MenuListItem(int id, int title) {
        this.id = id;
        this.title = title;
        // The two-argument form stores an empty description rather than null, so getDescription
        // does not return null for it.
        this.description = "";
    }

    public MenuListItem(int id, int title, CharSequence description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public CharSequence getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public int getTitle() {
        return title;
    }
}
