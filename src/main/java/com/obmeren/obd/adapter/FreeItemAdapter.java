/*
 * Shows one OBD command as a row with its name, result text and a status icon. The result is
 * replaced by an upgrade message unless the app is paid or freeze-frame data has been unlocked.
 * createItemView inflates the row and stores its views in fields, and updateView later rewrites
 * the subhead and icon on those stored views. Each instance therefore serves one row, and
 * createItemView must run before updateView.
 */
package com.obmeren.obd.adapter;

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

    protected Context context;
    protected int itemLayout;
    protected LinearLayout layout;
    /**
     * These hold the views of the most recently created row; each createItemView call overwrites
     * them.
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
        // The row is not attached here; the caller adds it to the container.
        View view = LayoutInflater.from(context).inflate(itemLayout, layout, false);

        this.tvTitle = view.findViewById(R.id.tv_title);
        this.tvTitle.setText(command.getCommandName(context));

        this.tvSubhead = view.findViewById(R.id.tv_subhead);

        // The value is hidden only when both conditions hold: the free version and no freeze-frame
        // unlock.
        if (Settings.getInstance(context).isFree() && !Settings.getInstance(context).isFreezeFrameUnlocked()) {
            tvSubhead.setText(context.getString(R.string.value_is_available_in_full_version));
        } else {
            this.tvSubhead.setText(command.getCommandResult(context));
        }

        // Status 1 picks the positive icon, -1 the negative one, and any other value, such as 0,
        // the neutral one.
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
        // The gate is checked again on every update, so unlocking shows real values from the next
        // reading on.
        if (Settings.getInstance(context).isFree() && !Settings.getInstance(context).isFreezeFrameUnlocked()) {
            tvSubhead.setText(context.getString(R.string.value_is_available_in_full_version));
        } else {
            this.tvSubhead.setText(command.getCommandResult(context));
        }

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
        return layout;
    }
}
