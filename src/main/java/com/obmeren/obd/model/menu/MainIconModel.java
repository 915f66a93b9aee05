/*
 * Holds one main-menu icon: a view id, a title, a drawable id, an optional activity class name, an
 * optional click listener and a flag for needing a connection. The five-argument constructor
 * delegates with a null class name, and every field is read only through getters.
 */
package com.obmeren.obd.model.menu;

import android.view.View;

public class MainIconModel {
    /**
     * Only id is final, but with no setters the other fields are also fixed after construction.
     */
    private final int id;

    private String title;
    private int icon;
    private String activityClassName;
    private View.OnClickListener onClickListener;
    private boolean mustBeConnected;

    public MainIconModel(
            int id,
            String title,
            int icon,
            View.OnClickListener onClickListener,
            boolean mustBeConnected
    ) {
        this(id, title, icon, null, onClickListener, mustBeConnected);
    }

    public MainIconModel(
            int id,
            String title,
            int icon,
            String activityClassName,
            View.OnClickListener onClickListener,
            boolean mustBeConnected
    ) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.activityClassName = activityClassName;
        this.mustBeConnected = mustBeConnected;
        this.onClickListener = onClickListener;
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMustBeConnected() {
        return mustBeConnected;
    }
}
