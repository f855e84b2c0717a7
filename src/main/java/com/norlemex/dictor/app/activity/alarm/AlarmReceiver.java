/*
 * Reads all stored reminders through AlarmDao and picks those that are due. It joins their ids
 * into one string and saves each back flagged as alarmed. It then posts a single auto-cancelling
 * notification that opens TiXingListActivity. The mode is read from the ProConfigActivity
 * preferences.
 */
package com.norlemex.dictor.app.activity.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.activity.me.ProConfigActivity;
import com.norlemex.dictor.app.bean.OrderInfoBean;

import java.util.List;

/**
 * Fired by the reminder alarm: posts one notification naming the orders whose reminder time has
 * come, then marks them notified. Reminding once (the default) skips orders already notified;
 * repeated reminding notifies again until the order's consultation time.
 */
public class AlarmReceiver extends BroadcastReceiver {
	/** Apart from the push notifications' ids, which count up from 0. */
	private static final int NOTIFICATION_ID = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmDao dao = new AlarmDao(context);
		List<AlarmBean> list = dao.find();
		long now = System.currentTimeMillis();
		boolean once = context.getSharedPreferences(ProConfigActivity.ALARM_CONFIG, Context.MODE_PRIVATE)
				.getBoolean(ProConfigActivity.COUNT_VALUE, true);
		String orders = "";
		for (AlarmBean alarm : list) {
			// A reminder is picked when its time has passed and, in once mode, it was not yet
			// notified; in repeat mode, the arrangement time parsed from orderContent must still
			// be ahead. Example: time 9:00, arrangement 10:00, now 9:30 is picked in repeat mode
			// on every broadcast until 10:00.
			if (alarm.getTime() <= now && (once ? !alarm.isAlarmed() : JSON.parseObject(alarm.getOrderContent(),
					OrderInfoBean.class).getArrangementTime().getTime() > now)) {
				// Ids are joined with commas, with no comma before the first one: ids A then B
				// give A,B.
				orders = orders + ("".equals(orders) ? "" : ",") + alarm.getId();
				alarm.setAlarmed(true);
				// save replaces the stored row with the same id
				dao.insert(alarm);
			}
		}
		// With nothing due, the method returns before any notification is built.
		if ("".equals(orders)) {
			return;
		}
		Intent listIntent = new Intent(context, TiXingListActivity.class);
		listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// intent each time.
		PendingIntent pi = PendingIntent.getActivity(context, 0, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		String text = "订单" + orders + "的会诊时间快到了";
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("会诊提醒")
				.setWhen(now)
				.setContentTitle("会诊提醒")
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under a fixed id replaces the previous reminder notification instead of adding
		// another.
		manager.notify(NOTIFICATION_ID, notification);
	}
}
