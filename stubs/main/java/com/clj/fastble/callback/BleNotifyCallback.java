/*
 * Stand-in for the FastBle library (com.clj.fastble), which no package registry serves: a small
 * working replacement on android.bluetooth with only the members this app calls.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** The bytes of each notification the device sends. */
    public abstract void onCharacteristicChanged(byte[] data);
}
