/*
 * Tests whether a Bluetooth device can be reached over RFCOMM on a background thread, and reports
 * the outcome through an optional Handler. startConnection gathers candidate service UUIDs, then
 * starts a ConnectionBluetoothThread that tries each UUID in turn, posting true to the progress
 * LiveData before it starts and false when it ends. The first successful connect, or the failure
 * of the last UUID, sends one message whose what is CONNECTION_OK or CONNECTION_NO and whose obj
 * is the device. Only one attempt runs at a time, and connectionCancel aborts it and suppresses
 * its report.
 */
package com.obmeren.obd.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.ParcelUuid;

import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class ConnectivityPairsBluetoothManager {

    /**
     * The most recent attempt; while it is non-null and its isCancel is still false, new attempts
     * are refused.
     */
    private ConnectionBluetoothThread connectionBluetoothThread;

    /**
     * Used as the Message.what of the result sent to the handler.
     */
    public static final int CONNECTION_NO = 1;
    public static final int CONNECTION_OK = 2;
    /**
     * Stays null until setHandler is called; without a handler the result is still computed but
     * never delivered.
     */
    private Handler handler = null;
    private final MutableLiveData<Boolean> showProgress;

    public ConnectivityPairsBluetoothManager(MutableLiveData<Boolean> showProgress) {
        this.showProgress = showProgress;
    }


    public void startConnection(BluetoothDevice device) {
        //уже висит процесс, ничего не надо делать
        if (connectionBluetoothThread != null && !connectionBluetoothThread.isCancel) {
            return;
        }
        //если завис не закроется!!!!!
        if (connectionBluetoothThread != null) {
            connectionBluetoothThread.cancel();
        }
        // Any failure while reading the UUIDs leaves this array null, and the thread then reports
        // CONNECTION_NO without trying to connect.
        ParcelUuid[] uuidArray = null;
        try {
            uuidArray = getParcelUuids();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        connectionBluetoothThread = new ConnectionBluetoothThread(uuidArray, device);
        connectionBluetoothThread.start();
    }

    public void connectionCancel() {
        if (connectionBluetoothThread != null) {
            connectionBluetoothThread.cancel();
        }
    }

    class ConnectionBluetoothThread extends Thread {
        final ParcelUuid[] uuidArray;
        final BluetoothDevice mDevice;
        volatile BluetoothSocket sock = null;
        volatile boolean isCancel = false;

        ConnectionBluetoothThread(ParcelUuid[] uuids, BluetoothDevice device) {
            mDevice = device;
            uuidArray = uuids;
        }

        @Override
        public void run() {
            try {
                showProgress.postValue(true);
                connectByBluetooth();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                showProgress.postValue(false);
            }
        }

        private void connectByBluetooth() throws InterruptedException {
            int state = ConnectivityPairsBluetoothManager.CONNECTION_NO;
            // Device discovery is stopped first because an ongoing scan slows down RFCOMM
            // connects.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            if (uuidArray == null) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(ConnectivityPairsBluetoothManager.CONNECTION_NO, mDevice));
                }
                return;
            }
            // isCancel ends the loop early, whether it was set by connectionCancel or by the
            // report step below.
            for (int i = 0; i < uuidArray.length && !isCancel; i++) {
                try {
                    UUID uuid = uuidArray[i].getUuid();
                    sock = mDevice.createRfcommSocketToServiceRecord(uuid);
                    // Blocks until the connect succeeds or fails; cancel() closing this socket
                    // from another thread makes it throw.
                    sock.connect();
                    state = ConnectivityPairsBluetoothManager.CONNECTION_OK;
                } catch (Exception e) {
                    // connection failed, the next UUID is tried
                } finally {
                    if (sock != null) {
                        try {
                            // The socket is closed even after a successful connect, so the attempt
                            // only checks that the device answers on that UUID.
                            sock.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // report once: on success or after the last UUID has failed
                    if (state == ConnectivityPairsBluetoothManager.CONNECTION_OK || i >= uuidArray.length - 1) {
                        // An attempt cancelled from outside reports nothing.
                        if (handler != null && !isCancel) {
                            handler.sendMessage(handler.obtainMessage(state, mDevice));
                        }
                        // Marking the thread cancelled stops the loop and lets startConnection
                        // begin a fresh attempt.
                        cancel();
                    }
                }
            }
        }

        /**
         * Closing the socket aborts a connect that is blocking.
         */
        public void cancel() {
            isCancel = true;
            BluetoothSocket socket = sock;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reflectively calls the local adapter's getUuids and appends MY_UUID_SECURE as the last
     * candidate, so it is tried after the adapter's own UUIDs; with three adapter UUIDs the result
     * has four entries. A null from getUuids throws here, which startConnection turns into a null
     * array.
     */
    private ParcelUuid[] getParcelUuids() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method getUuidsMethod = BluetoothAdapter.class.getDeclaredMethod("getUuids");
        ParcelUuid[] uuidArray = (ParcelUuid[]) getUuidsMethod.invoke(BluetoothAdapter.getDefaultAdapter());
        int len = uuidArray.length;
        ParcelUuid[] result = new ParcelUuid[len + 1];
        System.arraycopy(uuidArray, 0, result, 0, len);
        result[len] = new ParcelUuid(BluetoothManager.MY_UUID_SECURE);
        return result;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
