/*
 * Holds the immutable text of one list row, plus a flag for custom styling that only the
 * three-argument constructor can set.
 */
package com.alvetor.language.differentchoicelist.model.commands.model;

/**
 * A list row: title and description. The search matches on toString(), which is the title.
 */
public class ItemCommandModel {

    private final String title;
    private final String description;
    private final boolean customStyle;

    public ItemCommandModel(String title, String description) {
        // Rows made this way never use the custom style.
        this(title, description, false);
    }

    public ItemCommandModel(String title, String description, boolean customStyle) {
        this.title = title;
        this.description = description;
        this.customStyle = customStyle;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isCustomStyle() {
        return customStyle;
    }

    @Override
    public String toString() {
        // A null title yields an empty string, so matching never sees the text "null".
        return title == null ? "" : title;
    }
}
