// Stand-in for the push SDK's agent: registers the device and delivers the push channel's messages.
// A message arrives as a broadcast to the application with action "com.umeng.message.stub.MESSAGE"
// (registered by the first enable()) and string extras "custom", "title", "text", int extra
// "builder_id", and "type": "notification" (shown through the message handler's getNotification),
// "click" (to the click handler's dealWithCustomAction); any other or no type is a custom message
// (to the message handler's dealWithCustomMessage).
package com.umeng.message;

import java.util.UUID;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class PushAgent {
	public static final String ACTION_MESSAGE = "com.umeng.message.stub.MESSAGE";
	private static PushAgent instance;

	private final Context context;
	private boolean debug;
	private String registrationId;
	private int notificationId;
	private IUmengRegisterCallback registerCallback;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new PushAgent(app != null ? app : context);
		}
		return instance;
	}

	public void setDebugMode(boolean debug) {
		this.debug = debug;
	}

	/** Counts an app start in the original (statistics); nothing to count here. */
	public void onAppStart() {
	}

	/** Registers the device once: a new registration id, given to the register callback on the main thread. */
	public void enable() {
		if (registrationId != null) {
			return;
		}
		// A random UUID is made on the spot, unlike Umeng, whose device token is issued by its
		// push server.
		registrationId = UUID.randomUUID().toString();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				receive(ctx, intent);
			}
		}, new IntentFilter(ACTION_MESSAGE));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (registerCallback != null) {
					registerCallback.onRegistered(registrationId);
				}
			}
		});
	}

	/** The registration id, or "" before enable(). */
	public String getRegistrationId() {
		return registrationId == null ? "" : registrationId;
	}

	public void setRegisterCallback(IUmengRegisterCallback callback) {
		this.registerCallback = callback;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.clickHandler = handler;
	}

	private void receive(Context ctx, Intent intent) {
		UMessage msg = new UMessage();
		msg.custom = intent.getStringExtra("custom");
		msg.title = intent.getStringExtra("title");
		msg.text = intent.getStringExtra("text");
		msg.builder_id = intent.getIntExtra("builder_id", 0);
		String type = intent.getStringExtra("type");
		if (debug) {
			Log.d("PushAgent", "message " + type + ": " + msg.title + " / " + msg.text + " / " + msg.custom);
		}
		if ("notification".equals(type)) {
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(++notificationId, messageHandler.getNotification(ctx, msg));
		} else if ("click".equals(type)) {
			clickHandler.dealWithCustomAction(ctx, msg);
		} else {
			messageHandler.dealWithCustomMessage(ctx, msg);
		}
	}
}
