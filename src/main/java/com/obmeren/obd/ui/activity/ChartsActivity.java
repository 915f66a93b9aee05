/*
 * Charts live OBD readings. It builds the list of commands the user can pick from, then turns the
 * checked picks into chart-backed command wrappers, and starts or stops the service producer from
 * the action bar's play and pause items. createLiveDataCommandList fills allCommands,
 * supportedByCarCommands and adapterList. getUiObdCommandWrapperList stores the checked positions,
 * which ChartStateHelper.play later uses to index adapterList. While cmndList is empty, the next
 * play builds fresh charts; once it holds wrappers, play resumes them with start times shifted by
 * the time spent paused. chartState exists only after the options menu is created, and onPause is
 * the only place that checks for null.
 */
package com.obmeren.obd.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.obmeren.obd.R;
import com.obmeren.obd.chart.LinearChartManager;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.SpeedCommand;
import com.obmeren.obd.obdcommands.commands.control.EquivalentRatioCommand;
import com.obmeren.obd.obdcommands.commands.control.ModuleVoltageCommand;
import com.obmeren.obd.obdcommands.commands.engine.AbsoluteLoadCommand;
import com.obmeren.obd.obdcommands.commands.engine.LoadCommand;
import com.obmeren.obd.obdcommands.commands.engine.MassAirFlowCommand;
import com.obmeren.obd.obdcommands.commands.engine.OilTempCommand;
import com.obmeren.obd.obdcommands.commands.engine.RPMCommand;
import com.obmeren.obd.obdcommands.commands.engine.ThrottlePositionCommand;
import com.obmeren.obd.obdcommands.commands.engine.TimingAdvanceCommand;
import com.obmeren.obd.obdcommands.commands.fuel.CatalystTemperatureCommand;
import com.obmeren.obd.obdcommands.commands.fuel.CommandedAirFuelRatioCommand;
import com.obmeren.obd.obdcommands.commands.fuel.CommandedEgrCommand;
import com.obmeren.obd.obdcommands.commands.fuel.CommandedEvaporativePurgeCommand;
import com.obmeren.obd.obdcommands.commands.fuel.EgrErrorCommand;
import com.obmeren.obd.obdcommands.commands.fuel.EvapSystemVaporPressureCommand;
import com.obmeren.obd.obdcommands.commands.fuel.FuelTrimCommand;
import com.obmeren.obd.obdcommands.commands.oxygen.OxygenSensor15Command_ShortTermFuelTrim;
import com.obmeren.obd.obdcommands.commands.oxygen.OxygenSensor15Command_Voltage;
import com.obmeren.obd.obdcommands.commands.oxygen.OxygenSensor24Command_FuelAirRatio;
import com.obmeren.obd.obdcommands.commands.oxygen.OxygenSensor24Command_Voltage;
import com.obmeren.obd.obdcommands.commands.oxygen.OxygenSensor34Command_Current;
import com.obmeren.obd.obdcommands.commands.oxygen.OxygenSensor34Command_FuelAirRatio;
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
import com.obmeren.obd.ui.adapter.ChartAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChartsActivity extends BaseCommandListActivity {

    /**
     * Null until onCreateOptionsMenu runs. onRestart, onOptionsItemSelected and
     * getUiObdCommandWrapperList use it without a null check.
     */
    private ChartStateHelper chartState;
    /**
     * Points kept per chart: 30 for the free app and 10 000 for the full one. ChartStateHelper
     * picks between them once, when it is constructed.
     */
    private final int MAX_COUNT_POINT_FREE = 30;
    private final int MAX_COUNT_POINT_FULL = 10_000;
    /**
     * Written in onPause and read only in onRestart.
     */
    private boolean resumeOnRestart;
    /**
     * Created when the activity is constructed, so it posts to that thread's looper. The same
     * handler is given to every wrapper that play builds.
     */
    private Handler mHandler = new Handler();
    /**
     * Given to every ChartAdapter. When it fires, it empties cmndList before pausing, so the next
     * play starts new charts instead of resuming the finished ones.
     */
    private DrawListener drawListener = new DrawListener() {
        @Override
        public void onDrawFinished() {
            chartState.clearCmndList();
            chartState.pause();
        }
    };
    private PowerManager powerManager;
    /**
     * Wall-clock millis of the latest pause, set by onPause and by the pause and parameter-list
     * menu items. getPauseTime measures from it.
     */
    private long pauseTimeStart;

    public interface DrawListener {
        void onDrawFinished();
    }


    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.txt_btn_main_menu_charts);
    }

    @Override
    public String getSelectedParamPositions() {
        return Settings.getInstance(getApplicationContext()).getSelectedParamPositionsForChart();
    }

    @Override
    public void setSelectedParamPositions(String selectedParamPositions) {
        Settings.getInstance(getApplicationContext()).setSelectedParamPositionsForChart(selectedParamPositions);
    }

    /**
     * Adapter commands go in first, so they lead allCommands. They are also added to
     * supportedByCarCommands without a supportedPids check, so they are offered even when the car
     * reports nothing.
     */
    @Override
    protected void createLiveDataCommandList(Map<String, Boolean> supportedPids) {
        Collections.addAll(obdAdapterCommands
                , new ObdVoltageCommand()
        );
        allCommands.addAll(obdAdapterCommands);

        // The order here fixes the positions that checked items refer to, since adapterList copies
        // either this list or the filtered one. Inserting or reordering entries changes which
        // command a stored position points to.
        Collections.addAll(allCommands,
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
                new OxygenSensor15Command_Voltage(OxygenSensor15_1B.SENSOR_1),
                new OxygenSensor15Command_ShortTermFuelTrim(OxygenSensor15_1B.SENSOR_1),
                new OxygenSensor15Command_Voltage(OxygenSensor15_1B.SENSOR_2),
                new OxygenSensor15Command_ShortTermFuelTrim(OxygenSensor15_1B.SENSOR_2),
                new OxygenSensor15Command_Voltage(OxygenSensor15_1B.SENSOR_3),
                new OxygenSensor15Command_ShortTermFuelTrim(OxygenSensor15_1B.SENSOR_3),
                new OxygenSensor15Command_Voltage(OxygenSensor15_1B.SENSOR_4),
                new OxygenSensor15Command_ShortTermFuelTrim(OxygenSensor15_1B.SENSOR_4),
                new OxygenSensor15Command_Voltage(OxygenSensor15_1B.SENSOR_5),
                new OxygenSensor15Command_ShortTermFuelTrim(OxygenSensor15_1B.SENSOR_5),
                new OxygenSensor15Command_Voltage(OxygenSensor15_1B.SENSOR_6),
                new OxygenSensor15Command_ShortTermFuelTrim(OxygenSensor15_1B.SENSOR_6),
                new OxygenSensor15Command_Voltage(OxygenSensor15_1B.SENSOR_7),
                new OxygenSensor15Command_ShortTermFuelTrim(OxygenSensor15_1B.SENSOR_7),
                new OxygenSensor15Command_Voltage(OxygenSensor15_1B.SENSOR_8),
                new OxygenSensor15Command_ShortTermFuelTrim(OxygenSensor15_1B.SENSOR_8),
                new FuelRailPressure22Command(),
                new FuelRailPressureCommand(),
                new OxygenSensor24Command_Voltage(OxygenSensor24_2B.SENSOR_1),
                new OxygenSensor24Command_FuelAirRatio(OxygenSensor24_2B.SENSOR_1),
                new OxygenSensor24Command_Voltage(OxygenSensor24_2B.SENSOR_2),
                new OxygenSensor24Command_FuelAirRatio(OxygenSensor24_2B.SENSOR_2),
                new OxygenSensor24Command_Voltage(OxygenSensor24_2B.SENSOR_3),
                new OxygenSensor24Command_FuelAirRatio(OxygenSensor24_2B.SENSOR_3),
                new OxygenSensor24Command_Voltage(OxygenSensor24_2B.SENSOR_4),
                new OxygenSensor24Command_FuelAirRatio(OxygenSensor24_2B.SENSOR_4),
                new OxygenSensor24Command_Voltage(OxygenSensor24_2B.SENSOR_5),
                new OxygenSensor24Command_FuelAirRatio(OxygenSensor24_2B.SENSOR_5),
                new OxygenSensor24Command_Voltage(OxygenSensor24_2B.SENSOR_6),
                new OxygenSensor24Command_FuelAirRatio(OxygenSensor24_2B.SENSOR_6),
                new OxygenSensor24Command_Voltage(OxygenSensor24_2B.SENSOR_7),
                new OxygenSensor24Command_FuelAirRatio(OxygenSensor24_2B.SENSOR_7),
                new OxygenSensor24Command_Voltage(OxygenSensor24_2B.SENSOR_8),
                new OxygenSensor24Command_FuelAirRatio(OxygenSensor24_2B.SENSOR_8),
                new CommandedEgrCommand(),
                new EgrErrorCommand(),
                new CommandedEvaporativePurgeCommand(),
                new EvapSystemVaporPressureCommand(),
                new BarometricPressureCommand(),
                new OxygenSensor34Command_Current(OxygenSensor34_3B.SENSOR_1),
                new OxygenSensor34Command_FuelAirRatio(OxygenSensor34_3B.SENSOR_1),
                new OxygenSensor34Command_Current(OxygenSensor34_3B.SENSOR_2),
                new OxygenSensor34Command_FuelAirRatio(OxygenSensor34_3B.SENSOR_2),
                new OxygenSensor34Command_Current(OxygenSensor34_3B.SENSOR_3),
                new OxygenSensor34Command_FuelAirRatio(OxygenSensor34_3B.SENSOR_3),
                new OxygenSensor34Command_Current(OxygenSensor34_3B.SENSOR_4),
                new OxygenSensor34Command_FuelAirRatio(OxygenSensor34_3B.SENSOR_4),
                new OxygenSensor34Command_Current(OxygenSensor34_3B.SENSOR_5),
                new OxygenSensor34Command_FuelAirRatio(OxygenSensor34_3B.SENSOR_5),
                new OxygenSensor34Command_Current(OxygenSensor34_3B.SENSOR_6),
                new OxygenSensor34Command_FuelAirRatio(OxygenSensor34_3B.SENSOR_6),
                new OxygenSensor34Command_Current(OxygenSensor34_3B.SENSOR_7),
                new OxygenSensor34Command_FuelAirRatio(OxygenSensor34_3B.SENSOR_7),
                new OxygenSensor34Command_Current(OxygenSensor34_3B.SENSOR_8),
                new OxygenSensor34Command_FuelAirRatio(OxygenSensor34_3B.SENSOR_8),
                new CatalystTemperatureCommand(CatalystTemperature.BANK_1_SENSOR_1),
                new CatalystTemperatureCommand(CatalystTemperature.BANK_2_SENSOR_1),
                new CatalystTemperatureCommand(CatalystTemperature.BANK_1_SENSOR_2),
                new CatalystTemperatureCommand(CatalystTemperature.BANK_2_SENSOR_2),
                new AmbientAirTemperatureCommand(),
                new OilTempCommand(),
                new AbsoluteLoadCommand(),
                new EquivalentRatioCommand(),
                new ModuleVoltageCommand(),
                new CommandedAirFuelRatioCommand()
        );
        // A PID missing from supportedPids counts as unsupported, the same as one mapped to false.
        supportedByCarCommands.addAll(obdAdapterCommands);
        for (ObdCommand e : allCommands) {
            String pid = e.getCommandPID();
            if (supportedPids.containsKey(pid) && supportedPids.get(pid)) {
                supportedByCarCommands.add(e);
            }
        }

        // Filled only while empty, so a repeated call does not append the commands twice. The
        // setting chooses between the car-supported subset and the full list.
        if (adapterList.isEmpty()) {
            if (Settings.getInstance(getApplicationContext()).isPidListSupportedByCar()) {
                adapterList.addAll(supportedByCarCommands);
            } else {
                adapterList.addAll(allCommands);
            }
        }
    }

    /**
     * A no-op, so calling doUnbindService on this activity leaves the service bound. onDestroy
     * unbinds through the superclass version instead.
     */
    @Override
    protected void doUnbindService() {

    }

    @Override
    void initViews() {
        // Becomes the parent that createUiObdCmndWrapperList inflates the chart layout against.
        viewContainer = findViewById(R.id.rel_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here because onPause needs it to tell whether the screen is still interactive.
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records whether charting was playing and the screen interactive when the activity left
        // the foreground. onRestart resumes charting only in that case, so after the screen turns
        // off, or a pause by the user, the user comes back paused. Before the options menu exists
        // nothing plays.
        boolean isPlaying = chartState != null && chartState.menu.findItem(R.id.ac_bar_menu_pause).isVisible();
        resumeOnRestart = powerManager.isInteractive() && isPlaying;
        if (isPlaying) {
            chartState.pause();
            pauseTimeStart = getTime();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when the activity comes back from being stopped. If the activity was
        // only paused and then resumed, nothing resumes charting here, and the user must press
        // play.
        if (resumeOnRestart) {
            chartState.play();
        }
    }

    @Override
    protected void onDestroy() {
        // Calls the superclass version because this class's own doUnbindService override does
        // nothing.
        super.doUnbindService();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_bar_charts, menu);
        // A new helper is made each time the menu is inflated. Any earlier helper and its cmndList
        // are dropped, so the next play builds new charts.
        chartState = new ChartStateHelper(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parameter-list case has no break, so it clears the list and then runs the pause case
        // as well. Opening the list therefore stops the producer and records the pause time, and
        // the next play rebuilds the charts from the new selection.
        switch (item.getItemId()) {
            case R.id.ac_bar_menu_param_list: {
                chartState.clearCmndList();
            }
            case R.id.ac_bar_menu_pause: {
                chartState.pause();
                pauseTimeStart = getTime();
                break;
            }
            case R.id.ac_bar_menu_play: {
                chartState.play();
                break;
            }
        }

        // Reached for every item, handled or not, so the superclass can also react to the selected
        // item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public List<UiObdCommandWrapper> getUiObdCommandWrapperList(List<Integer> checkedItemPositions) {
        // Saved for createUiObdCmndWrapperList. The list returned is the helper's current one,
        // which stays empty until the first play and again after any clear.
        this.checkedItemPositions = checkedItemPositions;
        return chartState.getCmndList();
    }

    @Override
    public String getIdForCommandListMigrationPosition() {
        return "CHARTS";
    }

    /**
     * Up to 2 items can be checked in the free app and up to 5 in the full one.
     */
    @Override
    public int getMaxCheckedItemsFree() {
        return 2;
    }

    @Override
    public int getMaxCheckedItemsFull() {
        return 5;
    }

    @Override
    protected boolean isFreeApp() {
        return Settings.getInstance(this).isFree();
    }

    private long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * Example: paused at 10 000 ms and played at 25 000 ms gives 15 000, which play adds to each
     * chart's start time.
     */
    private long getPauseTime() {
        return getTime() - pauseTimeStart;
    }

    /**
     * Holds the menu and the current wrappers. Whether the pause item is visible acts as the
     * "playing" flag that onPause reads.
     */
    private class ChartStateHelper {
        private List<UiObdCommandWrapper> cmndList;
        private final Menu menu;
        private final int countPointForChart;

        ChartStateHelper(final Menu menu) {
            // Fixed at construction, so a change in free status applies only after the menu is
            // created again.
            this.countPointForChart = isFreeApp() ? MAX_COUNT_POINT_FREE : MAX_COUNT_POINT_FULL;
            this.menu = menu;
            this.cmndList = new ArrayList<>();
        }

        /**
         * The pause item is shown and the play item hidden, whichever branch runs. The empty
         * branch needs checkedItemPositions to have been set through getUiObdCommandWrapperList
         * first.
         */
        void play() {
            menu.findItem(R.id.ac_bar_menu_pause).setVisible(true);
            menu.findItem(R.id.ac_bar_menu_play).setVisible(false);
            if(cmndList.isEmpty()){
                cmndList = createUiObdCmndWrapperList();
                // The no-argument overload is used for a fresh list, while the resume branch
                // passes the existing wrappers back.
                startServiceProducer();
            } else {
                // Shift each chart's start time by the paused interval
                for(UiObdCommandWrapper uiObdCommandWrapper : cmndList){
                    ChartAdapter adapter = (ChartAdapter) uiObdCommandWrapper.getAdapter();
                    // Shifting the start time keeps the paused interval from showing up as elapsed
                    // time on the x axis. For example, a start of 1 000 becomes 16 000 after a 15
                    // 000 ms pause.
                    adapter.setStartTime(adapter.getStartTime() + getPauseTime());
                }
                startServiceProducer(cmndList);
            }
        }

        /**
         * The menu items swap even when the service is not bound. In that case only the producer
         * stop is skipped.
         */
        void pause() {
            menu.findItem(R.id.ac_bar_menu_play).setVisible(true);
            menu.findItem(R.id.ac_bar_menu_pause).setVisible(false);
            if (isServiceBound)
                service.stopProducer();
        }

        /**
         * Only drops the wrappers and does not stop the producer. Callers pause right after
         * clearing.
         */
        void clearCmndList() {
            this.cmndList = new ArrayList<>();
        }

        private List<UiObdCommandWrapper> createUiObdCmndWrapperList() {
            List<UiObdCommandWrapper> uiObdCmndWrapperList = new ArrayList<>();
            // A single view and LineChart are shared by every selected command, each adapter
            // getting the same chart manager. The view is inflated with attachToRoot false, so it
            // is not added to viewContainer here; the adapters receive both the container and the
            // view.
            final View cView = LayoutInflater.from(ChartsActivity.this).inflate(R.layout.charts, viewContainer, false);
            LineChart chart = cView.findViewById(R.id.mLineChart);
            LinearChartManager chartManager = new LinearChartManager(chart);
            chartManager.setStyleParamsToChart(ChartsActivity.this);
            for (int pos : checkedItemPositions) {
                // Positions at or past the end of adapterList are skipped. For example, position
                // 40 from a full-list selection is ignored when adapterList holds only 31
                // supported commands.
                if (pos < adapterList.size()) {
                    ObdCommand cmnd = adapterList.get(pos);
                    ChartAdapter adapter = new ChartAdapter(getApplicationContext()
                            , R.layout.charts, viewContainer, cView, pos, chartManager, countPointForChart , drawListener);
                    uiObdCmndWrapperList.add(new UiObdCommandWrapper(ChartsActivity.this, cmnd, mHandler, adapter));
                }

            }
            return uiObdCmndWrapperList;
        }

        /**
         * Returns the stored list itself. clearCmndList replaces this reference, so a caller still
         * holding an earlier list keeps the old wrappers.
         */
        List<UiObdCommandWrapper> getCmndList() {
            return this.cmndList;
        }
    }
}
