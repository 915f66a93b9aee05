/*
 * Shows the trouble codes of a freeze-frame command in the single main item. Each code in the map
 * is written in turn to the same title and subhead, so the last one in iteration order stays
 * visible. In the free version, without freeze frame unlocked, codes are masked to two characters
 * plus "**" and the description is replaced by a notice.
 */
package com.obmeren.obd.ui.adapter;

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
        View itemView = super.createItemView(command);
        // Callers must pass a BaseMultiTroubleCodesCommand here.
        final Map<String, String> codesMap =
                ((BaseMultiTroubleCodesCommand) command).getCodesMap();
        for (String code : codesMap.keySet()) {
            String description = codesMap.get(code);
            if (Settings.getInstance(context).isFree() && !Settings.getInstance(context).isFreezeFrameUnlocked()) {
                // For example, "C1234" is shown as "C1**".
                code = code.substring(0, 2) + "**";// "C1**"
                tvSubhead.setText(context.getString(R.string.dtc_available_in_full_version));
            } else {
                if (description != null) {
                    tvSubhead.setText(description);
                } else {
                    tvSubhead.setText(context.getString(R.string.dtc_description_have_depends_on_vehicle));
                }
            }
            tvTitle.setText(code);
        }
        return itemView;
    }
}
