/*
 * Asks the user to turn Bluetooth on, then cancels the notification whose id the broadcast
 * carries.
 */
package com.gartefen.bluetooth;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RSBluetoothButtonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent enableBluetoothSettings=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// A receiver's context is not an Activity, so Android requires this flag to start an
		// activity from it.
		enableBluetoothSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(enableBluetoothSettings);
		
		// If the broadcast has no such extra, notification id 0 is cancelled.
		int id=intent.getIntExtra("notification.id", 0);
		NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	
		notificationManager.cancel(id);
	}

}
