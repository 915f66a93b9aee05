/*
 * Renders one OBD command as an inflated row with its name, result text and a status icon, and
 * refreshes that row as new readings arrive. createItemView inflates the row without attaching it
 * and keeps its title, subhead and icon views in fields. updateView rewrites those views, and
 * subclasses reuse them for trouble-code rows. One instance therefore backs one row, and
 * createItemView must be called before updateView.
 */
package com.obmeren.obd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeren.obd.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;

public class MainItemAdapter extends BaseItemAdapter {

    protected Context context;
    protected int itemLayout;
    protected LinearLayout layout;
    protected TextView tvTitle;
    protected TextView tvSubhead;
    protected ImageView ivStatusIcon;

    /**
     * Protected, so subclasses can read the icon chosen at creation; updateView picks its icon
     * into a local instead.
     */
    protected int imageStatusRes;

    public MainItemAdapter(Context context, int itemLayout, LinearLayout layout) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.layout = layout;
    }

    @Override
    public View createItemView(ObdCommand command) {
        View view = LayoutInflater.from(context).inflate(itemLayout, layout, false);

        this.tvTitle = view.findViewById(R.id.tv_title);
        this.tvTitle.setText(command.getCommandName(context));

        this.tvSubhead = view.findViewById(R.id.tv_subhead);
        this.tvSubhead.setText(command.getCommandResult(context));

        // Status 1 maps to positive, -1 to negative, and anything else, for example 0 or 2, to
        // neutral.
        switch (command.getResultStatus()) {
            case 1:
                imageStatusRes = R.drawable.layer_list_status_positive;
                break;
            case -1:
                imageStatusRes = R.drawable.layer_list_status_negative;
                break;
            // set R.drawable.layer_list_status_neutral by default
            default:
                imageStatusRes = R.drawable.layer_list_status_neutral;
                break;
        }

        this.ivStatusIcon = view.findViewById(R.id.iv_status_icon);
        this.ivStatusIcon.setImageResource(imageStatusRes);

        return view;
    }

    @Override
    public void updateView(ObdCommand command) {
        // Only the result and icon change; the title stays as it was set when the row was created.
        this.tvSubhead.setText(command.getCommandResult(context));

        int imageRes;
        switch (command.getResultStatus()) {
            case 1:
                imageRes = R.drawable.layer_list_status_positive;
                break;
            case -1:
                imageRes = R.drawable.layer_list_status_negative;
                break;
            // set R.drawable.layer_list_status_neutral by default
            default:
                imageRes = R.drawable.layer_list_status_neutral;
                break;
        }

        this.ivStatusIcon.setImageResource(imageRes);
    }

    @Override
    public LinearLayout getLayout() {
        // Unlike ChartAdapter, this returns the container with its children intact.
        return layout;
    }
}
