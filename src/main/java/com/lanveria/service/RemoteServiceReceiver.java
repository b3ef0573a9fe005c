package com.lanveria.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts RemoteService on "com.lanveria.service.START" and stops it on "com.lanveria.service.STOP",
 * so the service outlives the screen until the user exits.
 */
public class RemoteServiceReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent service = new Intent(context, RemoteService.class);
		if ("com.lanveria.service.START".equals(intent.getAction()))
			context.startService(service);
		else if ("com.lanveria.service.STOP".equals(intent.getAction()))
			context.stopService(service);
	}
}
