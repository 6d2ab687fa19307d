/*
 * Stand-in for the FastBle library (com.clj.fastble), which no package registry serves: a small
 * working replacement on android.bluetooth with only the members this app calls.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /** Each device that matches the scan rule, once. */
    public abstract void onScanning(BleDevice bleDevice);

    /** The matches of the whole scan, when it times out or is cancelled. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
