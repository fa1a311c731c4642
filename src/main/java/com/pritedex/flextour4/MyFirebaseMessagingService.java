/*
 * Handles Firebase Cloud Messaging callbacks. Each new registration token is saved in the
 * application's preferences under "Token" and logged. Incoming data messages become a
 * notification, a tour refresh, or both. When "category" contains "update_tour", the message is
 * dropped if the user is logged out; otherwise it notifies unless the category also contains
 * "silent", then asks the application's tour view controller to update. Other data messages only
 * notify, through one builder that posts on a single high-importance channel with a custom raw
 * sound.
 */
package com.pritedex.flextour4;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("APP_debug","New notification token:"+s);
        // Save token locally
        ((GlobalAppData)getApplication()).getPrefs().edit().putString("Token",s).apply();
        Utilities.printToInfoLogWithMessage(getApplicationContext(),"New Token: "+s);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        Log.d("PUSH_debug","Notification received");
        GlobalAppData globalAppData = (GlobalAppData)getApplication();

        // Only the data payload is read, so a message with an empty data map triggers nothing in
        // this method.
        if (remoteMessage.getData().size() > 0 ) {
            Log.d("PUSH_debug","Notification payload:"+remoteMessage.getData().get("title")+";"+remoteMessage.getData().get("body"));
            // A missing category becomes "" so contains() cannot throw, and "" matches neither
            // keyword, falling to the plain notification branch; for example "update_tour_silent"
            // refreshes without notifying.
            String tag = (remoteMessage.getData().get("category") == null) ? "" : remoteMessage.getData().get("category");
            if (tag.contains("update_tour")) {
                if(!globalAppData.isLoggedIn()){
                    Utilities.printToDebugLogWithMessage(getApplicationContext(), "Notification received while user was logged out. Notification ignored on device.");
                    return;
                }
                if(!tag.contains("silent")){
                    ShowNotification(remoteMessage.getData().get("title"),remoteMessage.getData().get("body"),null);
                }
                // With no controller set, the refresh is only logged and not retried later.
                if(globalAppData.tourViewController != null) {
                    globalAppData.tourViewController.triggerUpdate();
                    Log.d("Debug","Trigger update on tourViewController");
                }
                else{
                    Log.d("Error","Update triggered from push, but TourViewController == NULL");

                }
            }
            else{
                ShowNotification(remoteMessage.getData().get("title"),remoteMessage.getData().get("body"),null);
            }
        }

        super.onMessageReceived(remoteMessage);
    }

    /**
     * Every call in this class passes a null intent, so tapping the notification only dismisses it
     * through auto-cancel.
     */
    private void ShowNotification(String title, String body, PendingIntent intent){
        String uriString = "android.resource://" + getApplicationContext().getPackageName() + "/raw/"+R.raw.swhistle;
        Uri notificationSound = Uri.parse(uriString);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "FT4app_channelMain");
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logo_notifications)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                .setTicker("Notifikation")
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(false)
                .setContentInfo("");

        if(notificationSound !=null){
            builder.setSound(notificationSound);
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);
        builder.setStyle(bigTextStyle);

        if(intent !=  null){
            builder.setContentIntent(intent);
        }

        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; below that the builder's priority and sound apply
        // directly. On later versions, Android ignores importance and sound for a channel id that
        // already exists, so changing them here does not affect devices where the channel was
        // created before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel
            NotificationChannel channel = new NotificationChannel("FT4app_channelMain", "Main channel", NotificationManager.IMPORTANCE_HIGH);
            if(notificationSound !=null){
                channel.setSound(notificationSound,new AudioAttributes.Builder().
                        setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).
                        setUsage(AudioAttributes.USAGE_ALARM).
                        build());
            }
            manager.createNotificationChannel(channel);
            builder.setChannelId("FT4app_channelMain");
        }
        // The fixed id 1 makes each new notification replace any earlier one still shown.
        manager.notify(1, builder.build());
    }
}
