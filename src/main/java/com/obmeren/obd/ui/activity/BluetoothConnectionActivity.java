/*
 * Lets the user pick the Bluetooth device the app will use, listing found devices in a first
 * section and paired devices in a second. The activity starts discovery and checks location
 * permission and location services; BluetoothListViewModel supplies the device lists, the scan
 * progress and the chosen device. Observers and a Handler fed by the connection manager rebuild
 * the list and move the single selection. The chosen address is stored through SettingsActivity
 * and read back to restore the selection on the next launch.
 */
package com.obmeren.obd.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvetor.language.differentchoicelist.adapter.CommandsRecyclerViewAdapter;
import com.alvetor.language.differentchoicelist.model.commands.listcreator.OnItemCallBackListener;
import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;
import com.obmeren.obd.R;
import com.obmeren.obd.bluetooth.ConnectivityPairsBluetoothManager;
import com.obmeren.obd.ui.adapter.BluetoothItemsAdapter;
import com.obmeren.obd.bluetooth.model.ItemBluetoothCategoryModelWrapper;
import com.obmeren.obd.bluetooth.model.ItemBluetoothModelWrapper;
import com.obmeren.obd.ui.dialog.DialogHelper;
import com.obmeren.obd.ui.viewmodel.BluetoothListViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothConnectionActivity extends AppCompatActivity {

    /**
     * Discoverable time in seconds, sent with the enable request; onActivityResult also accepts it
     * as the success result code.
     */
    private static final int BLUETOOTH_DISCOVERABLE_DURATION = 120;
    /**
     * Request code for the Bluetooth enable/discoverable screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_BLUETOOTH_ON = 10;
    public final static int PERMISSIONS_ACCESS_FINE_LOCATION = 1;

    private BluetoothListViewModel bluetoothListViewModel;
    private BluetoothItemsAdapter mAdapter;
    private FrameLayout container;
    private RecyclerView rvDevices;
    private ProgressBar pbConnection;
    /**
     * Null whenever no dialog is showing; showProgressDialog creates it on show and clears it on
     * dismiss.
     */
    private ProgressDialog progressDialog;

    /**
     * Receives connection results from the view model's connection manager. When the message
     * carries a BluetoothDevice, the row is found by indexOf on a fresh wrapper, so the lookup
     * relies on the wrapper's equality. Returning false lets the Handler's own handleMessage run
     * as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            BluetoothDevice bluetoothDevice = null;
            int index = -1;
            if (msg.obj instanceof BluetoothDevice) {
                bluetoothDevice = (BluetoothDevice) msg.obj;

                ItemBluetoothModelWrapper itemBluetoothModelWrapper = new ItemBluetoothModelWrapper(bluetoothDevice);
                index = mAdapter.getItemCommandModelList().indexOf(itemBluetoothModelWrapper);
            }
            switch (msg.what) {
                // A failed pairing clears the selection only if the device has a row in the list;
                // the toast shows either way.
                case ConnectivityPairsBluetoothManager.CONNECTION_NO:
                    if (bluetoothDevice != null && index != -1) {
                        resetSelectionDevice(index);
                    }
                    Toast.makeText(BluetoothConnectionActivity.this, R.string.bluetooth_can_not_pair_device_message, Toast.LENGTH_SHORT).show();
                    break;

                // A successful pairing selects the device and saves its address for later
                // launches.
                case ConnectivityPairsBluetoothManager.CONNECTION_OK:
                    if (bluetoothDevice != null) {
                        selectDevice(bluetoothDevice, index);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetoothe_connection);
        initView();

        // The view model outlives configuration changes, so the lists, the chosen device and the
        // progress state carry over when the activity is recreated.
        bluetoothListViewModel = ViewModelProviders.of(this).get(BluetoothListViewModel.class);
        bluetoothListViewModel.setHandler(handler);

        bluetoothListViewModel.setObserverBluetoothDeviceData(this, new Observer<Map<Integer, List<BluetoothDevice>>>() {
            @Override
            public void onChanged(Map<Integer, List<BluetoothDevice>> devicesMap) {
                // Found devices go into the first section (true) and paired ones into the second (false).
                // Paired devices are written last, so a device in both lists ends up in the second section.
                Map<BluetoothDevice, Boolean> map = new HashMap<>();
                if (devicesMap != null) {
                    map.putAll(getDevicesMap(devicesMap.get(BluetoothListViewModel.ALL_DEVICES_FILTER), true));
                    map.putAll(getDevicesMap(bluetoothListViewModel.getBluetoothDeviceList(BluetoothListViewModel.PAIRED_DEVICES_FILTER), false));
                    updateDeviceList(map);
                }
            }
        });

        // Maps the broadcast action to a number, and only a starting or finishing scan affects the
        // UI: 0 shows the progress bar and 2 hides it. Found and bond-state events map to 1 and 3
        // and change nothing here.
        bluetoothListViewModel.setObserverActionData(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (s == null) return;
                int action = -1;
                switch (s) {
                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                        action = 0;
                        break;
                    case BluetoothDevice.ACTION_FOUND:
                        action = 1;
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        action = 2;
                        break;
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        action = 3;
                        break;
                }
                switch (action) {
                    case 0:
                        pbConnection.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        pbConnection.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // Applies the current progress state at once so a recreated activity shows the dialog that
        // was open; later changes come through the observer below.
        showProgressDialog(bluetoothListViewModel.isProgress());
        bluetoothListViewModel.setObserverProgress(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                showProgressDialog(visible);
            }
        });

        // The receiver follows this activity's lifecycle, so its registration is tied to the
        // activity's states.
        getLifecycle().addObserver(bluetoothListViewModel.getBluetoothReceiver());
        // Restores the saved device from the paired list into the view model before the list is
        // built, so updateDeviceList can highlight it.
        setRemoteDevice();

        mAdapter = new BluetoothItemsAdapter(R.layout.item_bluetooth_category, new ArrayList<ItemCommandModel>(),
                R.layout.item_bluetooth_category_title, new OnItemCallBackListener() {
            @Override
            public void itemClickListener(int position) {

                // The position counts the two header rows as well, so the instanceof check skips
                // taps on a header.
                ItemCommandModel itemCommandModel = mAdapter.getItemCommandModelList().get(position);
                if (itemCommandModel instanceof ItemBluetoothModelWrapper) {
                    BluetoothDevice device = ((ItemBluetoothModelWrapper) (itemCommandModel)).getDevice();
                    List<BluetoothDevice> pairedDevices = bluetoothListViewModel.getBluetoothDeviceList(BluetoothListViewModel.PAIRED_DEVICES_FILTER);
                    List<BluetoothDevice> foundDevices = bluetoothListViewModel.getBluetoothDeviceList(BluetoothListViewModel.ALL_DEVICES_FILTER);
                    // Paired devices, or any device when nothing is paired and Bluetooth is off,
                    // are only selected or cleared locally. Every other device starts a pairing,
                    // whose result comes back through the handler.
                    if (pairedDevices.contains(device) || (pairedDevices.isEmpty() && isBluetoothOff())) {
                        // Tapping a device that is also in the found list clears the selection; any other
                        // device in the branch becomes the selection.
                        if (foundDevices.contains(device)) {
                            resetSelectionDevice(position);
                        } else {
                            selectDevice(device, position);
                        }
                    } else {
                        // start Bluetooth connection
                        bluetoothListViewModel.startBluetoothConnection(device);
                    }
                }
            }
            @Override
            public boolean changeRulSelectionItem(boolean itemSwipedLeft, int position) {
                // nothing to do
                return false;
            }
        }, null);

        // Only one row can be selected at a time, which matches the single stored device address.
        mAdapter.setChooseType(CommandsRecyclerViewAdapter.ChoiceType.SINGLE_CHOICE);
        rvDevices.setAdapter(mAdapter);
        // Scans as soon as the screen is built. onStart may scan again right after, if permission
        // is granted and location checks pass.
        findBluetoothDevices(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checks the permission without asking for it, so returning to the screen never brings up
        // the permission prompt.
        if(getLocationPermission(false) && checkLocation()) {
            findBluetoothDevices(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getSupportActionBar() != null) {
            // Set the action bar title and up navigation
            getSupportActionBar().setTitle(getResources().getString(R.string.title_pref_bluetooth));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_bar_bluetooth_connection, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_ok:
                onBackPressed();
                break;

            // The refresh item restarts discovery and rebuilds the list from the current device
            // lists.
            case R.id.ac_bar_menu_refresh:
                findBluetoothDevices(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The length check runs first, so grantResults[0] is read only when exactly one permission
        // was requested; a denial returns without scanning.
        if (requestCode != PERMISSIONS_ACCESS_FINE_LOCATION || permissions.length != 1
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        findBluetoothDevices(false);
    }

    protected void onDestroy() {
        // Discovery belongs to the system adapter rather than this activity, so it is stopped here
        // so the scan does not keep running after the screen is gone.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // Dismisses the loading dialog and drops its reference before the activity is destroyed.
        showProgressDialog(false);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_BLUETOOTH_ON:
                // the discoverable request reports the granted duration as its result code
                if (resultCode == Activity.RESULT_OK || resultCode == BLUETOOTH_DISCOVERABLE_DURATION) {
                    // With Bluetooth now on, the paired list can be read, so the saved device is
                    // restored before the rescan.
                    setRemoteDevice();
                    findBluetoothDevices(false);
                }
                break;
        }
    }

    /**
     * Returns whether fine location is already granted. With requestPermission true it also opens
     * the system prompt, whose answer arrives in onRequestPermissionsResult; the method still
     * returns false in that case.
     */
    private boolean getLocationPermission(boolean requestPermission) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // No explanation needed, we can request the permission.
            if (requestPermission) {
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        PERMISSIONS_ACCESS_FINE_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    private boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return LocationManagerCompat.isLocationEnabled(locationManager);
    }

    /**
     * Asks the user to turn on location services; the positive action opens the system location
     * settings screen.
     */
    private void showSettingDialog() {
        String message = getResources().getString(R.string.location_dialog_message);
        DialogHelper.showSettingsDialog(getSupportFragmentManager(), message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    /**
     * Treats a device with no Bluetooth adapter the same as one with Bluetooth turned off.
     */
    private boolean isBluetoothOff() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter == null || !bluetoothAdapter.isEnabled();
    }

    private void findBluetoothDevices(boolean requestPermission) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (isBluetoothOff()) {
            // The action is replaced on the next line, so the intent actually sent is the
            // discoverable request with a 120-second duration. Its result returns to
            // onActivityResult under REQUEST_CODE_BLUETOOTH_ON.
            Intent requestIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            requestIntent.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            requestIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
                    BLUETOOTH_DISCOVERABLE_DURATION);
            startActivityForResult(requestIntent, REQUEST_CODE_BLUETOOTH_ON);
        }

        if (bluetoothAdapter != null) {
            // Cancels a running scan first, so each call starts a fresh discovery.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();
        }

        // Without the permission the tappable container stays visible; tapping it calls this
        // method with true to bring up the prompt. With the permission granted the container hides
        // and location services are checked.
        if (!getLocationPermission(requestPermission)) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
            checkLocation();
        }

        // Same section rule as the device observer: found devices in the first section, paired in the
        // second, and paired wins for a device in both.
        Map<BluetoothDevice, Boolean> map = new HashMap<>();
        map.putAll(getDevicesMap(bluetoothListViewModel.getBluetoothDeviceList(BluetoothListViewModel.ALL_DEVICES_FILTER), true));
        map.putAll(getDevicesMap(bluetoothListViewModel.getBluetoothDeviceList(BluetoothListViewModel.PAIRED_DEVICES_FILTER), false));
        updateDeviceList(map);
    }

    private boolean checkLocation() {
        // On Android 10 (Q) and above, location services that are off lead to the settings dialog
        // and a false result; on older versions this always returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isLocationEnabled(this)) {
            showSettingDialog();
            return false;
        }
        return true;
    }

    /**
     * Clears the stored address, the adapter selection and the view model's device together so the
     * three stay in agreement.
     */
    private void resetSelectionDevice(int position) {
        SettingsActivity.setBluetoothDeviceAddress(this, "");
        mAdapter.resetSelection(position);
        bluetoothListViewModel.setDevice(null);
    }

    /**
     * Writes the stored address, the adapter's single selection and the view model's device in one
     * step, the counterpart of resetSelectionDevice.
     */
    private void selectDevice(BluetoothDevice device, int position) {
        SettingsActivity.setBluetoothDeviceAddress(this, device.getAddress());
        mAdapter.setSinglePosition(position);
        bluetoothListViewModel.setDevice(device);
    }

    private void setRemoteDevice() {

        String address = SettingsActivity.getBluetoothDeviceAddress(this);

        BluetoothDevice device = null;
        List<BluetoothDevice> devicesSelectList = bluetoothListViewModel.getBluetoothDeviceList(BluetoothListViewModel.PAIRED_DEVICES_FILTER);

        // Matches the stored address against paired devices only, and the last match wins. The
        // view model's device becomes null when no paired device has that address.
        for (BluetoothDevice remoteDevice: devicesSelectList) {
            if (remoteDevice.getAddress().equals(address)){
                device = remoteDevice;
            }
        }
        bluetoothListViewModel.setDevice(device);
    }

    private void initView() {
        container = findViewById(R.id.container);
        pbConnection = findViewById(R.id.pb_connection);
        rvDevices = findViewById(R.id.rv_devices);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvDevices.setLayoutManager(layoutManager);
        // Fixed size tells the RecyclerView that item changes do not resize the list view itself.
        rvDevices.setHasFixedSize(true);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findBluetoothDevices(true);
            }
        });
    }

    private void updateDeviceList(Map<BluetoothDevice, Boolean> devices) {
        // A non-empty map always yields both header rows even if one section is empty, while an
        // empty map yields no rows at all.
        if (devices != null && !devices.isEmpty()) {
            mAdapter.updateItems(getItemCommandModelList(devices));
        } else {
            mAdapter.updateItems(new ArrayList<>());
        }
        mAdapter.notifyDataSetChanged();
        // After the rebuild the old selection index is no longer valid, so the view model's device
        // is looked up again. Example: with no found devices and one paired device the rows are
        // new-header, paired-header, device, so the selection moves to index 2.
        int index = -1;
        BluetoothDevice bluetoothDevice = bluetoothListViewModel.getDevice();
        if (bluetoothDevice != null) {
            ItemBluetoothModelWrapper itemBluetoothModelWrapper = new ItemBluetoothModelWrapper(bluetoothDevice);
            index = mAdapter.getItemCommandModelList().indexOf(itemBluetoothModelWrapper);
        }
        if (index != -1) {
            mAdapter.setSinglePosition(index);
        }
    }

    /**
     * Builds the rows as the found-devices header, the found devices, the paired-devices header,
     * then the paired devices. Order within a section follows HashMap iteration, not the order of
     * the view model's lists.
     */
    private List<ItemCommandModel> getItemCommandModelList(Map<BluetoothDevice, Boolean> devices) {

        List<ItemCommandModel> newDevices = new ArrayList<>();
        List<ItemCommandModel> pairedDevices = new ArrayList<>();

        for (Map.Entry<BluetoothDevice, Boolean> entry : devices.entrySet()) {
            // Every value comes from getDevicesMap as a boolean, so unboxing here never meets
            // null.
            Boolean isAdd = entry.getValue();
            if (isAdd) {
                newDevices.add(new ItemBluetoothModelWrapper(entry.getKey()));
            } else {
                pairedDevices.add(new ItemBluetoothModelWrapper(entry.getKey()));
            }
        }
        List<ItemCommandModel> itemCommandModelList = new ArrayList<>();
        itemCommandModelList.add(new ItemBluetoothCategoryModelWrapper(getResources().getString(R.string.bluetooth_new_devices_title)));
        itemCommandModelList.addAll(newDevices);
        itemCommandModelList.add(new ItemBluetoothCategoryModelWrapper(getResources()
                .getString(R.string.bluetooth_paired_devices_title)));
        itemCommandModelList.addAll(pairedDevices);
        return itemCommandModelList;
    }

    /**
     * Reuses one non-cancelable indeterminate dialog while it is showing. Dismissing sets the
     * field to null, so the next show builds a new dialog.
     */
    protected void showProgressDialog(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.txt_loading));
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Marks every device with the same section flag, true for found and false for paired. A null
     * list gives an empty map, and a device listed twice keeps a single key.
     */
    private Map<BluetoothDevice, Boolean> getDevicesMap(List<BluetoothDevice> devices, boolean isAdd) {
        Map<BluetoothDevice, Boolean> map = new HashMap<>();
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                map.put(device, isAdd);
            }
        }
        return map;
    }
}
