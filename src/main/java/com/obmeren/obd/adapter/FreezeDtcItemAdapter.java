/*
 * Shows freeze-frame trouble codes on the single row built by MainItemAdapter, masking them in the
 * free version unless freeze-frame data is unlocked.
 */
package com.obmeren.obd.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.control.BaseMultiTroubleCodesCommand;

import java.util.Map;

public class FreezeDtcItemAdapter extends MainItemAdapter {

    public FreezeDtcItemAdapter(Context context, int itemLayout, LinearLayout layout) {
        super(context, itemLayout, layout);
    }

    @Override
    public View createItemView(ObdCommand command) {
        View view = super.createItemView(command);

        // Every command passed here must be a BaseMultiTroubleCodesCommand with a non-null codes
        // map, or the cast or the loop throws.
        Map<String, String> codes = ((BaseMultiTroubleCodesCommand) command).getCodesMap();

        // Each pass writes to the same title and subhead views, so with several codes the row ends
        // up showing the last one in map order. An empty map leaves the parent's name and result
        // in place.
        for (String code : codes.keySet()) {
            String description = codes.get(code);

            if (Settings.getInstance(context).isFree() && !Settings.getInstance(context).isFreezeFrameUnlocked()) {
                code = code.substring(0, 2) + "**";
                tvSubhead.setText(context.getString(R.string.dtc_available_in_full_version));
            } else if (description != null) {
                tvSubhead.setText(description);
            } else {
                tvSubhead.setText(context.getString(R.string.dtc_description_have_depends_on_vehicle));
            }

            tvTitle.setText(code);
        }

        return view;
    }
}
