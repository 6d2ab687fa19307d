/*
 * Stand-in for the FastBle library (com.clj.fastble), which no package registry serves: a small
 * working replacement on android.bluetooth with only the members this app calls.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
