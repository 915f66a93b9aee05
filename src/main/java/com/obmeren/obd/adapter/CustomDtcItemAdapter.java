/*
 * Builds a trouble-code card for CustomTroubleCodesMultiCommand results, with one inflated row per
 * DTCModel showing its code, ECU id, description and trouble statuses. The parent DtcItemAdapter
 * view is built first, and its status icon is copied onto each row. In the free version the code
 * is cut to two characters plus "**", the description becomes an upgrade message and the status
 * list is hidden. Any other command type yields null.
 */
package com.obmeren.obd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.control.CustomTroubleCodesMultiCommand;
import com.obmeren.obd.obdcommands.model.DTCModel;
import com.obmeren.obd.obdcommands.model.TroubleStatus;

import java.util.Map;

public class CustomDtcItemAdapter extends DtcItemAdapter {

    public CustomDtcItemAdapter(Activity activity, int itemLayout, LinearLayout layout) {
        super(activity, itemLayout, layout);
    }

    @Override
    public View createItemView(ObdCommand command) {
        if (command instanceof CustomTroubleCodesMultiCommand) {
            View view = super.createItemView(command);
            View cvItem = view.findViewById(R.id.cv_dtc_item);

            Map<String, DTCModel> dtcModelMap = ((CustomTroubleCodesMultiCommand) command).getTroublesMap();
            LinearLayout layoutItem = view.findViewById(R.id.dtc_container);

            // With no models the parent's view is returned unchanged, with its own card still
            // visible.
            if (dtcModelMap == null || dtcModelMap.isEmpty()) {
                return view;
            }

            // The parent card is hidden once there is at least one model, so only the per-model
            // rows show.
            cvItem.setVisibility(View.GONE);

            for (DTCModel dtcModel : dtcModelMap.values()) {

                // A null model or status list makes the whole method return null, even though rows
                // for earlier models are already in the container.
                if (dtcModel == null || dtcModel.getDTCStatus() == null) {
                    return null;
                }

                View itemView = LayoutInflater.from(context).inflate(R.layout.item_dtc_container, layoutItem, false);
                layoutItem.addView(itemView);

                TextView tvTitle = itemView.findViewById(R.id.tv_title);
                TextView tvSubhead = itemView.findViewById(R.id.tv_subhead);
                TextView tvDescriptionMulti = itemView.findViewById(R.id.tv_description);

                String title = dtcModel.getCode();
                String description = dtcModel.getDescription();

                if (description != null) {
                    tvSubhead.setText(description);
                } else {
                    tvSubhead.setText(context.getString(R.string.dtc_description_have_depends_on_vehicle));
                }

                StringBuilder sbDescriptionMulti = new StringBuilder();
                for (TroubleStatus troubleStatus : dtcModel.getDTCStatus()) {
                    sbDescriptionMulti.append("- ").append(context.getString(troubleStatus.getDescriptionRes())).append("\n");
                }

                if (Settings.getInstance(context).isFree()) {
                    // Requires a code of at least two characters; for example "P0301" becomes
                    // "P0**".
                    title = title.substring(0, 2) + "**";
                    tvSubhead.setText(context.getString(R.string.dtc_available_in_full_version));
                    tvDescriptionMulti.setVisibility(View.GONE);
                } else {
                    if (description != null) {
                        tvSubhead.setText(description);
                    } else {
                        tvSubhead.setText(context.getString(R.string.dtc_description_have_depends_on_vehicle));
                    }
                    tvDescriptionMulti.setText(sbDescriptionMulti.toString());
                    tvDescriptionMulti.setVisibility(View.VISIBLE);
                }
                // Example: code "P0301" on ECU id 1 shows as "P0301  [<ECU label> 1]". The local
                // title gets no suffix, so the click search below uses the bare or masked code.
                tvTitle.setText(title.concat("  [" + context.getString(R.string.text_ecu) + " " + dtcModel.getEcuId() + "]"));

                ImageView ivStatusIcon = itemView.findViewById(R.id.iv_status_icon);
                // this.ivStatusIcon was set by MainItemAdapter.createItemView during the super
                // call, so that call must come before this loop.
                ivStatusIcon.setImageDrawable(this.ivStatusIcon.getDrawable());

                setClickListenerItemCode(itemView, title);
            }

            return view;
        }
        return null;
    }
}
