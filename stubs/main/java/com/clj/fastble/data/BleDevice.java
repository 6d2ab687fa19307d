/*
 * Stand-in for the FastBle library (com.clj.fastble), which no package registry serves: a small
 * working replacement on android.bluetooth with only the members this app calls.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a scan.
 */
public class BleDevice {

    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }
}
