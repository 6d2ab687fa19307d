/*
 * Lists Bluetooth devices reported by the shared AppManager scan and returns the one the user
 * picks to the calling Activity. onCreate, and saomiao, which repeats the same setup, register
 * this Activity as the manager's listener, drop any current device and start scanning. The
 * listener callbacks clear the list when a scan starts, append each reported device and hide the
 * spinner when it stops. A tap on a device named "MDA", or a call to myConnect, stops the scan and
 * finishes with RESULT_OK and the device under EXTRA_DEVICE; otherwise the result stays
 * RESULT_CANCELED.
 */
package com.norbelor.demo;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.norbelor.ble.R;
import com.norbelor.blelib.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the BLE devices found by scanning. When the user chooses a device
 * named "MDA", the device is sent back to the parent Activity in the
 * result Intent.
 */
public class DeviceActivity extends Activity implements AppManager.RFStarManageListener {

    private static final String TAG = "DeviceListActivity";

    /**
     * Switch for the debug log calls in doDiscovery and RFstarBLEManageStopScan.
     */
    private static final boolean D = true;

    /**
     * Key under which the chosen BluetoothDevice is put in the result Intent.
     */
    public static String EXTRA_DEVICE = "device";
    private static final String LOG_TAG = "MY_LOG_TAG";

    private DeviceAdapter deviceAdapter;
    private List<BluetoothDevice> devices;
    /**
     * Held so the anonymous click listener can show its Toast with this Activity.
     */
    private Context context = this;

    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_device);

        app = App.getInstance();
        app.manager.setRFstarBLEManagerListener(this);

        // Set up front so that leaving through the exit button or Back reports a cancel.
        setResult(Activity.RESULT_CANCELED);

        Button exitButton = (Button) findViewById(R.id.button_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        devices = new ArrayList<>();

        deviceAdapter = new DeviceAdapter(this, devices);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(deviceAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // Calls disconnectedDevice on any device the manager still holds and clears the reference
        // before the new scan begins.
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.disconnectedDevice();
            app.manager.cubicBLEDevice = null;
        }

        // 搜索设备
        doDiscovery();
    }
    public void saomiao() {


        // onCreate already asked for this feature; asking again once content is set throws.
        if (!getWindow().hasFeature(Window.FEATURE_INDETERMINATE_PROGRESS)) {
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }

        setContentView(R.layout.activity_device);

        app = App.getInstance();
        app.manager.setRFstarBLEManagerListener(this);

        setResult(Activity.RESULT_CANCELED);

        Button exitButton = (Button) findViewById(R.id.button_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        devices = new ArrayList<>();

        deviceAdapter = new DeviceAdapter(this, devices);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(deviceAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.disconnectedDevice();
            app.manager.cubicBLEDevice = null;
        }

        // 搜索设备
        doDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭搜索
        cancelDiscovery();
        // Detaching means the manager no longer calls back into this destroyed Activity.
        app.manager.setRFstarBLEManagerListener(null);
    }

    /**
     * Start device discovery through the BLE manager
     */
    private void doDiscovery() {

        if (D) Log.d(TAG, "doDiscovery()");

        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);
        // Results arrive through the RFstarBLEManage callbacks below, which fill devices.
        app.manager.startScanBluetoothDevice();
        app.manager.isEdnabled(this);

    }

    public void myConnect() {
        // Cancel discovery because it's costly and we're about to connect
        cancelDiscovery();

        Intent intent = new Intent();
        // Takes the first listed device without the name check the click listener makes; the list
        // must hold at least one device, or get throws IndexOutOfBoundsException.
        intent.putExtra(EXTRA_DEVICE, devices.get(0));
        setResult(Activity.RESULT_OK, intent);

        finish();
    }
    private void cancelDiscovery() {
        app.manager.stopScanBluetoothDevice();
    }

    /**
     * The on-click listener for all devices in the ListViews
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // Cancel discovery because it's costly and we're about to connect
            cancelDiscovery();

            // position indexes devices, the same list the adapter shows. Calling equals on the
            // literal means a device with a null name falls through to the No Match toast instead
            // of throwing.
            if ("MDA".equals(devices.get(position).getName())) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DEVICE, devices.get(position));
                    setResult(Activity.RESULT_OK, intent);
                    finish();

            } else {
                Toast.makeText(context, "No Match", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Nothing checks for duplicates, so a device reported more than once is listed once for
        // each report.
        devices.add(device);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void RFstarBLEManageStartScan() {
        // Emptying the list on each scan start keeps entries from an earlier scan out of the new
        // one.
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void RFstarBLEManageStopScan() {
        // Only the spinner is hidden; the title stays as doDiscovery set it.
        setProgressBarIndeterminateVisibility(false);

        if(D) Log.d(LOG_TAG,"结束扫描");
    }
}
