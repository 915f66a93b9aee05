package com.obmeren.obd.bluetooth;

import java.util.UUID;

/**
 * Bluetooth constants shared by the connection classes of this package.
 */
public class BluetoothManager {

    /**
     * Serial Port Profile (SPP) UUID, the RFCOMM service that ELM327 adapters offer.
     */
    public static final UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
