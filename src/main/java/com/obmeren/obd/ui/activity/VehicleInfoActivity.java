/*
 * Shows vehicle diagnostic and information readings in two layouts by handing a fixed list of
 * commands to the bound ObdService. When the service binds, it clears both layouts and starts the
 * service's producer with that list, and onStop stops the producer if the service is still bound.
 * Each command is wrapped with the shared Handler and its own adapter: the MIL status and DTC
 * count commands go to the DTC layout, while the protocol, fuel level and VIN commands go to the
 * other layout.
 */
package com.obmeren.obd.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.obmeren.obd.R;
import com.obmeren.obd.obdcommands.commands.control.DtcMilStatusCommand;
import com.obmeren.obd.obdcommands.commands.control.DtcNumberCommand;
import com.obmeren.obd.obdcommands.commands.control.VinCommand;
import com.obmeren.obd.obdcommands.commands.fuel.FuelLevelCommand;
import com.obmeren.obd.obdcommands.commands.protocol.DescribeProtocolCommand;
import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.service.UiObdCommandWrapper;
import com.obmeren.obd.ui.adapter.MainItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle info activity. Show OBD Commands in UI as the list of items. Uses
 * BaseObdServiceActivity to operate with OBD service.
 */
public class VehicleInfoActivity extends BaseObdServiceActivity {
    /**
     * Passed to every wrapper; it is built with the looper of the thread that constructs the
     * activity.
     */
    private Handler mHandler = new Handler();

    private LinearLayout dtcInfoLayout; // DTC status layout
    private LinearLayout otherInfoLayout;

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.txt_btn_main_menu_vehicle_information);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_info);

        // The layouts must be found before getCommandList hands them to the adapters.
        initViews();
        initAdBanner();
    }

    @Override
    protected void onServiceBound(ObdService service) {
        super.onServiceBound(service);

        cleanLayoutsWithTitle(dtcInfoLayout, otherInfoLayout);
        service.startProducer(getCommandList());
    }

    @Override
    protected void onStop() {
        // The guard keeps stopProducer from being called when no service is bound.
        if (isServiceBound) {
            service.stopProducer();
        }
        super.onStop();
    }

    private void initViews() {
        dtcInfoLayout = findViewById(R.id.ll_dtc);
        otherInfoLayout = findViewById(R.id.ll_other_info);
    }

    /**
     * Commands are added in a fixed order, two for DTC status and three for other information,
     * each with a new adapter bound to its target layout.
     */
    private List<UiObdCommandWrapper> getCommandList() {
        List<UiObdCommandWrapper> list = new ArrayList<>();
        list.add(new UiObdCommandWrapper(this, new DtcMilStatusCommand(), mHandler,
                new MainItemAdapter(getApplicationContext(), R.layout.item_main, dtcInfoLayout)));
        list.add(new UiObdCommandWrapper(this, new DtcNumberCommand(), mHandler,
                new MainItemAdapter(getApplicationContext(), R.layout.item_main, dtcInfoLayout)));
        list.add(new UiObdCommandWrapper(this, new DescribeProtocolCommand(), mHandler,
                new MainItemAdapter(getApplicationContext(), R.layout.item_main, otherInfoLayout)));
        list.add(new UiObdCommandWrapper(this, new FuelLevelCommand(), mHandler, new MainItemAdapter(
                getApplicationContext(), R.layout.item_main, otherInfoLayout)));
        list.add(new UiObdCommandWrapper(this, new VinCommand(), mHandler, new MainItemAdapter(
                getApplicationContext(), R.layout.item_main, otherInfoLayout)));

        return list;
    }
}
