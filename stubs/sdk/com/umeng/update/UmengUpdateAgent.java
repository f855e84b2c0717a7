// Stand-in for the update SDK's agent. There is no newer version to offer, so every check
// answers status 1 (no update) on the main thread, after the caller's current call returns;
// a listener set right after update() receives it.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	public static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	/** Resets the agent's options, the listener among them. */
	public static void setDefault() {
		listener = null;
	}

	/** Accepted; the answer does not depend on the network, as there is nothing to download. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/**
	 * The context goes unused and nothing is requested; the SDK's update() queries its server over
	 * the network.
	 */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}
}
