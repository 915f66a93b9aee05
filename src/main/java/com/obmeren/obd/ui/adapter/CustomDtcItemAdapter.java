/*
 * Renders a CustomTroubleCodesMultiCommand as a list of trouble codes, each with its status lines.
 * It first builds the base item through DtcItemAdapter. If the command holds codes, it hides the
 * card header and inflates one row per DTCModel into the dtc container. Each row shows the code,
 * ECU id, description and the text of its trouble statuses. In the free version each code is cut
 * to its first two characters plus "**", the subhead is replaced and the status text is hidden.
 * Every row copies the base item's status icon and gets the search click listener.
 */
package com.obmeren.obd.ui.adapter;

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
        // Any other command type produces no view.
        if (!(command instanceof CustomTroubleCodesMultiCommand)) return null;
        // The base adapters fill in the title, subhead and status icon; the rows below copy that
        // icon.
        View itemView = super.createItemView(command);
        View headView = itemView.findViewById(R.id.cv_dtc_item);
        final Map<String, DTCModel> codesMap = ((CustomTroubleCodesMultiCommand) command).getTroublesMap();
        LinearLayout dtcContainer = itemView.findViewById(R.id.dtc_container);
        // With no codes, the base item is returned as it is, with its header still visible.
        if (codesMap == null || codesMap.isEmpty()) {
            return itemView;
        }

        headView.setVisibility(View.GONE);
        for (final DTCModel dtcModel : codesMap.values()) {
            if (dtcModel == null || dtcModel.getDTCStatus() == null) return null;

            final View view = LayoutInflater.from(context).inflate(R.layout.item_dtc_container, dtcContainer, false);
            dtcContainer.addView(view);

            TextView title = view.findViewById(R.id.tv_title);
            TextView subhead = view.findViewById(R.id.tv_subhead);
            TextView description = view.findViewById(R.id.tv_description);

            String code = dtcModel.getCode();
            String descriptionText = dtcModel.getDescription();
            if (descriptionText != null) {
                subhead.setText(descriptionText);
            } else {
                subhead.setText(context.getString(R.string.dtc_description_have_depends_on_vehicle));
            }

            // One line per status; two statuses give "- first\n- second\n".
            StringBuilder troubleStatusDescription = new StringBuilder();
            for (TroubleStatus troubleStatus : dtcModel.getDTCStatus()) {
                troubleStatusDescription.append("- ").append(context.getString(troubleStatus.getDescriptionRes())).append("\n");
            }

            if (Settings.getInstance(context).isFree()) {
                // For example, "P0301" becomes "P0**".
                code = code.substring(0, 2) + "**";// "C1**"
                subhead.setText(context.getString(R.string.dtc_available_in_full_version));
                description.setVisibility(View.GONE);
            } else {
                if (descriptionText != null) {
                    subhead.setText(descriptionText);
                } else {
                    subhead.setText(context.getString(R.string.dtc_description_have_depends_on_vehicle));
                }
                description.setText(troubleStatusDescription.toString());
                description.setVisibility(View.VISIBLE);
            }

            // The code is followed by two spaces and the ECU label and id in brackets.
            title.setText(code.concat("  [" + context.getString(R.string.text_ecu) + " " + dtcModel.getEcuId() + "]"));

            ImageView imageView = view.findViewById(R.id.iv_status_icon);
            imageView.setImageDrawable(ivStatusIcon.getDrawable());
            // In free mode the masked code is what goes into the search text, though a click in
            // free mode opens the buy dialog instead.
            setClickListenerItemCode(view, code);
        }

        return itemView;
    }
}
