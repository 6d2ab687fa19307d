/*
 * Calls createBond, setPairingConfirmation and setPin by looking each method up by name on
 * btClass, invoking it on btDevice and unboxing the Boolean it returns. A failed lookup or
 * invocation reaches the caller as an exception.
 */
package com.norbelor.bt20lib;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Pairing calls on a BluetoothDevice, made by reflection on the class the caller passes.
 */
public class ClsUtils {

	public static boolean createBond(Class btClass, BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}

	public static boolean setPairingConfirmation(Class btClass, BluetoothDevice btDevice, boolean isConfirm) throws Exception {
		Method setPairingConfirmation = btClass.getMethod("setPairingConfirmation", boolean.class);
		return (Boolean) setPairingConfirmation.invoke(btDevice, isConfirm);
	}

	public static boolean setPin(Class btClass, BluetoothDevice btDevice, String str) throws Exception {
		Method setPinMethod = btClass.getMethod("setPin", byte[].class);
		// The PIN text is sent as the bytes of String.getBytes(), so "1234" goes out as four
		// bytes.
		return (Boolean) setPinMethod.invoke(btDevice, new Object[] { str.getBytes() });
	}
}
