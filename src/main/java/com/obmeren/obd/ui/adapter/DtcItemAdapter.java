/*
 * Renders the trouble codes of a BaseMultiTroubleCodesCommand on top of the MainItemAdapter item.
 * The first code fills the item's own title and subhead. Each later code gets an extra row
 * inflated into the dtc container, with a copy of the status icon. Every code view is clickable.
 * In the free version a click opens a buy dialog; otherwise it starts a web search for the code
 * plus the vehicle brand from Settings. Free mode replaces the descriptions and masks the codes of
 * the extra rows.
 */
package com.obmeren.obd.ui.adapter;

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
import com.obmeren.obd.model.profile.AutoProfile;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.control.BaseMultiTroubleCodesCommand;
import com.obmeren.obd.ui.dialog.DialogHelper;

import java.util.Map;

public class DtcItemAdapter extends MainItemAdapter {

    /**
     * Kept as an Activity because the click handler needs its package manager and startActivity,
     * and, cast to AppCompatActivity, its fragment manager.
     */
    private Activity activity;

    public DtcItemAdapter(Activity activity, int itemLayout, LinearLayout layout) {
        super(activity, itemLayout, layout);
        this.activity = activity;
    }

    @Override
    public View createItemView(ObdCommand command) {
        View itemView = super.createItemView(command);
        // Commands that are not trouble-code commands get the plain main item.
        if (!(command instanceof BaseMultiTroubleCodesCommand)) return itemView;
        final Map<String, String> codesMap =
                ((BaseMultiTroubleCodesCommand) command).getCodesMap();
        LinearLayout dtcContainer = itemView.findViewById(R.id.dtc_container);
        // Counts iterations so the first code goes into the main item; the order is the map's
        // key-set iteration order.
        int i = 0;
        for (String code : codesMap.keySet()) {
            i++;
            String description = codesMap.get(code);
            if (i == 1) {
                // Unlike the extra rows, the first code's title is not masked in free mode.
                tvTitle.setText(code);
                if (Settings.getInstance(context).isFree()) {
                    tvSubhead.setText(context.getString(R.string.dtc_available_in_full_version));
                } else {
                    if (description != null) {
                        tvSubhead.setText(description);
                    } else {
                        tvSubhead.setText(context.getString(R.string.dtc_description_have_depends_on_vehicle));
                    }
                }
                setClickListenerItemCode(itemView, code);
            } else {
                // Inflated with the container as parent for layout params but not attached, then
                // added explicitly.
                View view = LayoutInflater.from(context).inflate(R.layout.item_dtc_container,
                        dtcContainer, false);
                dtcContainer.addView(view);
                TextView textViewTitle = view.findViewById(R.id.tv_title);
                TextView textViewSubhead = view.findViewById(R.id.tv_subhead);

                if (Settings.getInstance(context).isFree()) {
                    // Keeps the first two characters, so "C1234" becomes "C1**"; the click
                    // listener also gets this masked code.
                    code = code.substring(0, 2) + "**";// "C1**"
                    textViewSubhead.setText(context.getString(R.string.dtc_available_in_full_version));
                } else {
                    if (description != null) {
                        textViewSubhead.setText(description);
                    } else {
                        textViewSubhead.setText(context.getString(R.string.dtc_description_have_depends_on_vehicle));
                    }
                }

                textViewTitle.setText(code);
                ImageView imageView = view.findViewById(R.id.iv_status_icon);
                // Copies the drawable that the base adapter chose from the command's result
                // status.
                imageView.setImageDrawable(ivStatusIcon.getDrawable());
                setClickListenerItemCode(view, code);
            }
        }
        return itemView;
    }

    /**
     * Appends a space and the brand that AutoProfile resolves from the stored brand and profile.
     */
    protected void setClickListenerItemCode(View view, String code) {
        code = code.concat(" " + new AutoProfile(Settings.getInstance(context)
                .getBrand(), Settings.getInstance(context).getProfile()).getBrand());
        view.setOnClickListener (new ItemCodeClickListener(code));
    }

    private class ItemCodeClickListener implements View.OnClickListener {

        private final String dtcCodeSearch;

        ItemCodeClickListener(String code) {
            // The search text is formatted once, when the item is bound, from dtc_search_code with
            // the code and brand as its argument; later changes to the settings do not alter it.
            dtcCodeSearch = context.getResources().getString(R.string.dtc_search_code, code);
        }

        @Override
        public void onClick(View v) {
            // The free check runs again at click time, so an upgrade made while the screen is open
            // unlocks search on the next click.
            if (Settings.getInstance(context).isFree())
                DialogHelper.showBuyAppDialog(activity.getResources()
                        .getString(R.string.dialog_message_buy_app), ((AppCompatActivity) activity)
                        .getSupportFragmentManager());
            else {
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                // Starts the search only if some activity can handle ACTION_WEB_SEARCH; otherwise
                // it shows an error toast.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    intent.putExtra(SearchManager.QUERY, dtcCodeSearch);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_dtc_search_code), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
