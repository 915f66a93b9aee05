/*
 * Common contract for adapters that build a view for an ObdCommand, refresh it with later results,
 * and expose their container.
 */
package com.obmeren.obd.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.obmeren.obd.obdcommands.commands.ObdCommand;

public abstract class BaseItemAdapter {

    public abstract View createItemView(ObdCommand command);

    public abstract void updateView(ObdCommand command);

    public abstract ViewGroup getLayout();

}
