/*
 * Shows on-board monitor test results by sending one MonitorStatusCommand through the bound
 * ObdService. Once the service binds, both result layouts are cleared and the producer starts with
 * one wrapper. On success its listener adds a row per continuous test, then one per non-continuous
 * test. On error, or when reading the non-continuous part fails, it hides the scroll view and
 * shows an error text instead. onStop stops the producer while the service is bound.
 */
package com.obmeren.obd.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.obmeren.obd.R;
import com.obmeren.obd.ui.adapter.MonitorTestAdapter;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.control.BaseMonitorStatusCommand;
import com.obmeren.obd.obdcommands.commands.control.MonitorStatusCommand;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;
import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.service.UiObdCommandWrapper;
import com.obmeren.obd.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to show Tests performed by On-Board Monitor.
 */

public class MonitorTestsActivity extends BaseObdServiceActivity {

    private static final String TAG = "MonitorTestsActivity";

    private LinearLayout llContinuousTests;
    private LinearLayout llNonContinuousTests;

    /**
     * Receives the result of the single wrapper built in getUiObdCommandWrapperList.
     */
    private UiObdCommandWrapper.ResultListener resultListener = new UiObdCommandWrapper.ResultListener() {
        @Override
        public void onSuccess(ObdCommand obdCommand) {

            Log.d(TAG, obdCommand.getFormattedResult(MonitorTestsActivity.this));

            // The cast relies on this screen queuing only a MonitorStatusCommand; a different
            // command type reaching here would throw ClassCastException.
            BaseMonitorStatusCommand baseMonitorStatusCommand = (BaseMonitorStatusCommand) obdCommand;

            for (BaseMonitorStatusCommand.MonitorTest monitorTest : baseMonitorStatusCommand.getContinuousMonitorTests(getApplicationContext())) {
                View view = new MonitorTestAdapter(getApplicationContext(), R.layout.item_main, llContinuousTests).createItemView(monitorTest);
                llContinuousTests.addView(view);
            }

            // Only the non-continuous list is guarded. If reading it fails, rows already added for
            // continuous tests stay inside the now hidden scroll view.
            try {
                for (BaseMonitorStatusCommand.MonitorTest monitorTest : baseMonitorStatusCommand.getNonContinuousMonitorTests(getApplicationContext())) {
                    View view = new MonitorTestAdapter(getApplicationContext(), R.layout.item_main, llNonContinuousTests).createItemView(monitorTest);
                    llNonContinuousTests.addView(view);
                }
            } catch (ReadProtocolException exception) {
                Log.e(TAG, "Read protocol exception.", exception);
                findViewById(R.id.parent_scroll_view).setVisibility(View.GONE);
                findViewById(R.id.tv_tests_error).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(String errMsg) {
            findViewById(R.id.parent_scroll_view).setVisibility(View.GONE);
            findViewById(R.id.tv_tests_error).setVisibility(View.VISIBLE);
        }
    };

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.txt_btn_main_menu_monitor_tests);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_monitor_tests);
        initViews();
        initAdBanner();
    }

    @Override
    protected void onServiceBound(ObdService service) {
        // Both layouts are cleared before each run, so a rebind does not stack a second set of
        // rows under the old ones.
        cleanLayoutsWithTitle(llContinuousTests, llNonContinuousTests);
        service.startProducer(getUiObdCommandWrapperList());
    }

    @Override
    protected void onStop() {
        // Only a bound service is told to stop, and this happens before super.onStop.
        if (isServiceBound) {
            service.stopProducer();
        }

        super.onStop();
    }

    private void initViews() {
        llContinuousTests = findViewById(R.id.ll_continuous_tests);
        llNonContinuousTests = findViewById(R.id.ll_noncontinuous_tests);
    }

    private List<UiObdCommandWrapper> getUiObdCommandWrapperList() {
        List<UiObdCommandWrapper> uiObdCommandWrapperList = new ArrayList<>();
        // A fresh Handler is made on each call, bound to the looper of the thread running
        // onServiceBound.
        uiObdCommandWrapperList.add(new UiObdCommandWrapper(this, new MonitorStatusCommand(), new Handler(), resultListener));
        return uiObdCommandWrapperList;
    }
}
