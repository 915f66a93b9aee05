/*
 * Shows a freeze frame in two sections once the OBD service is bound. A one-shot loader first
 * reads the stored trouble code. Only when it finishes is the mode-2 command list handed to the
 * service's producer. onServiceBound clears both layouts and starts the loader; onLoadFinished
 * adds the code row and then calls startProducer. Each wrapped command reports through the shared
 * Handler to its own FreeItemAdapter, which fills freezeValuesLayout. onStop destroys the loader
 * and stops the producer, so the next bind runs the whole sequence again.
 */
package com.obmeren.obd.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obmeren.obd.R;
import com.obmeren.obd.data.loader.C;
import com.obmeren.obd.data.loader.FreezeDtcLoader;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.SpeedCommand;
import com.obmeren.obd.obdcommands.commands.control.FreezeTroubleCodeCommand;
import com.obmeren.obd.obdcommands.commands.engine.LoadCommand;
import com.obmeren.obd.obdcommands.commands.engine.MassAirFlowCommand;
import com.obmeren.obd.obdcommands.commands.engine.RPMCommand;
import com.obmeren.obd.obdcommands.commands.engine.ThrottlePositionCommand;
import com.obmeren.obd.obdcommands.commands.engine.TimingAdvanceCommand;
import com.obmeren.obd.obdcommands.commands.fuel.FuelSystemStatusCommand;
import com.obmeren.obd.obdcommands.commands.fuel.FuelTrimCommand;
import com.obmeren.obd.obdcommands.commands.pressure.FuelPressureCommand;
import com.obmeren.obd.obdcommands.commands.pressure.IntakeManifoldPressureCommand;
import com.obmeren.obd.obdcommands.commands.temperature.AirIntakeTemperatureCommand;
import com.obmeren.obd.obdcommands.commands.temperature.EngineCoolantTemperatureCommand;
import com.obmeren.obd.obdcommands.enums.FuelTrim;
import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.service.UiObdCommandWrapper;
import com.obmeren.obd.ui.adapter.FreeItemAdapter;
import com.obmeren.obd.ui.adapter.FreezeDtcItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Freeze frame: the trouble code that froze it (FreezeDtcLoader) and the values stored with it
 * (mode 02 of the live-data commands).
 */
public class FreezeFrameActivity extends BaseObdServiceActivity {

    /**
     * One Handler, created with the activity on the main thread, is passed to every
     * UiObdCommandWrapper built in getCommandList.
     */
    private Handler mHandler = new Handler();

    private LinearLayout freezeDtcLayout;
    private LinearLayout freezeValuesLayout;

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.txt_btn_main_menu_freeze_frame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freeze_frame);
        freezeDtcLayout = findViewById(R.id.ll_freeze_dtc);
        freezeValuesLayout = findViewById(R.id.ll_freeze_values);
        initAdBanner();
    }

    @Override
    protected void onServiceBound(ObdService service) {
        super.onServiceBound(service);
        // Done before the loader starts, because the code row and the value rows are only ever
        // appended to these layouts.
        cleanLayoutsWithTitle(freezeDtcLayout, freezeValuesLayout);
        // initLoader reuses a live loader with this id rather than creating one. onStop destroys
        // it, so each bind after a stop gets a fresh FreezeDtcLoader.
        LoaderManager.getInstance(this).initLoader(C.FREEZE_DTC_LOADER_ID, null,
                new LoaderManager.LoaderCallbacks<FreezeTroubleCodeCommand>() {
                    @NonNull
                    @Override
                    public Loader<FreezeTroubleCodeCommand> onCreateLoader(int id, Bundle args) {
                        // The loader takes the socket of the service passed to onServiceBound,
                        // captured by this anonymous class when the loader is created.
                        return new FreezeDtcLoader(FreezeFrameActivity.this, service.getSocket());
                    }

                    @Override
                    public void onLoadFinished(@NonNull Loader<FreezeTroubleCodeCommand> loader,
                                               FreezeTroubleCodeCommand command) {
                        // Destroyed as soon as it delivers, so the code row is added and the
                        // producer started once per bind rather than on a redelivered result.
                        LoaderManager.getInstance(FreezeFrameActivity.this).destroyLoader(loader.getId());
                        // A null command adds no code row, but the values below are still
                        // requested.
                        if (command != null) {
                            freezeDtcLayout.addView(new FreezeDtcItemAdapter(getApplicationContext(),
                                    R.layout.item_main, freezeDtcLayout).createItemView(command));
                        }
                        // The values are read after the code, so both do not share the socket.
                        if (isServiceBound) {
                            // Uses the activity's service field, and only while isServiceBound
                            // holds, since the load finishes asynchronously after the bind.
                            FreezeFrameActivity.this.service.startProducer(getCommandList());
                        }
                    }

                    @Override
                    public void onLoaderReset(@NonNull Loader<FreezeTroubleCodeCommand> loader) {
                    }
                });
    }

    @Override
    protected void onStop() {
        // If the code is still loading, destroying the loader keeps its result from reaching
        // onLoadFinished and starting the producer after the screen has stopped.
        LoaderManager.getInstance(this).destroyLoader(C.FREEZE_DTC_LOADER_ID);
        if (isServiceBound) {
            service.stopProducer();
        }
        super.onStop();
    }

    private List<UiObdCommandWrapper> getCommandList() {
        // Fifteen commands, four of them fuel trims for short and long term on banks 1 and 2. This
        // order is the order of the list given to the producer.
        List<ObdCommand> commands = Arrays.asList(new FuelSystemStatusCommand(), new LoadCommand(),
                new EngineCoolantTemperatureCommand(), new FuelTrimCommand(FuelTrim.SHORT_TERM_BANK_1),
                new FuelTrimCommand(FuelTrim.LONG_TERM_BANK_1), new FuelTrimCommand(FuelTrim.SHORT_TERM_BANK_2),
                new FuelTrimCommand(FuelTrim.LONG_TERM_BANK_2), new FuelPressureCommand(),
                new IntakeManifoldPressureCommand(), new RPMCommand(), new SpeedCommand(),
                new TimingAdvanceCommand(), new AirIntakeTemperatureCommand(), new MassAirFlowCommand(),
                new ThrottlePositionCommand());
        List<UiObdCommandWrapper> list = new ArrayList<>();
        for (ObdCommand command : commands) {
            // Switched before wrapping, so each command asks for its stored freeze-frame value
            // instead of the live one.
            command.switchToMode2();
            // Every command gets its own FreeItemAdapter, and all of them write into
            // freezeValuesLayout.
            list.add(new UiObdCommandWrapper(this, command, mHandler,
                    new FreeItemAdapter(getApplicationContext(), R.layout.item_main, freezeValuesLayout)));
        }
        return list;
    }
}
