/*
 * Builds an ACTION_SEND text intent naming the app, opens it through a chooser, and learns of the
 * pick from a PendingIntent broadcast the chooser fires. setSnsPostListener must be called before
 * openShare, which calls onStart at once and onComplete from the receiver. The receiver
 * unregisters itself on its first broadcast.
 */
package com.norlemex.dictor.app.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Shares the app's share text through Android's share sheet and reports to the listener once the
 * user has picked a share target; a dismissed sheet reports nothing.
 */
public class ShareUtils {
	private final Activity activity;
	private SocializeListeners.SnsPostListener listener;

	public ShareUtils(Activity activity) {
		this.activity = activity;
	}

	public void setSnsPostListener(SocializeListeners.SnsPostListener listener) {
		this.listener = listener;
	}

	public void openShare() {
		// listener is used without a null check, so it must be set first.
		listener.onStart();
		CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, appName);
		send.putExtra(Intent.EXTRA_TEXT, "我在用" + appName + "为患者会诊，推荐你也来试试。");
		// one action per sheet, so a pick reports once even after earlier sheets were dismissed
		String picked = activity.getPackageName() + ".SHARE_PICKED." + System.nanoTime();
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				activity.unregisterReceiver(this);
				listener.onComplete(SHARE_MEDIA.GENERIC, 200, new SocializeEntity());
			}
		}, new IntentFilter(picked));
		// The explicit package keeps the broadcast inside this app; request code 0 can repeat
		// because the unique action already makes each PendingIntent distinct.
		PendingIntent pi = PendingIntent.getBroadcast(activity, 0,
				new Intent(picked).setPackage(activity.getPackageName()), 0);
		// The three-argument createChooser exists only from API 22.
		activity.startActivity(Intent.createChooser(send, "分享到", pi.getIntentSender()));
	}
}
