/*
 * Stand-in for the FastBle library (com.clj.fastble), which no package registry serves: a small
 * working replacement on android.bluetooth with only the members this app calls. Every callback
 * reaches the app on the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager {

    /** A scan that nobody cancels ends after this many ms. */
    private static final long SCAN_TIMEOUT = 10000;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private Application context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private BluetoothLeScanner scanner;
    private ScanCallback leScanCallback;
    private BleScanCallback scanCallback;
    private List<BleDevice> found;
    private final Runnable scanTimeout = this::finishScan;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /** A new application (a new process) starts with no scan and no connection. */
    public void init(Application app) {
        if (app != context) {
            connections.clear();
            scanCallback = null;
            context = app;
        }
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public boolean isConnected(BleDevice bleDevice) {
        Connection connection = connection(bleDevice);
        return connection != null && connection.connected;
    }

    /** Reports the start, then each device passing the scan rule, then the end of the scan. */
    public void scan(final BleScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner leScanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null || scanCallback != null) {
            main.post(() -> callback.onScanStarted(false));
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        if (scanRule.getServiceUuids() != null) {
            for (UUID uuid : scanRule.getServiceUuids()) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        scanner = leScanner;
        scanCallback = callback;
        found = new ArrayList<>();
        leScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                main.post(() -> report(result.getDevice()));
            }

            @Override
            public void onScanFailed(int errorCode) {
                main.post(BleManager.this::finishScan);
            }
        };
        main.post(() -> callback.onScanStarted(true));
        scanner.startScan(filters, new ScanSettings.Builder().build(), leScanCallback);
        // The scan always ends after the fixed 10 s, since this stub's scan rule carries no
        // timeout, unlike FastBle, where the timeout is set on the scan rule (10 s by default).
        main.postDelayed(scanTimeout, SCAN_TIMEOUT);
    }

    private void report(BluetoothDevice device) {
        if (scanCallback == null || !scanRule.nameMatches(device.getName())) {
            return;
        }
        for (BleDevice known : found) {
            if (known.getMac().equals(device.getAddress())) {
                return;
            }
        }
        BleDevice bleDevice = new BleDevice(device);
        found.add(bleDevice);
        scanCallback.onScanning(bleDevice);
    }

    public void cancelScan() {
        finishScan();
    }

    private void finishScan() {
        if (scanCallback == null) {
            return;
        }
        main.removeCallbacks(scanTimeout);
        scanner.stopScan(leScanCallback);
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        callback.onScanFinished(found);
    }

    /** Connects, discovers the services, then reports success; a drop is reported as such. */
    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        callback.onStartConnect();
        if (bleDevice == null || context == null) {
            main.post(() -> callback.onConnectFail(bleDevice, new BleException("no device, or init not called")));
            return;
        }
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        connection.gatt = bleDevice.getDevice().connectGatt(context, false, connection);
    }

    public void disconnect(BleDevice bleDevice) {
        Connection connection = connection(bleDevice);
        if (connection != null) {
            connection.activeDisconnect = true;
            connection.gatt.disconnect();
        }
    }

    /**
     * This stub writes the whole array in one characteristic write, whatever its length, and
     * reports it as packet 1 of 1. FastBle by default splits data longer than 20 bytes into
     * 20-byte packets and reports each packet with its index and the total.
     */
    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data,
                      final BleWriteCallback callback) {
        Connection connection = connection(bleDevice);
        BluetoothGattCharacteristic characteristic = characteristic(connection, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            main.post(() -> callback.onWriteFailure(new BleException("not connected, or no such characteristic")));
            return;
        }
        synchronized (connection) {
            connection.writes.put(characteristic.getUuid(), callback);
            characteristic.setValue(data);
            if (!connection.gatt.writeCharacteristic(characteristic)) {
                connection.writes.remove(characteristic.getUuid());
                main.post(() -> callback.onWriteFailure(new BleException("write refused")));
            }
        }
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid,
                       final BleNotifyCallback callback) {
        Connection connection = connection(bleDevice);
        BluetoothGattCharacteristic characteristic = characteristic(connection, serviceUuid, characteristicUuid);
        if (characteristic == null || !connection.gatt.setCharacteristicNotification(characteristic, true)) {
            main.post(() -> callback.onNotifyFailure(new BleException("not connected, or notifications refused")));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            connection.gatt.writeDescriptor(descriptor);
        }
        connection.notifies.put(characteristic.getUuid(), callback);
        // Success is posted as soon as notifications are enabled locally, without waiting for the
        // descriptor write to complete. In FastBle, success is reported only from the
        // descriptor-write callback, and only when that write succeeds.
        main.post(callback::onNotifySuccess);
    }

    private Connection connection(BleDevice bleDevice) {
        return bleDevice == null ? null : connections.get(bleDevice.getMac());
    }

    private static BluetoothGattCharacteristic characteristic(Connection connection, String serviceUuid,
                                                              String characteristicUuid) {
        if (connection == null || !connection.connected) {
            return null;
        }
        BluetoothGattService service = connection.gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleWriteCallback> writes = new ConcurrentHashMap<>();
        final Map<UUID, BleNotifyCallback> notifies = new ConcurrentHashMap<>();
        volatile BluetoothGatt gatt;
        volatile boolean connected;
        volatile boolean activeDisconnect;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            this.gatt = gatt;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                final boolean wasConnected = connected;
                connected = false;
                connections.remove(device.getMac(), this);
                gatt.close();
                main.post(() -> {
                    if (wasConnected) {
                        callback.onDisConnected(activeDisconnect, device, gatt, status);
                    } else {
                        callback.onConnectFail(device, new BleException("connection failed, status " + status));
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                main.post(() -> callback.onConnectSuccess(device, gatt, status));
            } else {
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            final BleWriteCallback write = writes.remove(characteristic.getUuid());
            final byte[] value = characteristic.getValue();
            if (write != null) {
                main.post(() -> {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        write.onWriteSuccess(1, 1, value);
                    } else {
                        write.onWriteFailure(new BleException("write failed, status " + status));
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final BleNotifyCallback notify = notifies.get(characteristic.getUuid());
            final byte[] value = characteristic.getValue().clone();
            if (notify != null) {
                main.post(() -> notify.onCharacteristicChanged(value));
            }
        }
    }
}
