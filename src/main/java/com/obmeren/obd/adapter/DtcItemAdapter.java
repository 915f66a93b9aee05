/*
 * Turns multi trouble-code results into a list of code rows, and tapping a row opens a web search
 * for the code plus the vehicle brand. The row built by MainItemAdapter shows the first code, and
 * each further code gets its own inflated row added to that row's dtc_container. Free users see an
 * upgrade message instead of descriptions, and a tap shows a buy dialog rather than searching.
 * Commands that are not BaseMultiTroubleCodesCommand get the plain parent row.
 */
package com.obmeren.obd.adapter;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.dialog.DialogHelper;
import com.obmeren.obd.model.profile.AutoProfile;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.control.BaseMultiTroubleCodesCommand;

import java.util.Map;

public class DtcItemAdapter extends MainItemAdapter {

    /**
     * Used to start the search intent and, after a cast to AppCompatActivity, to supply the
     * fragment manager for the buy dialog.
     */
    private Activity activity;

    public DtcItemAdapter(Activity activity, int itemLayout, LinearLayout layout) {
        super(activity, itemLayout, layout);
        this.activity = activity;
    }

    @Override
    public View createItemView(ObdCommand command) {
        View view = super.createItemView(command);

        if (!(command instanceof BaseMultiTroubleCodesCommand)) {
            return view;
        }

        // The map must not be null; codes are shown in its key iteration order.
        Map<String, String> codes = ((BaseMultiTroubleCodesCommand) command).getCodesMap();
        LinearLayout layout = view.findViewById(R.id.dtc_container);

        int i = 0;
        for (String code : codes.keySet()) {
            i++;
            String description = codes.get(code);

            View itemView;
            // The first code reuses the parent row through the inherited tvTitle and tvSubhead
            // fields. Its title is shown as is, while later codes are cut to two characters plus
            // "**" in the free version.
            if (i == 1) {
                tvTitle.setText(code);

                if (Settings.getInstance(context).isFree()) {
                    tvSubhead.setText(context.getString(R.string.dtc_available_in_full_version));
                } else if (description != null) {
                    tvSubhead.setText(description);
                } else {
                    tvSubhead.setText(context.getString(R.string.dtc_description_have_depends_on_vehicle));
                }

                itemView = view;
            } else {
                itemView = LayoutInflater.from(context).inflate(R.layout.item_dtc_container, layout, false);
                layout.addView(itemView);

                // These locals shadow the fields, so the fields keep pointing at the first row,
                // and a later updateView from MainItemAdapter rewrites only that row.
                TextView tvTitle = itemView.findViewById(R.id.tv_title);
                TextView tvSubhead = itemView.findViewById(R.id.tv_subhead);
                if (Settings.getInstance(context).isFree()) {
                    code = code.substring(0, 2) + "**";
                    tvSubhead.setText(context.getString(R.string.dtc_available_in_full_version));
                } else if (description != null) {
                    tvSubhead.setText(description);
                } else {
                    tvSubhead.setText(context.getString(R.string.dtc_description_have_depends_on_vehicle));
                }
                tvTitle.setText(code);

                ImageView iconStatus = itemView.findViewById(R.id.iv_status_icon);
                iconStatus.setImageDrawable(this.ivStatusIcon.getDrawable());
            }

            // The listener gets the code as displayed, so a masked code is what goes into the
            // search text.
            setClickListenerItemCode(itemView, code);
        }

        return view;
    }

    protected void setClickListenerItemCode(View view, String code) {
        // The brand is read when the listener is attached, not when the row is tapped. For
        // example, code "P0301" with brand "X" gives "P0301 X", which is then formatted with
        // R.string.dtc_search_code.
        AutoProfile autoProfile = new AutoProfile(Settings.getInstance(context).getBrand(), Settings.getInstance(context).getProfile());

        String dtcCodeSearch = code.concat(" " + autoProfile.getBrand());
        view.setOnClickListener(new onClickListenerItemCode(dtcCodeSearch));
    }

    private class onClickListenerItemCode implements View.OnClickListener {
        private final String dtcCodeSearch;

        onClickListenerItemCode(String dtcCodeSearch) {
            this.dtcCodeSearch = context.getResources().getString(R.string.dtc_search_code, dtcCodeSearch);
        }

        @Override
        public void onClick(View view) {
            // Free status is checked on each tap, so unlocking takes effect without rebuilding the
            // rows.
            if (Settings.getInstance(context).isFree()) {
                DialogHelper.showBuyAppDialog(activity.getResources().getString(R.string.dialog_message_buy_app),
                        ((AppCompatActivity) activity).getSupportFragmentManager());

                return;
            }

            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);

            // Check if there is an app to handle the intent
            if (intent.resolveActivity(activity.getPackageManager()) != null) {

                // Set the query to search for
                intent.putExtra(SearchManager.QUERY, dtcCodeSearch);

                // Start the activity
                activity.startActivity(intent);
            } else {
                // No Activity found to handle the intent
                Toast.makeText(context, context.getResources().getString(R.string.error_dtc_search_code), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
