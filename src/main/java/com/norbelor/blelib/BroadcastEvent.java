package com.norbelor.blelib;

import android.content.Context;
import android.content.Intent;

/**
 * What BT20Manager and FileListActivity post over EventBus; the intent's action names the event.
 */
public class BroadcastEvent {

	private final Intent intent;

	public BroadcastEvent(Context context, Intent intent) {
		this.intent = intent;
	}

	public BroadcastEvent(Context context, Intent intent, String address, String uuid) {
		this(context, intent);
	}

	public Intent getIntent() {
		return intent;
	}
}
