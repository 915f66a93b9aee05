package com.obmeren.obd.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.obmeren.obd.AppHost;
import com.obmeren.obd.elm327.Elm327StandIn;
import com.obmeren.obd.exceptions.BluetoothPairException;
import com.obmeren.obd.exceptions.CannotConnectToWifiDeviceException;
import com.obmeren.obd.exceptions.NoBluetoothDeviceException;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.engine.RPMCommand;
import com.obmeren.obd.obdcommands.commands.protocol.DescribeProtocolNumberCommand;
import com.obmeren.obd.obdcommands.commands.protocol.HeadersOnCommand;
import com.obmeren.obd.obdcommands.commands.protocol.ObdRawCommand;
import com.obmeren.obd.obdcommands.commands.protocol.ObdResetCommand;
import com.obmeren.obd.obdcommands.enums.ObdProtocol;
import com.obmeren.obd.obdcommands.session.Ecu;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.service.ObdCommandJob;
import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.service.ObdSocket;
import com.obmeren.obd.service.UiObdCommandWrapper;
import com.obmeren.obd.ui.activity.SettingsActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 2: connecting to the adapter (the stand-in over Wi-Fi) and running commands through ObdService. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = ApplicationProvider.getApplicationContext();
    private Elm327StandIn adapter;

    @After
    public void close() throws Exception {
        if (adapter != null) {
            adapter.close();
        }
        Session.clean();
    }

    @Test
    public void connectStepsFindProtocolAndEcusAndServiceRunsAQueuedCommand() throws Exception {
        File state = tmp.newFile("car.txt");
        Files.write(state.toPath(), Arrays.asList("protocol 7", "ecu 18DAF110", "pid 18DAF110 0C 0F A0",
                "ecu 18DAF118", "pid 18DAF118 0D 32"));
        adapter = new Elm327StandIn(0, state.getPath());
        AppHost.useWifiAdapter(adapter.getPort());

        // The steps of MainActivity.ConnectToVehicleTask.
        ObdSocket socket = ConnectivityManager.connect(app, p -> { });
        new ObdResetCommand().run(socket.getInputStream(), socket.getOutputStream());
        assertTrue(ProtocolChooser.find(socket.getInputStream(), socket.getOutputStream(), p -> { }, "test"));
        new HeadersOnCommand().run(socket.getInputStream(), socket.getOutputStream());
        ObdRawCommand test = new ObdRawCommand("0100");
        test.run(socket.getInputStream(), socket.getOutputStream());
        DescribeProtocolNumberCommand describe = new DescribeProtocolNumberCommand();
        describe.run(socket.getInputStream(), socket.getOutputStream());

        assertEquals(ObdProtocol.ISO_15765_4_CAN_B, describe.getObdProtocol());
        String[] lines = test.getResult().trim().split("\r");
        assertEquals("18DAF110", lines[0].substring(0, 8));
        assertEquals("18DAF118", lines[1].substring(0, 8));

        Session.clean();
        Session.init(app, "test", describe.getObdProtocol(),
                new Ecu[]{new Ecu("18DAF110", "ECU-18DAF110"), new Ecu("18DAF118", "ECU-18DAF118")}, false);
        ObdService service = Robolectric.buildService(ObdService.class).create().get();
        service.setSocket(socket);
        List<String> results = new ArrayList<>();
        service.queueJob(new ObdCommandJob(new UiObdCommandWrapper(app, new RPMCommand(), new Handler(Looper.getMainLooper()),
                new UiObdCommandWrapper.ResultListener() {
                    @Override
                    public void onSuccess(ObdCommand command) {
                        results.add(command.getFormattedResult(app));
                    }

                    @Override
                    public void onError(String errorMessage) {
                        results.add("error: " + errorMessage);
                    }
                })));
        AppHost.idleUntil(() -> !results.isEmpty(), 10000);
        assertEquals("1000rpm", results.get(0));
    }

    @Test(expected = CannotConnectToWifiDeviceException.class)
    public void nothingListeningOnTheWifiPort() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        AppHost.useWifiAdapter(port);
        ConnectivityManager.connect(app, p -> { });
    }

    @Test
    public void bluetoothWithNoDeviceChosenOrTheChosenOneNotPaired() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingsActivity.CONNECTION_LIST_KEY, SettingsActivity.CONNECTION_TYPE_BLUETOOTH).commit();
        assertThrows(NoBluetoothDeviceException.class, () -> ConnectivityManager.connect(app, p -> { }));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SettingsActivity.setBluetoothDeviceKey(app, "00:11:22:33:44:55");
        assertThrows(BluetoothPairException.class, () -> ConnectivityManager.connect(app, p -> { }));
    }
}
