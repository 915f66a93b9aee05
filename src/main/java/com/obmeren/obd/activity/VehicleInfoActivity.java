/*
 * Shows vehicle information by running a fixed set of OBD commands through the bound ObdService.
 * Once the base class reports the service bound, the two result layouts are cleared and the
 * service's producer is started with a list of command wrappers; each wrapper pairs a command with
 * the shared Handler and an adapter that writes its result into one of the two layouts. The
 * producer is stopped again in onStop whenever the service is still bound.
 */
package com.obmeren.obd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.obmeren.obd.R;
import com.obmeren.obd.adapter.MainItemAdapter;
import com.obmeren.obd.obdcommands.commands.control.DtcMilStatusCommand;
import com.obmeren.obd.obdcommands.commands.control.DtcNumberCommand;
import com.obmeren.obd.obdcommands.commands.control.VinCommand;
import com.obmeren.obd.obdcommands.commands.fuel.FuelLevelCommand;
import com.obmeren.obd.obdcommands.commands.protocol.DescribeProtocolCommand;
import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.service.UiObdCommandWrapper;

import java.util.ArrayList;
import java.util.List;

public class VehicleInfoActivity extends BaseObdServiceActivity {
    /**
     * Created with the activity on the main thread, so results the wrappers post through it are
     * handled on the UI thread.
     */
    private Handler mHandler = new Handler();
    private LinearLayout dtcInfoLayout;
    private LinearLayout otherInfoLayout;

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.txt_btn_main_menu_vehicle_information);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_info);
        initViews();
        initAdBanner();
    }

    @Override
    protected void onServiceBound(ObdService obdService) {
        super.onServiceBound(obdService);
        // Clears earlier results before the producer starts, so a rebind does not show rows from a
        // previous run.
        cleanLayoutsWithTitle(dtcInfoLayout, otherInfoLayout);
        // Starts the producer with a fresh list and fresh adapters on each bind.
        obdService.startProducer(getCommandList());
    }

    @Override
    protected void onStop() {
        // Only stops the producer when the base class reports the service bound, since service is
        // used directly here.
        if (isServiceBound) {
            service.stopProducer();
        }
        super.onStop();
    }


    private void initViews() {
        dtcInfoLayout = findViewById(R.id.ll_dtc);
        otherInfoLayout = findViewById(R.id.ll_other_info);
    }

    private List<UiObdCommandWrapper> getCommandList() {
        List<UiObdCommandWrapper> list = new ArrayList<>();

        // The MIL status and trouble code count commands write into the DTC layout.
        list.add(new UiObdCommandWrapper(this, new DtcMilStatusCommand(), mHandler, new MainItemAdapter(getApplicationContext(), R.layout.item_main, dtcInfoLayout)));
        list.add(new UiObdCommandWrapper(this, new DtcNumberCommand(), mHandler, new MainItemAdapter(getApplicationContext(), R.layout.item_main, dtcInfoLayout)));

        // Protocol, fuel level and VIN results write into the other-info layout.
        list.add(new UiObdCommandWrapper(this, new DescribeProtocolCommand(), mHandler, new MainItemAdapter(getApplicationContext(), R.layout.item_main, otherInfoLayout)));
        list.add(new UiObdCommandWrapper(this, new FuelLevelCommand(), mHandler, new MainItemAdapter(getApplicationContext(), R.layout.item_main, otherInfoLayout)));
        list.add(new UiObdCommandWrapper(this, new VinCommand(), mHandler, new MainItemAdapter(getApplicationContext(), R.layout.item_main, otherInfoLayout)));

        return list;
    }

}
