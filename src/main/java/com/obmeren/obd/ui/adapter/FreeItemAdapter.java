/*
 * Base item adapter that inflates one row per OBD command, showing the command's name, its result
 * text and a status icon chosen from its result status. The title, subhead and icon views of the
 * last row created are kept in fields, so updateView and subclasses act only on the most recent
 * item. While the app is free and freeze frame is not unlocked, the result text is replaced by a
 * full-version notice.
 */
package com.obmeren.obd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.obdcommands.commands.ObdCommand;

public class FreeItemAdapter extends BaseItemAdapter {

    /**
     * These protected fields are read by the DTC adapters, which fill in the views after calling
     * createItemView.
     */
    protected Context context;
    protected int itemLayout;
    protected LinearLayout layout;

    /**
     * Overwritten on every createItemView call, so they always point at the newest row.
     */
    protected TextView tvTitle;
    protected TextView tvSubhead;

    protected ImageView ivStatusIcon;
    protected int imageStatusRes;

    public FreeItemAdapter(Context context, int itemLayout, LinearLayout layout) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.layout = layout;
    }

    @Override
    public View createItemView(ObdCommand command) {
        // Inflated against layout for params but not attached; callers add it through getLayout().
        View view = LayoutInflater.from(context).inflate(itemLayout, layout, false);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(command.getCommandName(context));
        tvSubhead = view.findViewById(R.id.tv_subhead);
        // Real values are shown when the full version is owned or freeze frame has been unlocked.
        if (Settings.getInstance(context).isFree() && !Settings.getInstance(context).isFreezeFrameUnlocked()) {
            tvSubhead.setText(context.getString(R.string.value_is_available_in_full_version));
        } else {
            tvSubhead.setText(command.getCommandResult(context));
        }
        // Negative and positive statuses get their own drawables; any other value falls back to
        // neutral.
        switch (command.getResultStatus()) {
            case ObdCommand.RESULT_STATUS_NEGATIVE:
                imageStatusRes = R.drawable.layer_list_status_negative;
                break;
            case ObdCommand.RESULT_STATUS_POSITIVE:
                imageStatusRes = R.drawable.layer_list_status_positive;
                break;
            default:
                imageStatusRes = R.drawable.layer_list_status_neutral;
                break;
        }
        ivStatusIcon = view.findViewById(R.id.iv_status_icon);
        // The resource id also stays in imageStatusRes for subclasses.
        ivStatusIcon.setImageResource(imageStatusRes);
        return view;
    }

    /**
     * Requires createItemView to have run first, since it writes to the views stored then; only
     * the newest row changes.
     */
    @Override
    public void updateView(ObdCommand command) {
        if (Settings.getInstance(context).isFree() && !Settings.getInstance(context).isFreezeFrameUnlocked()) {
            tvSubhead.setText(context.getString(R.string.value_is_available_in_full_version));
        } else {
            tvSubhead.setText(command.getCommandResult(context));
        }
        int statusRes;
        switch (command.getResultStatus()) {
            case ObdCommand.RESULT_STATUS_NEGATIVE:
                statusRes = R.drawable.layer_list_status_negative;
                break;
            case ObdCommand.RESULT_STATUS_POSITIVE:
                statusRes = R.drawable.layer_list_status_positive;
                break;
            default:
                statusRes = R.drawable.layer_list_status_neutral;
        }
        // A local is used here, so imageStatusRes keeps the status from creation time.
        ivStatusIcon.setImageResource(statusRes);
    }

    @Override
    public LinearLayout getLayout() {
        return layout;
    }
}
