/*
 * Stand-in for the amplifier over BLE (test scope), not a model of its firmware: in every
 * Robolectric run a device named A542DSP is in range (AmplifierInRange puts it in each scan). It
 * accepts a GATT connection, offers service FFE0 with characteristic FFE1 (write and notify),
 * keeps every frame written to it, and answers a dump request or a favorite load with the 502
 * records of its AmpTable as notifications, posted to the main looper, or at once when told to
 * reply quickly.
 */
package com.norbelor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.norbelor.blelib.TransUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Amplifier {

    public static final String NAME = "A542DSP";
    public static final String ADDRESS = "00:15:83:A5:42:D5";
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private static Amplifier current;
    private static Application currentApp;

    public final AmpTable table = new AmpTable();
    public volatile boolean quick;
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ScanResult scanResult;

    /** The amplifier of this run; each test's application gets a fresh one. */
    public static synchronized Amplifier get() {
        if (current == null || currentApp != RuntimeEnvironment.getApplication()) {
            currentApp = RuntimeEnvironment.getApplication();
            current = new Amplifier();
        }
        return current;
    }

    private Amplifier() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] advertised = new byte[3 + 4 + 2 + name.length];
        System.arraycopy(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xE0, (byte) 0xFF, (byte) (name.length + 1), 0x09},
                0, advertised, 0, 9);
        System.arraycopy(name, 0, advertised, 9, name.length);
        scanResult = new ScanResult(device, ScanRecord.parseFromBytes(advertised), -48, 0L);
    }

    ScanResult scanResult() {
        return scanResult;
    }

    /** Every frame written to it so far, as upper-case hex. */
    public List<String> written() {
        List<String> hex = new ArrayList<>();
        synchronized (written) {
            for (byte[] f : written) {
                hex.add(TransUtils.Bytes2Hex(f, f.length));
            }
        }
        return hex;
    }

    private void accept(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] frame = c.getValue().clone();
                written.add(frame);
                app.onCharacteristicWrite(g, c, status);
                if (table.take(frame)) {
                    final List<byte[]> dump = table.dump();
                    Runnable reply = () -> {
                        for (byte[] record : dump) {
                            characteristic.setValue(record);
                            app.onCharacteristicChanged(gatt, characteristic);
                        }
                    };
                    if (quick) {
                        reply.run();
                    } else {
                        main.post(reply);
                    }
                }
            }
        });
        main.post(() -> shadow.notifyConnection(ADDRESS));
    }
}
