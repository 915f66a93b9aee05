/*
 * Builds one standalone row view per ObdCommand, showing its name, its result text and a status
 * icon chosen from its result status, for adding to the LinearLayout passed at construction. The
 * title, subhead and icon views of the last row built are kept in fields. updateView therefore
 * always writes into the most recently created row and needs createItemView to have run first.
 */
package com.obmeren.obd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeren.obd.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;

public class MainItemAdapter extends BaseItemAdapter {
    //region FIELDS
    protected LinearLayout layout;
    protected TextView tvTitle;
    protected TextView tvSubhead;
    protected ImageView ivStatusIcon;
    protected int itemLayout;
    protected Context context;
    /**
     * Holds the icon chosen by the latest createItemView. updateView picks its icon into a local
     * and leaves this field unchanged.
     */
    protected int imageStatusRes;
    //endregion

    //region CONSTRUCTOR
    public MainItemAdapter(Context context, int itemLayout, LinearLayout mainLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.layout = mainLayout;
    }
    //endregion

    //region PUBLIC METHODS
    @Override
    public View createItemView(ObdCommand command) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The row is inflated against layout only for its layout params and is not attached; the
        // caller adds it.
        View view = inflater.inflate(itemLayout, layout, false);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(command.getCommandName(context));

        tvSubhead = view.findViewById(R.id.tv_subhead);
        tvSubhead.setText(command.getCommandResult(context));

        // 1 - positive, -1 - negative, anything else - neutral
        switch (command.getResultStatus()) {
            case ObdCommand.RESULT_STATUS_POSITIVE:
                imageStatusRes = R.drawable.layer_list_status_positive;
                break;
            case ObdCommand.RESULT_STATUS_NEGATIVE:
                imageStatusRes = R.drawable.layer_list_status_negative;
                break;
            default:
                imageStatusRes = R.drawable.layer_list_status_neutral;
        }
        ivStatusIcon = view.findViewById(R.id.iv_status_icon);
        ivStatusIcon.setImageResource(imageStatusRes);
        return view;
    }

    @Override
    public void updateView(ObdCommand command) {
        // Writes through tvSubhead and ivStatusIcon, which are the views of the latest row
        // created, not a row looked up for this command. With several rows built, only the last
        // one changes.
        tvSubhead.setText(command.getCommandResult(context));
        int statusRes;
        switch (command.getResultStatus()) {
            case ObdCommand.RESULT_STATUS_POSITIVE:
                statusRes = R.drawable.layer_list_status_positive;
                break;
            case ObdCommand.RESULT_STATUS_NEGATIVE:
                statusRes = R.drawable.layer_list_status_negative;
                break;
            default:
                statusRes = R.drawable.layer_list_status_neutral;
        }
        ivStatusIcon.setImageResource(statusRes);
    }

    @Override
    public LinearLayout getLayout() {
        return layout;
    }
    //endregion
}
