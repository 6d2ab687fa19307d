/*
 * Backs a ListView with the caller's list of BluetoothDevices, reading that list on every call
 * rather than copying it. Each row is a padded TextView showing the device's name above its
 * address, reused when the ListView passes one back.
 */
package com.norbelor.demo;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row a device found by a scan: its name above its address.
 */
public class DeviceAdapter extends BaseAdapter {

	private final Context context;
	private final List<BluetoothDevice> devices;

	public DeviceAdapter(Context context, List<BluetoothDevice> devices) {
		this.context = context;
		this.devices = devices;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every row this adapter makes is a TextView.
		TextView view = convertView != null ? (TextView) convertView : new TextView(context);
		BluetoothDevice device = devices.get(position);
		view.setText(device.getName() + "\n" + device.getAddress());
		view.setPadding(16, 16, 16, 16);
		return view;
	}
}
