/*
 * Builds the selectable live-data list for a command-list screen whose base class owns the shared
 * lists and the view container. createLiveDataCommandList fills three inherited lists: the
 * adapter-only commands, every known command, and those the car reports as supported. It then
 * seeds adapterList from one of the last two, chosen by a setting. Selections are kept as one
 * string in Settings, and getUiObdCommandWrapperList turns selected positions into wrappers that
 * render into viewContainer through one shared handler. isFreeApp, the two item caps and the
 * migration key are values supplied to the base class.
 */
package com.obmeren.obd.ui.activity;

import android.os.Handler;
import android.widget.LinearLayout;

import com.obmeren.obd.R;
import com.obmeren.obd.ui.adapter.MainItemAdapter;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.SpeedCommand;
import com.obmeren.obd.obdcommands.commands.control.EquivalentRatioCommand;
import com.obmeren.obd.obdcommands.commands.control.ModuleVoltageCommand;
import com.obmeren.obd.obdcommands.commands.engine.AbsoluteLoadCommand;
import com.obmeren.obd.obdcommands.commands.engine.AuxiliaryInputStatusCommand;
import com.obmeren.obd.obdcommands.commands.engine.LoadCommand;
import com.obmeren.obd.obdcommands.commands.engine.MassAirFlowCommand;
import com.obmeren.obd.obdcommands.commands.engine.OilTempCommand;
import com.obmeren.obd.obdcommands.commands.engine.RPMCommand;
import com.obmeren.obd.obdcommands.commands.engine.RuntimeCommand;
import com.obmeren.obd.obdcommands.commands.engine.ThrottlePositionCommand;
import com.obmeren.obd.obdcommands.commands.engine.TimingAdvanceCommand;
import com.obmeren.obd.obdcommands.commands.fuel.CatalystTemperatureCommand;
import com.obmeren.obd.obdcommands.commands.fuel.CommandedAirFuelRatioCommand;
import com.obmeren.obd.obdcommands.commands.fuel.CommandedEgrCommand;
import com.obmeren.obd.obdcommands.commands.fuel.CommandedEvaporativePurgeCommand;
import com.obmeren.obd.obdcommands.commands.fuel.EgrErrorCommand;
import com.obmeren.obd.obdcommands.commands.fuel.EvapSystemVaporPressureCommand;
import com.obmeren.obd.obdcommands.commands.fuel.FindFuelTypeCommand;
import com.obmeren.obd.obdcommands.commands.fuel.FuelSystemStatusCommand;
import com.obmeren.obd.obdcommands.commands.fuel.FuelTrimCommand;
import com.obmeren.obd.obdcommands.commands.oxygen.CommandedSecondaryAirStatusCommand;
import com.obmeren.obd.obdcommands.commands.oxygen.OxygenSensor15Command;
import com.obmeren.obd.obdcommands.commands.oxygen.OxygenSensor24Command;
import com.obmeren.obd.obdcommands.commands.oxygen.OxygenSensor34Command;
import com.obmeren.obd.obdcommands.commands.oxygen.OxygenSensorsPresentIn2BanksCommand;
import com.obmeren.obd.obdcommands.commands.oxygen.OxygenSensorsPresentIn4BanksCommand;
import com.obmeren.obd.obdcommands.commands.pressure.BarometricPressureCommand;
import com.obmeren.obd.obdcommands.commands.pressure.FuelPressureCommand;
import com.obmeren.obd.obdcommands.commands.pressure.FuelRailPressure22Command;
import com.obmeren.obd.obdcommands.commands.pressure.FuelRailPressureCommand;
import com.obmeren.obd.obdcommands.commands.pressure.IntakeManifoldPressureCommand;
import com.obmeren.obd.obdcommands.commands.protocol.ObdVoltageCommand;
import com.obmeren.obd.obdcommands.commands.temperature.AirIntakeTemperatureCommand;
import com.obmeren.obd.obdcommands.commands.temperature.AmbientAirTemperatureCommand;
import com.obmeren.obd.obdcommands.commands.temperature.EngineCoolantTemperatureCommand;
import com.obmeren.obd.obdcommands.enums.CatalystTemperature;
import com.obmeren.obd.obdcommands.enums.FuelTrim;
import com.obmeren.obd.obdcommands.enums.OxygenSensor15_1B;
import com.obmeren.obd.obdcommands.enums.OxygenSensor24_2B;
import com.obmeren.obd.obdcommands.enums.OxygenSensor34_3B;
import com.obmeren.obd.service.UiObdCommandWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Activity to show Dynamic (Live) Data.
 */

public class LiveDataActivity extends BaseCommandListActivity {

    /**
     * Created by the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's looper. It is shared by every wrapper built below.
     */
    private Handler mHandler = new Handler();

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.txt_btn_main_menu_dynamic_data);
    }

    @Override
    public String getSelectedParamPositions() {
        // The selection persists across launches as a single Settings string, read here and
        // written by the setter below.
        return Settings.getInstance(getApplicationContext()).getSelectedParamPositions();
    }

    @Override
    public void setSelectedParamPositions(String selectedParamPositions) {
        Settings.getInstance(getApplicationContext()).setSelectedParamPositions(selectedParamPositions);
    }

    @Override
    void initViews() {
        // viewContainer is the layout each wrapper's MainItemAdapter adds rows to. It must be set
        // before getUiObdCommandWrapperList builds adapters with it.
        viewContainer = findViewById(R.id.ll_info);
    }

    @Override
    public List<UiObdCommandWrapper> getUiObdCommandWrapperList(List<Integer> adaptersSelectedPosition) {
        List<UiObdCommandWrapper> uiObdCommandWrapperList = new ArrayList<>();
        // Positions index into adapterList, and any position at or past its size is skipped rather
        // than failing. For example, a saved position 40 is dropped when only 12 commands are
        // listed.
        for (Integer position : adaptersSelectedPosition) {
            if (position < adapterList.size()) {
                ObdCommand obdCommand = adapterList.get(position);
                // Each selected command gets its own wrapper and its own MainItemAdapter, all
                // drawing into the same container and sharing mHandler.
                final UiObdCommandWrapper uiObdCommandWrapper = new UiObdCommandWrapper(this, obdCommand, mHandler,
                        new MainItemAdapter(getApplicationContext(), R.layout.item_main, (LinearLayout) viewContainer));
                uiObdCommandWrapperList.add(uiObdCommandWrapper);
            }
        }
        return uiObdCommandWrapperList;
    }

    @Override
    protected void createLiveDataCommandList(Map<String, Boolean> pids) {
        // ObdVoltageCommand is kept in obdAdapterCommands and copied first into allCommands, so it
        // leads both the full list and the supported list.
        Collections.addAll(obdAdapterCommands,
                new ObdVoltageCommand());
        allCommands.addAll(obdAdapterCommands);
        // The order of this array sets the order of commands in allCommands and, after filtering,
        // in supportedByCarCommands.
        Collections.addAll(allCommands,
                new ObdCommand[]{
                        new FuelSystemStatusCommand(),
                        new LoadCommand(),
                        new EngineCoolantTemperatureCommand(),
                        new FuelTrimCommand(FuelTrim.SHORT_TERM_BANK_1),
                        new FuelTrimCommand(FuelTrim.LONG_TERM_BANK_1),
                        new FuelTrimCommand(FuelTrim.SHORT_TERM_BANK_2),
                        new FuelTrimCommand(FuelTrim.LONG_TERM_BANK_2),
                        new FuelPressureCommand(),
                        new IntakeManifoldPressureCommand(),
                        new RPMCommand(),
                        new SpeedCommand(),
                        new TimingAdvanceCommand(),
                        new AirIntakeTemperatureCommand(),
                        new MassAirFlowCommand(),
                        new ThrottlePositionCommand(),
                        new CommandedSecondaryAirStatusCommand(),
                        new OxygenSensorsPresentIn2BanksCommand(),
                        new OxygenSensor15Command(OxygenSensor15_1B.SENSOR_1),
                        new OxygenSensor15Command(OxygenSensor15_1B.SENSOR_2),
                        new OxygenSensor15Command(OxygenSensor15_1B.SENSOR_3),
                        new OxygenSensor15Command(OxygenSensor15_1B.SENSOR_4),
                        new OxygenSensor15Command(OxygenSensor15_1B.SENSOR_5),
                        new OxygenSensor15Command(OxygenSensor15_1B.SENSOR_6),
                        new OxygenSensor15Command(OxygenSensor15_1B.SENSOR_7),
                        new OxygenSensor15Command(OxygenSensor15_1B.SENSOR_8),
                        new OxygenSensorsPresentIn4BanksCommand(),
                        new AuxiliaryInputStatusCommand(),
                        new RuntimeCommand(),
                        new FuelRailPressure22Command(),
                        new FuelRailPressureCommand(),
                        new OxygenSensor24Command(OxygenSensor24_2B.SENSOR_1),
                        new OxygenSensor24Command(OxygenSensor24_2B.SENSOR_2),
                        new OxygenSensor24Command(OxygenSensor24_2B.SENSOR_3),
                        new OxygenSensor24Command(OxygenSensor24_2B.SENSOR_4),
                        new OxygenSensor24Command(OxygenSensor24_2B.SENSOR_5),
                        new OxygenSensor24Command(OxygenSensor24_2B.SENSOR_6),
                        new OxygenSensor24Command(OxygenSensor24_2B.SENSOR_7),
                        new OxygenSensor24Command(OxygenSensor24_2B.SENSOR_8),
                        new CommandedEgrCommand(),
                        new EgrErrorCommand(),
                        new CommandedEvaporativePurgeCommand(),
                        new EvapSystemVaporPressureCommand(),
                        new BarometricPressureCommand(),
                        new OxygenSensor34Command(OxygenSensor34_3B.SENSOR_1),
                        new OxygenSensor34Command(OxygenSensor34_3B.SENSOR_2),
                        new OxygenSensor34Command(OxygenSensor34_3B.SENSOR_3),
                        new OxygenSensor34Command(OxygenSensor34_3B.SENSOR_4),
                        new OxygenSensor34Command(OxygenSensor34_3B.SENSOR_5),
                        new OxygenSensor34Command(OxygenSensor34_3B.SENSOR_6),
                        new OxygenSensor34Command(OxygenSensor34_3B.SENSOR_7),
                        new OxygenSensor34Command(OxygenSensor34_3B.SENSOR_8),
                        new CatalystTemperatureCommand(CatalystTemperature.BANK_1_SENSOR_1),
                        new CatalystTemperatureCommand(CatalystTemperature.BANK_2_SENSOR_1),
                        new CatalystTemperatureCommand(CatalystTemperature.BANK_1_SENSOR_2),
                        new CatalystTemperatureCommand(CatalystTemperature.BANK_2_SENSOR_2),
                        new AmbientAirTemperatureCommand(),
                        new OilTempCommand(),
                        new AbsoluteLoadCommand(),
                        new EquivalentRatioCommand(),
                        new ModuleVoltageCommand(),
                        new CommandedAirFuelRatioCommand(),
                        new FindFuelTypeCommand()
                }
        );

        // Adapter commands are added unconditionally, before any PID check, so they appear even
        // when the pids map is empty.
        supportedByCarCommands.addAll(obdAdapterCommands);

        for (ObdCommand obdCommand : allCommands) {
            String pid = obdCommand.getCommandPID();

            // A command counts as supported only when its PID is present in the map with the value
            // true; missing keys and false values leave it out. For example, with key A mapped to
            // true and key B to false, only the command whose PID is A is added.
            if (pids.containsKey(pid) && pids.get(pid)) {
                supportedByCarCommands.add(obdCommand);
            }
        }

        // The list is filled only while empty, so a repeated call keeps the existing list instead
        // of appending a second copy. The setting picks between the filtered list and the full
        // one.
        if (adapterList.isEmpty()) {
            if (Settings.getInstance(getApplicationContext()).isPidListSupportedByCar()) {
                adapterList.addAll(supportedByCarCommands);
            } else {
                adapterList.addAll(allCommands);
            }
        }
    }

    @Override
    protected boolean isFreeApp() {
        // Reduces to free and (questionnaire not filled or live data not unlocked). A free user
        // who filled the questionnaire and unlocked live data gets false. A free user who has not
        // filled it gets true whatever the unlock flag says. A non-free user always gets false.
        return Settings.getInstance(this).isFree() && (!Settings.getInstance(this).isQuestionnaireFilled() ||
                (Settings.getInstance(this).isQuestionnaireFilled() && !Settings.getInstance(this).isLiveDataUnlocked()));
    }

    @Override
    public String getIdForCommandListMigrationPosition() {
        // Constant key this screen supplies to the base class for its list-position migration.
        return "LIVE_DATA";
    }

    @Override
    public int getMaxCheckedItemsFree() {
        // The base class is given a cap of three checked items for the free case and ten, below,
        // for the full case.
        return 3;
    }

    @Override
    public int getMaxCheckedItemsFull() {
        return 10;
    }
}
