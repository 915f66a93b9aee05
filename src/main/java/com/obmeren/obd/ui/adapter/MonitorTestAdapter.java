/*
 * Turns one monitor test from a BaseMonitorStatusCommand into a row view showing the test name, a
 * status icon and a status text. Availability and completion are folded into one code, and that
 * code picks the icon and the string together, so the two agree. Each call inflates a new
 * unattached row for the caller to add.
 */
package com.obmeren.obd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeren.obd.R;
import com.obmeren.obd.obdcommands.commands.control.BaseMonitorStatusCommand;

public class MonitorTestAdapter {
    //region FIELDS
    protected LinearLayout layout;
    protected TextView tvTitle;
    protected TextView tvSubhead;
    protected ImageView ivStatusIcon;
    protected int itemLayout;
    protected Context context;
    //endregion

    //region CONSTRUCTOR
    public MonitorTestAdapter(Context context, int itemLayout, LinearLayout mainLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.layout = mainLayout;
    }
    //endregion

    //region PUBLIC METHODS
    public View createItemView(BaseMonitorStatusCommand.MonitorTest monitorTest) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against layout only for its layout params; the caller attaches the returned
        // view.
        View view = inflater.inflate(itemLayout, layout, false);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(monitorTest.getMonitorTestName());

        // 1 - completed, -1 - not completed, 0 - not supported
        int resultStatus = 0;
        if (monitorTest.isTestAvailable()) {
            if (monitorTest.isTestCompleted()) {
                resultStatus = 1;
            } else {
                resultStatus = -1;
            }
        }

        int imageStatusRes;
        int textStatusRes;
        switch (resultStatus) {
            case 1:
                imageStatusRes = R.drawable.layer_list_status_positive;
                textStatusRes = R.string.monitor_tests_result_completed;
                break;
            case -1:
                imageStatusRes = R.drawable.layer_list_status_negative;
                textStatusRes = R.string.monitor_tests_result_not_completed;
                break;
            default:
                imageStatusRes = R.drawable.layer_list_status_neutral;
                textStatusRes = R.string.monitor_tests_result_not_supported;
        }

        ivStatusIcon = view.findViewById(R.id.iv_status_icon);
        ivStatusIcon.setImageResource(imageStatusRes);

        tvSubhead = view.findViewById(R.id.tv_subhead);
        tvSubhead.setText(context.getString(textStatusRes));

        return view;
    }
    public LinearLayout getLayout() {
        return layout;
    }
    //endregion
}
