/*
 * Contract for adapters that build a view for each OBD command, refresh it with new results, and
 * expose the container that holds those views.
 */
package com.obmeren.obd.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.obmeren.obd.obdcommands.commands.ObdCommand;

public abstract class BaseItemAdapter {

    public abstract View createItemView(ObdCommand command);

    public abstract void updateView(ObdCommand command);

    public abstract ViewGroup getLayout();
}
