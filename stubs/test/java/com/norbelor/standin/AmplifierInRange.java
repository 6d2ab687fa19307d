/*
 * Part of the amplifier stand-in (test scope): a Robolectric shadow, listed in
 * robolectric.properties, that puts the stand-in Amplifier among the results of every BLE scan.
 */
package com.norbelor.standin;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

@Implements(BluetoothLeScanner.class)
public class AmplifierInRange extends ShadowBluetoothLeScanner {

    @Override
    @Implementation
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        addScanResult(Amplifier.get().scanResult());
        super.startScan(filters, settings, callback);
    }
}
