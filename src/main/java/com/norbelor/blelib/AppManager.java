package com.norbelor.blelib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Scans for BLE devices for DeviceActivity and holds the device the routing screens write to.
 */
public class AppManager {

	public interface RFStarManageListener {
		void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord);

		void RFstarBLEManageStartScan();

		void RFstarBLEManageStopScan();
	}

	/** A scan that nobody stops ends after this many ms. */
	private static final long SCAN_PERIOD = 10000;
	private static final int REQUEST_ENABLE_BT = 2;

	/** The connected amplifier; null while there is no BLE link. */
	public CubicBLEDevice cubicBLEDevice = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private RFStarManageListener listener;
	private BluetoothLeScanner scanner;

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			if (listener != null) {
				listener.RFstarBLEManageListener(result.getDevice(), result.getRssi(),
						result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
			}
		}
	};

	private final Runnable stopScan = new Runnable() {
		@Override
		public void run() {
			stopScanBluetoothDevice();
		}
	};

	public void setRFstarBLEManagerListener(RFStarManageListener listener) {
		this.listener = listener;
	}

	/** Reports the start, then each device found; does nothing while Bluetooth is off. */
	public void startScanBluetoothDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (scanner != null || adapter == null || !adapter.isEnabled()) {
			return;
		}
		scanner = adapter.getBluetoothLeScanner();
		if (listener != null) {
			listener.RFstarBLEManageStartScan();
		}
		scanner.startScan(scanCallback);
		handler.postDelayed(stopScan, SCAN_PERIOD);
	}

	public void stopScanBluetoothDevice() {
		if (scanner == null) {
			return;
		}
		handler.removeCallbacks(stopScan);
		scanner.stopScan(scanCallback);
		scanner = null;
		if (listener != null) {
			listener.RFstarBLEManageStopScan();
		}
	}

	/** Asks the user to switch Bluetooth on when it is off. */
	public boolean isEdnabled(Activity activity) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled()) {
			return true;
		}
		activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		return false;
	}
}
