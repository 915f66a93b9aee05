/*
 * Runs the vehicle-data screens under Robolectric against an Elm327StandIn adapter: vehicle info,
 * live data with its free-edition limit, charts and monitor tests, plus the service's handling of
 * a command the adapter rejects. Before each test, connect() writes the car's state file, links
 * the service to ECU 7E8 through AppHost.connectService and marks the app as paid. After each
 * test, close() stops the adapter and cleans the Session singleton. The helpers wait for the
 * parameter dialog, lay it out so a row can be clicked, and compare lists by command name.
 */
package com.obmeren.obd.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.obmeren.obd.AppHost;
import com.obmeren.obd.R;
import com.obmeren.obd.bluetooth.ConnectivityManager;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.elm327.Elm327StandIn;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.SpeedCommand;
import com.obmeren.obd.obdcommands.commands.engine.RPMCommand;
import com.obmeren.obd.obdcommands.commands.protocol.SelectProtocolCommand;
import com.obmeren.obd.obdcommands.commands.protocol.ObdVoltageCommand;
import com.obmeren.obd.obdcommands.commands.temperature.EngineCoolantTemperatureCommand;
import com.obmeren.obd.obdcommands.enums.ObdProtocol;
import com.obmeren.obd.obdcommands.session.Ecu;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.service.ObdCommandJob;
import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.service.UiObdCommandWrapper;
import com.obmeren.obd.ui.dialog.BuyAppDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 5, 8, 9 and 10: vehicle info, live data, charts and monitor tests, on the stand-in adapter. */
@RunWith(RobolectricTestRunner.class)
public class VehicleDataScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Set in connect() and closed in close(), once per test.
     */
    private Elm327StandIn adapter;

    @Before
    public void connect() throws Exception {
        // 01: misfire monitor not complete (B4), spark engine; O2 sensor (D5) and catalyst (D0) not complete.
        File state = tmp.newFile("car.txt");
        // PID 0C holds 0F A0, which by the standard OBD-II rpm formula gives (15*256+160)/4 =
        // 1000; the live data and chart tests expect that value. The three stored codes give the
        // count checked in vehicleInfoShowsCodeCountAndVin.
        Files.write(state.toPath(), Arrays.asList("protocol 6", "ecu 7E8", "pid 7E8 01 00 17 E5 21",
                "pid 7E8 05 7B", "pid 7E8 0C 0F A0", "pid 7E8 0D 2A", "pid 7E8 2F 99",
                "stored 7E8 P0133 P0171 P0300", "vin 7E8 1G1JC5444R7252367"));
        adapter = AppHost.connectService(state, new Ecu("7E8", "Engine"));
        // Paid by default, so the free edition's parameter limit only applies where a test sets it
        // back to free.
        Settings.getInstance(app).setIsAppFree(false);
    }

    @After
    public void close() throws Exception {
        adapter.close();
        // Session is reached through getInstance(), so it is cleaned here to keep one test's ECUs
        // out of the next.
        Session.clean();
    }

    @Test
    public void vehicleInfoShowsCodeCountAndVin() {
        VehicleInfoActivity activity = Robolectric.buildActivity(VehicleInfoActivity.class).setup().get();
        ViewGroup other = activity.findViewById(R.id.ll_other_info);
        // The other-info section is expected to reach four rows, VIN included, before anything is
        // checked.
        AppHost.idleUntil(() -> other.getChildCount() == 4, 20000);

        String dtc = AppHost.texts(activity.findViewById(R.id.ll_dtc));
        // Quantity 3 matches the three codes P0133, P0171 and P0300 in the state file.
        assertTrue(dtc, dtc.contains(app.getResources().getQuantityString(R.plurals.dct_number, 3, 3)));
        assertTrue(AppHost.texts(other), AppHost.texts(other).contains("1G1JC5444R7252367"));
    }

    @Test
    public void liveDataOffersTheCarsParametersAndShowsTheChosenValue() {
        LiveDataActivity activity = Robolectric.buildActivity(LiveDataActivity.class).setup().get();
        ListView list = paramsList();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.chb_list_type).performClick();

        // After the list-type check box is tapped, the list holds exactly these four commands, in
        // this order.
        assertEquals(names(new ObdVoltageCommand(), new EngineCoolantTemperatureCommand(), new RPMCommand(),
                new SpeedCommand()), names(list));
        // Position 2 is RPMCommand in the order checked above.
        click(list, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ViewGroup info = activity.findViewById(R.id.ll_info);
        // Waits for the 1000 rpm worked out from the state file's PID 0C.
        AppHost.idleUntil(() -> AppHost.texts(info).contains("1000"), 20000);
        assertTrue(AppHost.texts(info), AppHost.texts(info).startsWith(new RPMCommand().getCommandName(app)));
    }

    @Test
    public void freeEditionStopsAtItsParameterLimit() {
        Settings.getInstance(app).setIsAppFree(true);
        LiveDataActivity activity = Robolectric.buildActivity(LiveDataActivity.class).setup().get();
        ListView list = paramsList();
        // Clicks the first four rows; the free edition is expected to accept only three.
        for (int i = 0; i < 4; i++) {
            click(list, i);
        }
        // Runs posted work, such as adding the buy dialog, before the checks.
        shadowOf(activity.getMainLooper()).idle();

        // The fourth click is refused and BuyAppDialog is shown instead.
        assertEquals(3, list.getCheckedItemCount());
        assertFalse(list.isItemChecked(3));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(BuyAppDialog.TAG));
    }

    @Test
    public void chartsAddPointsForTheChosenParameter() {
        Settings.getInstance(app).setSelectedParamPositionsForChart("9,"); // RPM in the list of all parameters
        Robolectric.buildActivity(ChartsActivity.class).create().start().resume().pause().stop().destroy(); // left before its menu was made
        ChartsActivity activity = Robolectric.buildActivity(ChartsActivity.class).setup().get();
        // Reads the screen's field directly; the menu is only tapped after the supported PIDs have
        // arrived.
        AppHost.idleUntil(() -> activity.availablePidsGotten, 20000);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100)); // the options menu is made on a frame
        shadowOf(activity).clickMenuItem(R.id.ac_bar_menu_play);
        // Waits for at least two points, so that index 1, the second point, exists.
        AppHost.idleUntil(() -> activity.findViewById(R.id.mLineChart) != null
                && line(activity).getEntryCount() > 1, 20000);
        // A delta of 0 demands exactly 1000, the rpm from the state file.
        assertEquals(1000f, line(activity).getEntryForIndex(1).getY(), 0f);
    }

    @Test
    public void monitorTestsShowWhatPid01Reports() {
        MonitorTestsActivity activity = Robolectric.buildActivity(MonitorTestsActivity.class).setup().get();
        ViewGroup nonContinuous = activity.findViewById(R.id.ll_noncontinuous_tests);
        // Nine non-continuous monitor rows are expected before the texts are read.
        AppHost.idleUntil(() -> nonContinuous.getChildCount() == 9, 20000);

        String done = app.getString(R.string.monitor_tests_result_completed);
        String notDone = app.getString(R.string.monitor_tests_result_not_completed);
        String none = app.getString(R.string.monitor_tests_result_not_supported);
        String continuous = AppHost.texts(activity.findViewById(R.id.ll_continuous_tests));
        // Each monitor's name is followed by its result on the next line, as AppHost.texts returns
        // the screen's text.
        assertTrue(continuous, continuous.contains(app.getString(R.string.misfire_monitor_test) + "\n" + notDone)
                && continuous.contains(app.getString(R.string.fuel_system_monitor_test) + "\n" + done));
        String other = AppHost.texts(nonContinuous);
        assertTrue(other, other.contains(app.getString(R.string.oxygen_monitor_test) + "\n" + notDone)
                && other.contains(app.getString(R.string.catalyst_monitor_test) + "\n" + notDone)
                && other.contains(app.getString(R.string.egr_monitor_test) + "\n" + done)
                && other.contains(app.getString(R.string.refrigerant_monitor_test) + "\n" + none));
    }

    @Test
    public void aStoppedScreenEndsTheRetriesOfARequestTheAdapterMisunderstands() throws Exception {
        // The service is built alone, with no screen, and given a socket from ConnectivityManager
        // with an empty progress callback.
        ObdService service = Robolectric.buildService(ObdService.class).create().get();
        service.setSocket(ConnectivityManager.connect(app, progress -> { }));
        String[] error = new String[1];
        // Results reach the listener through a handler on the main looper, which is why the wait
        // below idles that looper.
        ObdCommandJob job = new ObdCommandJob(new UiObdCommandWrapper(app, new SelectProtocolCommand(ObdProtocol.UDS),
                new Handler(Looper.getMainLooper()), new UiObdCommandWrapper.ResultListener() {
                    public void onSuccess(ObdCommand command) { }
                    // String.valueOf turns a null message into "null", so the wait still ends when
                    // an error without text arrives.
                    public void onError(String message) { error[0] = String.valueOf(message); }
                }));
        service.queueJob(job); // the adapter answers "?" to AT SP U each time
        // Gives the producer 300 ms to start retrying before it is stopped mid-retry.
        Thread.sleep(300);
        service.stopProducer();
        AppHost.idleUntil(() -> error[0] != null, 5000);
        // Stopping the producer must leave the job in EXECUTION_ERROR, not pending.
        assertEquals(ObdCommandJob.ObdCommandJobState.EXECUTION_ERROR, job.getState());
    }

    /** The chart's first line, as the screen handed it to the chart. */
    private static ILineDataSet line(ChartsActivity activity) {
        // Reads the chart's field named data by reflection and casts it to LineData; index 0 below
        // is the first line.
        LineData data = ReflectionHelpers.getField(activity.findViewById(R.id.mLineChart), "data");
        return data.getDataSets().get(0);
    }

    /** The parameter list of the dialog that opens once the supported PIDs are read. */
    private static ListView paramsList() {
        // Both conditions are needed: a dialog may be showing before the one with lv_params
        // appears.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_params) != null, 20000);
        return ShadowDialog.getLatestDialog().findViewById(R.id.lv_params);
    }

    /** Taps a row as shown: lays the dialog out first so the row's view exists. */
    private static void click(ListView list, int position) {
        View root = list.getRootView();
        // A fixed 720 by 4000 pixel layout makes the list create views for its rows, since an
        // unlaid list has no children to click.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
        // Converts the position to a child index; with nothing scrolled, first visible is 0, so
        // position 2 is child 2. The position also serves as the item id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /**
     * Keeps the argument order, so two lists compare equal only with the same names in the same
     * order.
     */
    private List<String> names(ObdCommand... commands) {
        List<String> names = new ArrayList<>();
        for (ObdCommand command : commands) {
            names.add(command.getCommandName(app));
        }
        return names;
    }

    /**
     * Every adapter item must be an ObdCommand, or the cast throws ClassCastException.
     */
    private List<String> names(ListView list) {
        List<ObdCommand> commands = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            commands.add((ObdCommand) list.getAdapter().getItem(i));
        }
        return names(commands.toArray(new ObdCommand[0]));
    }

}
