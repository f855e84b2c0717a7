// Stand-in for the push SDK's notification click handler: told of clicks on pushed notifications.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	/** A click whose message carries a custom action; ignored unless overridden. */
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
