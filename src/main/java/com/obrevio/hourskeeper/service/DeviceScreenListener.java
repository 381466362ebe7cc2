/*
 * Turns the system screen-on, screen-off and unlock broadcasts into calls on one
 * ScreenStateListener by registering an inner receiver on the given context. One instance supports
 * a single register and unregister pair, because unregister drops both the receiver and the
 * listener.
 */
package com.obrevio.hourskeeper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DeviceScreenListener {
	private Context mContext;
	private ScreenStateListener mScreenStateListener;
	private ScreenBroadcastReceiver mScreenBroadcastReceiver;

	public DeviceScreenListener(Context context) {
		mContext = context;
		mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
	}

	/**
	 * Screen-on and screen-off broadcasts reach only receivers registered at runtime like this
	 * one, not receivers declared in the manifest.
	 */
	public void register(ScreenStateListener listener) {
		mScreenStateListener = listener;

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mScreenBroadcastReceiver, filter);
	}

	public void unregister() {
		mContext.unregisterReceiver(mScreenBroadcastReceiver);
		mScreenBroadcastReceiver = null;
		mScreenStateListener = null;
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			// With no Handler passed to registerReceiver, this runs on the main thread, so the
			// listener callbacks do too.
			action = intent.getAction();

			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				mScreenStateListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
				mScreenStateListener.onUserPresent();
			}
		}
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}

}
