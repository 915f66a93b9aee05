/*
 * Keeps the Bluetooth device list screen's state: paired devices read from the adapter, plus a
 * device list built from discovery broadcasts and published through LiveData. Calling
 * getBluetoothDeviceList with ALL_DEVICES_FILTER registers the inner BluetoothReceiver on the
 * application context. Its broadcasts then rebuild the map under ALL_DEVICES_FILTER, report each
 * action string, and cancel the manager's connection when a device starts bonding. The
 * showProgress LiveData is handed to the connection manager at construction, and isProgress reads
 * whatever that LiveData currently holds. The owning screen should add getBluetoothReceiver() as a
 * lifecycle observer so the receiver is unregistered on destroy.
 */
package com.obmeren.obd.ui.viewmodel;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.obmeren.obd.bluetooth.ConnectivityPairsBluetoothManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothListViewModel extends AndroidViewModel {

    /**
     * Keys for getBluetoothDeviceList; only ALL_DEVICES_FILTER is ever used as a key in the
     * published map.
     */
    public static final int PAIRED_DEVICES_FILTER = 1;
    public static final int ALL_DEVICES_FILTER = 2;

    /**
     * Each published value is a new map holding just the ALL_DEVICES_FILTER list, so observers
     * always get a fresh instance.
     */
    private MutableLiveData<Map<Integer, List<BluetoothDevice>>> bluetoothDeviceData = new MutableLiveData<>();
    private MutableLiveData<String> actionData = new MutableLiveData<>();
    private MutableLiveData<Boolean> showProgress = new MutableLiveData<>();
    private BluetoothDevice device = null;


    /**
     * Receives the showProgress LiveData, so progress state is shared with this manager.
     */
    private final ConnectivityPairsBluetoothManager connectivityPairsBluetoothManager = new ConnectivityPairsBluetoothManager(showProgress);
    private final BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();

    public BluetoothListViewModel(@NonNull Application application) {
        super(application);
    }

    public void setObserverBluetoothDeviceData(@NonNull LifecycleOwner owner,
                                               @NonNull Observer<? super Map<Integer, List<BluetoothDevice>>> observer) {
        // LiveData.observe must run on the main thread; calls from any other thread are silently
        // ignored rather than throwing.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            bluetoothDeviceData.observe(owner, observer);
        }
    }

    public void setObserverActionData(@NonNull LifecycleOwner owner,
                                      @NonNull Observer<? super String> observer) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            actionData.observe(owner, observer);
        }
    }

    public void setObserverProgress(@NonNull LifecycleOwner owner,
                                    @NonNull Observer<? super Boolean> observer) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            showProgress.observe(owner, observer);
        }
    }

    public void setHandler(Handler handler) {
        if (connectivityPairsBluetoothManager != null) {
            connectivityPairsBluetoothManager.setHandler(handler);
        }
    }

    /**
     * Paired results come straight from the adapter, not from LiveData. For ALL the receiver is
     * registered, but this method does not start discovery. It returns only what is already
     * stored: before any discovery-started broadcast the map is empty and an empty list comes
     * back. Later results arrive through the bluetoothDeviceData observer.
     */
    public List<BluetoothDevice> getBluetoothDeviceList(int filter) {
        if (filter == PAIRED_DEVICES_FILTER) {
            return getPairedDevices();
        }

        if (filter == ALL_DEVICES_FILTER) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            bluetoothReceiver.connect(intentFilter);
        }

        return bluetoothDeviceData.getValue() != null && bluetoothDeviceData.getValue().containsKey(ALL_DEVICES_FILTER)
            && bluetoothDeviceData.getValue().get(ALL_DEVICES_FILTER) != null ?
            bluetoothDeviceData.getValue().get(filter) : new ArrayList<>();
    }

    public boolean isProgress() {
        // An unset value counts as not in progress.
        if (showProgress == null || showProgress.getValue() == null) return false;
        return showProgress.getValue();
    }

    public void startBluetoothConnection(BluetoothDevice device) {
        if (connectivityPairsBluetoothManager != null) {
            // The target is stored before connecting, so getDevice already reports it while the
            // connection is being made.
            setDevice(device);
            connectivityPairsBluetoothManager.startConnection(device);
        }
    }

    private List<BluetoothDevice> getPairedDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        // On a device without Bluetooth the default adapter is null; that and any other exception
        // give an empty list.
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            devices.addAll(pairedDevices);
        } catch (Exception ignore) {}
        return devices;
    }

    public BluetoothReceiver getBluetoothReceiver() {
        return bluetoothReceiver;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public class BluetoothReceiver implements LifecycleObserver {

        /**
         * Registered without a handler, so onReceive runs on the main thread and setValue is
         * allowed.
         */
        private BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (action == null) return;

                // Every action is forwarded first, including ones the switch below ignores.
                actionData.setValue(action);

                switch (action) {
                    // A new scan keeps the devices already listed by copying them into a new map;
                    // if nothing was stored yet it starts with an empty list. This is what creates
                    // the ALL_DEVICES_FILTER entry that ACTION_FOUND needs.
                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    {
                        Map<Integer, List<BluetoothDevice>> map = new HashMap<>();
                        map.clear();
                        if (bluetoothDeviceData != null && bluetoothDeviceData.getValue() != null
                            && bluetoothDeviceData.getValue().containsKey(ALL_DEVICES_FILTER)) {
                            List<BluetoothDevice> list = new ArrayList<>(bluetoothDeviceData.getValue().get(ALL_DEVICES_FILTER));
                            map.put(ALL_DEVICES_FILTER, list);
                            bluetoothDeviceData.setValue(map);
                        } else {
                            map.put(ALL_DEVICES_FILTER, new ArrayList<>());
                            bluetoothDeviceData.setValue(map);
                        }
                        break;
                    }

                    // A found device is appended only when an ALL list already exists, so it is
                    // recorded only after a discovery-started broadcast. Duplicates are skipped by
                    // BluetoothDevice equality (its address). For example, with A and B stored,
                    // finding B again leaves the list as A, B, but a new map is still published.
                    case BluetoothDevice.ACTION_FOUND: {
                        Map<Integer, List<BluetoothDevice>> map = new HashMap<>();
                        map.clear();
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (bluetoothDeviceData != null && bluetoothDeviceData.getValue() != null
                            && bluetoothDeviceData.getValue().containsKey(ALL_DEVICES_FILTER)) {
                            List<BluetoothDevice> list = new ArrayList<>(bluetoothDeviceData.getValue().get(ALL_DEVICES_FILTER));
                            if (!list.contains(device)) {
                                list.add(device);
                            }
                            map.put(ALL_DEVICES_FILTER, list);
                            bluetoothDeviceData.setValue(map);
                        }
                        break;
                    }

                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // When the device enters the bonding state, the manager's pending
                        // connection is cancelled.
                        if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                            connectivityPairsBluetoothManager.connectionCancel();
                        }
                        break;
                    }
                }
            }
        };

        BluetoothReceiver() {}

        private void connect(IntentFilter filter) {
            // Android 13 and above get the RECEIVER_NOT_EXPORTED flag. Using the application
            // context means the registration is not tied to any activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplication().getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getApplication().getApplicationContext().registerReceiver(receiver, filter);
            }
        }

        /**
         * Runs only if this object was added to a lifecycle. unregisterReceiver throws
         * IllegalArgumentException when the receiver is not registered, for example if ALL was
         * never requested; that exception is caught here.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void disconnect() {
            try {
                getApplication().getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
