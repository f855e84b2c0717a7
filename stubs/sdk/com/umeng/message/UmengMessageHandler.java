// Stand-in for the push SDK's message handler: turns pushed messages into notifications.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	/** A custom (silent) message; ignored unless overridden. */
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/** A plain notification showing the message's title and text. */
	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context)
				.setContentTitle(msg.title)
				.setContentText(msg.text)
				.setSmallIcon(getSmallIconId(context, msg))
				.setAutoCancel(true)
				.build();
	}

	/** The app's icon as a bitmap (a blank one when the app has no decodable icon). */
	public Bitmap getLargeIcon(Context context, UMessage msg) {
		int icon = context.getApplicationInfo().icon;
		Bitmap bitmap = icon != 0 ? BitmapFactory.decodeResource(context.getResources(), icon) : null;
		return bitmap != null ? bitmap : Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
	}

	public int getSmallIconId(Context context, UMessage msg) {
		return context.getApplicationInfo().icon;
	}
}
