/*
 * Wraps one FastBle BleDevice so callers can check its link, write a frame to it and disconnect
 * it, each through the shared BleManager instance. writeValue returns before the write completes
 * and its callback only logs the outcome, so a caller gets no result back from a write.
 */
package com.norbelor.blelib;

import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * The connected amplifier, written to on the same service and characteristic as
 * DebugActivity.writeData.
 */
public class CubicBLEDevice {

	private static final String LOG_TAG = "MY_LOG_TAG";
	private static final String SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
	private static final String CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb";

	/**
	 * Set once at construction; every call below addresses this device.
	 */
	private final BleDevice bleDevice;

	public CubicBLEDevice(BleDevice bleDevice) {
		this.bleDevice = bleDevice;
	}

	public boolean isConnected() {
		return BleManager.getInstance().isConnected(bleDevice);
	}

	public void writeValue(final byte[] value) {
		// The frame goes to the fixed service and characteristic above; on success the bytes just
		// written are logged as upper-case hex, such as AA000B0000000000BB.
		BleManager.getInstance().write(bleDevice, SERVICE, CHARACTERISTIC, value, new BleWriteCallback() {
			@Override
			public void onWriteSuccess(int current, int total, byte[] justWrite) {
				Log.d(LOG_TAG, "writeValue:" + TransUtils.Bytes2Hex(justWrite, justWrite.length));
			}

			@Override
			public void onWriteFailure(BleException exception) {
				Log.d(LOG_TAG, "writeValue failed:" + exception.getMessage());
			}
		});
	}

	public void disconnectedDevice() {
		BleManager.getInstance().disconnect(bleDevice);
	}
}
