/*
 * Turns one monitor test's state into a row showing its name, a status icon and a subheading.
 * createItemView first reduces the test to one of three outcomes, then maps that outcome to a
 * drawable and a string resource. Each row is inflated against the given LinearLayout but not
 * attached to it. The view fields are overwritten on every call, so they only refer to the most
 * recently built row.
 */
package com.obmeren.obd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.obmeren.obd.R;
import com.obmeren.obd.obdcommands.commands.control.BaseMonitorStatusCommand;

public class MonitorTestAdapter {

    protected Context context;
    protected int itemLayout;
    protected LinearLayout layout;

    protected TextView tvTitle;
    protected ImageView ivStatusIcon;
    protected TextView tvSubhead;

    public MonitorTestAdapter(Context context, @LayoutRes int layoutRes, LinearLayout linearLayout) {
        this.context = context;
        this.itemLayout = layoutRes;
        this.layout = linearLayout;
    }

    public View createItemView(BaseMonitorStatusCommand.MonitorTest monitorTest) {
        View itemView = LayoutInflater.from(context).inflate(itemLayout, layout, false);

        tvTitle = itemView.findViewById(R.id.tv_title);
        tvTitle.setText(monitorTest.getMonitorTestName());

        Integer resIcon;
        Integer resSubhead;
        // Availability is checked before completion, so an unavailable test reads as not supported
        // whatever its completed flag says. For example, available and completed gives 1, and
        // available but not completed gives -1.
        int testResult;
        if (!monitorTest.isTestAvailable()) {
            testResult = 0;
        } else if (monitorTest.isTestCompleted()) {
            testResult = 1;
        } else {
            testResult = -1;
        }
        switch (testResult) {
            case 1:
                resIcon = R.drawable.layer_list_status_positive;
                resSubhead = R.string.monitor_tests_result_completed;
                break;
            case 0:
                resIcon = R.drawable.layer_list_status_neutral;
                resSubhead = R.string.monitor_tests_result_not_supported;
                break;
            case -1:
                resIcon = R.drawable.layer_list_status_negative;
                resSubhead = R.string.monitor_tests_result_not_completed;
                break;
            // Only 1, 0 or -1 can be assigned above, so this branch is not reached. It lets
            // resIcon and resSubhead count as definitely assigned after the switch.
            default:
                throw new IllegalStateException("Unknown test result is received");
        }

        ivStatusIcon = itemView.findViewById(R.id.iv_status_icon);
        ivStatusIcon.setImageResource(resIcon);

        tvSubhead = itemView.findViewById(R.id.tv_subhead);
        tvSubhead.setText(context.getString(resSubhead));

        return itemView;
    }

    public LinearLayout getLayout() {
        return layout;
    }
}
