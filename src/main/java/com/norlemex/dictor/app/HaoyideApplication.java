/*
 * Sets up the process-wide push and location services when the application starts. Umeng push
 * messages come in through a message handler: custom messages are handled on the main thread,
 * where they are tracked, shown as a system notification that opens LoadActivity, and announced by
 * broadcasting three action strings from RequestActivity, TodayActivity and ToTreatmentActivity.
 * Notifications with builder id 1 use a custom layout. A Baidu LocationClient feeds each fix into
 * the static latitude and longitude fields, which any class can read.
 */
package com.norlemex.dictor.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.norlemex.dictor.app.activity.LoadActivity;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.activity.request.RequestActivity;
import com.norlemex.dictor.app.activity.today.TodayActivity;
import com.norlemex.dictor.app.activity.totreatment.ToTreatmentActivity;

public class HaoyideApplication extends Application {
    private static final String TAG = HaoyideApplication.class.getName();
    public static double WITHDIANOSSID = 300.0d;
    public static double latitude = 0.0d;
    public static double longitude = 0.0d;
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    private PushAgent mPushAgent;

    /**
     * The handlers are registered before the location client starts, so push callbacks are wired
     * up no matter how location start-up goes.
     */
    @Override
    public void onCreate() {
        this.mPushAgent = PushAgent.getInstance(this);
        this.mPushAgent.setDebugMode(true);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, final UMessage msg) {
                // The push SDK may call this off the main thread, so the work is posted to a
                // Handler on the main looper; tracking, the notification and the broadcasts then
                // run in that order on it.
                new Handler(HaoyideApplication.this.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UTrack.getInstance(HaoyideApplication.this.getApplicationContext()).trackMsgClick(msg);
                        HaoyideApplication.this.showNotification(msg.custom);
                        HaoyideApplication.this.sendToAll();
                    }
                });
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Notification mNotification;
                // Only builder id 1 gets the custom notification_view layout; any other id falls
                // back to the push SDK's default notification.
                switch (msg.builder_id) {
                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                        builder.setContent(myNotificationView);
                        // The RemoteViews are also set on contentView directly, so the custom
                        // layout is what gets shown.
                        mNotification = builder.getNotification();
                        mNotification.contentView = myNotificationView;
                        break;
                    default:
                        mNotification = super.getNotification(context, msg);
                        break;
                }
                return mNotification;
            }
        };
        this.mPushAgent.setMessageHandler(messageHandler);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            // For custom click actions the message's custom text is only shown as a long toast,
            // with no navigation.
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };
        this.mPushAgent.setNotificationClickHandler(notificationClickHandler);
        this.mLocationClient = new LocationClient(getApplicationContext());
        this.mMyLocationListener = new MyLocationListener();
        this.mLocationClient.registerLocationListener(this.mMyLocationListener);
        this.mLocationClient.start();
    }

    /**
     * Writes each fix straight into the static fields, so readers see 0.0, 0.0 until the first
     * location arrives and the last fix after that.
     */
    public class MyLocationListener implements BDLocationListener {
        public MyLocationListener() {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            HaoyideApplication.latitude = location.getLatitude();
            HaoyideApplication.longitude = location.getLongitude();
        }
    }

    /**
     * Always posts with notification id 0, so a new custom message replaces the previous
     * notification instead of adding another. The PendingIntent uses request code 0 and flags 0,
     * and FLAG_AUTO_CANCEL removes the notification once tapped.
     */
    private void showNotification(String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(com.example.zuoyiframe.R.drawable.ic_launcher, "好医得", System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;
        CharSequence contentTitle = "好医得";
        CharSequence contentText = message;
        Intent notificationIntent = new Intent(this, LoadActivity.class);
        PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(this, contentTitle, contentText, contentItent);
        notificationManager.notify(0, notification);
    }

    /**
     * Sends one broadcast for each screen's action string. A screen only hears it if it has a
     * receiver registered for that action at the time.
     */
    private void sendToAll() {
        sendToRequestActivity();
        sendToTodayActivity();
        sendToToTreatmentActivity();
    }

    private void sendToRequestActivity() {
        Intent intent = new Intent(RequestActivity.MAIN_BROADCASTRECEIVER_ACTION);
        sendBroadcast(intent);
    }

    private void sendToTodayActivity() {
        Intent intent = new Intent(TodayActivity.MAIN_BROADCASTRECEIVER_ACTION);
        sendBroadcast(intent);
    }

    private void sendToToTreatmentActivity() {
        Intent intent = new Intent(ToTreatmentActivity.MAIN_BROADCASTRECEIVER_ACTION);
        sendBroadcast(intent);
    }
}
