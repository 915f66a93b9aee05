/*
 * Builds a one-pass diagnostic report once the OBD service is bound. Seven wrapped commands are
 * handed to the service's producer, and each result is drawn into one of three sections. MIL
 * status, code count, and the stored and pending codes go to dtcLayout. Monitor tests reach
 * monitorTestsLayout through monitorTestsListener, and protocol and VIN go to otherInfoLayout.
 * Every wrapper shares one Handler. onStop stops the producer, and each new bind clears the
 * sections and starts the whole list again.
 */
package com.obmeren.obd.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.obmeren.obd.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.control.BaseMonitorStatusCommand;
import com.obmeren.obd.obdcommands.commands.control.DtcMilStatusCommand;
import com.obmeren.obd.obdcommands.commands.control.DtcNumberCommand;
import com.obmeren.obd.obdcommands.commands.control.MonitorStatusCommand;
import com.obmeren.obd.obdcommands.commands.control.PendingTroubleCodesCommand;
import com.obmeren.obd.obdcommands.commands.control.TroubleCodesCommand;
import com.obmeren.obd.obdcommands.commands.control.VinCommand;
import com.obmeren.obd.obdcommands.commands.protocol.DescribeProtocolCommand;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;
import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.service.UiObdCommandWrapper;
import com.obmeren.obd.ui.adapter.DtcItemAdapter;
import com.obmeren.obd.ui.adapter.MainItemAdapter;
import com.obmeren.obd.ui.adapter.MonitorTestAdapter;
import com.obmeren.obd.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Full diagnostic report: MIL and code count, stored and pending codes of the active ECU, monitor
 * tests, protocol and VIN, read once like VehicleInfoActivity.
 */
public class FullDiagnosticActivity extends BaseObdServiceActivity {

    private static final String TAG = "FullDiagnosticActivity";

    private Handler mHandler = new Handler();

    private LinearLayout dtcLayout;
    private LinearLayout monitorTestsLayout;
    private LinearLayout otherInfoLayout;

    /**
     * Unlike the other commands, the monitor status result is expanded into one row per test
     * instead of a single item.
     */
    private UiObdCommandWrapper.ResultListener monitorTestsListener = new UiObdCommandWrapper.ResultListener() {
        @Override
        public void onSuccess(ObdCommand command) {
            // Copied into a new list so the non-continuous tests can be appended to it.
            List<BaseMonitorStatusCommand.MonitorTest> tests = new ArrayList<>(
                    ((BaseMonitorStatusCommand) command).getContinuousMonitorTests(getApplicationContext()));
            // If the non-continuous tests throw ReadProtocolException, the error is logged and the
            // continuous tests are still shown.
            try {
                tests.addAll(((BaseMonitorStatusCommand) command).getNonContinuousMonitorTests(getApplicationContext()));
            } catch (ReadProtocolException e) {
                Log.e(TAG, "Read protocol exception.", e);
            }
            for (BaseMonitorStatusCommand.MonitorTest test : tests) {
                monitorTestsLayout.addView(new MonitorTestAdapter(getApplicationContext(), R.layout.item_main,
                        monitorTestsLayout).createItemView(test));
            }
        }

        // An error adds no rows, so a failed monitor read leaves this section without entries from
        // this command.
        @Override
        public void onError(String errorMessage) {
        }
    };

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.full_diagnostic_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_diagnostic);
        dtcLayout = findViewById(R.id.ll_dtc);
        monitorTestsLayout = findViewById(R.id.ll_monitor_tests);
        otherInfoLayout = findViewById(R.id.ll_other_info);
        initAdBanner();
    }

    @Override
    protected void onServiceBound(ObdService service) {
        super.onServiceBound(service);
        // Cleared before the producer starts, because every adapter here only appends rows to
        // these layouts.
        cleanLayoutsWithTitle(dtcLayout, monitorTestsLayout, otherInfoLayout);
        // No loader comes first here; all reads of this screen go through this one producer list.
        service.startProducer(getCommandList());
    }

    @Override
    protected void onStop() {
        // Only a bound service is stopped; isServiceBound covers an onStop that comes before or
        // without a bind.
        if (isServiceBound) {
            service.stopProducer();
        }
        super.onStop();
    }

    private List<UiObdCommandWrapper> getCommandList() {
        List<UiObdCommandWrapper> list = new ArrayList<>();
        list.add(new UiObdCommandWrapper(this, new DtcMilStatusCommand(), mHandler,
                new MainItemAdapter(getApplicationContext(), R.layout.item_main, dtcLayout)));
        list.add(new UiObdCommandWrapper(this, new DtcNumberCommand(), mHandler,
                new MainItemAdapter(getApplicationContext(), R.layout.item_main, dtcLayout)));
        // Both code lists pass null to their command and use DtcItemAdapter with the item_dtc
        // layout. Their context is the activity itself, while the MainItemAdapter rows use the
        // application context.
        list.add(new UiObdCommandWrapper(this, new TroubleCodesCommand(null), mHandler,
                new DtcItemAdapter(this, R.layout.item_dtc, dtcLayout)));
        list.add(new UiObdCommandWrapper(this, new PendingTroubleCodesCommand(null), mHandler,
                new DtcItemAdapter(this, R.layout.item_dtc, dtcLayout)));
        // This wrapper takes a result listener instead of an adapter, so monitorTestsListener does
        // the rendering.
        list.add(new UiObdCommandWrapper(this, new MonitorStatusCommand(), mHandler, monitorTestsListener));
        list.add(new UiObdCommandWrapper(this, new DescribeProtocolCommand(), mHandler,
                new MainItemAdapter(getApplicationContext(), R.layout.item_main, otherInfoLayout)));
        list.add(new UiObdCommandWrapper(this, new VinCommand(), mHandler,
                new MainItemAdapter(getApplicationContext(), R.layout.item_main, otherInfoLayout)));
        return list;
    }
}
