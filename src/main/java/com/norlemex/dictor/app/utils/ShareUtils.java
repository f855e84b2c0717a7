package com.norlemex.dictor.app.utils;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Shares the app's share text through Android's share sheet and reports to the listener.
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
		if (listener != null) {
			listener.onStart();
		}
		CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, appName);
		send.putExtra(Intent.EXTRA_TEXT, "我在用" + appName + "为患者会诊，推荐你也来试试。");
		activity.startActivity(Intent.createChooser(send, "分享到"));
		if (listener != null) {
			listener.onComplete(SHARE_MEDIA.GENERIC, 200, new SocializeEntity());
		}
	}
}
