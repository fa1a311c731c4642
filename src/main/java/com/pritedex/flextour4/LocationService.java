/*
 * Runs as a foreground Android service that gathers the device position and hands every fix to the
 * application object, GlobalAppData. A bound client gets the service instance through the binder
 * and calls startUpdatingLocation and stopUpdatingLocation; nothing in this class calls either of
 * them on its own behalf. Once started, three things feed or watch the position. A LocationManager
 * listener is registered for 1 s or 5 m updates, a fused-provider one-shot fetch runs every
 * minute, and a 100 ms loop checks whether the service still runs in the foreground and drives the
 * application's store, send, keep-alive and whistle checks. State is shared through GlobalAppData
 * flags such as locationServiceRunning and checkForValidLocation, and onTaskRemoved logs the user
 * out before the service stops itself.
 */
package com.pritedex.flextour4;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationService extends Service implements LocationListener
{
    protected LocationService mThis = this;
    public static final String LOG_TAG = "LocationService";
    /**
     * A single binder instance is returned on every bind, so all clients reach the same service
     * object.
     */
    final LocationServiceBinder binder = new LocationServiceBinder();
    /**
     * Holds milliseconds since boot, taken from elapsedRealtimeNanos, not wall-clock time; it is
     * written each time the listener is registered.
     */
    long runStartTimeInMillis;
    /**
     * Becomes true only after requestLocationUpdates returned without throwing;
     * stopUpdatingLocation reads it to decide whether removeUpdates is needed.
     */
    boolean isLocationManagerUpdatingLocation;

    /**
     * Both handlers use the no-argument constructor, so they post to the looper of the thread that
     * builds the service, and their runnables run there.
     */
    private Handler periodActionHandler = new Handler();
    private Handler periodRestartLocationHandler = new Handler();

    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    public void onCreate() {
        isLocationManagerUpdatingLocation = false;

        // This client is used only by fetchNewLocation; the continuous updates go through the
        // platform LocationManager instead.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        //Creates a notification for background service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only a NullPointerException is caught here; any other failure while building or
            // posting the notification propagates out of onCreate.
            try {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "FT4app_backgroundchannel");
                builder.setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.logo_notifications)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                        .setTicker("Information")
                        .setOngoing(true) //The notification should not be cleared by user. It should always be present
                        .setContentTitle("Opgaver i baggrunden")
                        .setContentText("Appen skal opsamle din position i baggrunden og synkronisere med systemet for at beregne betaling og tildele nye opgaver")
                        .setPriority(Notification.PRIORITY_MAX) //set priority
                        .setContentInfo("");

                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText("Appen skal opsamle din position i baggrunden og synkronisere med systemet for at fungere");
                builder.setStyle(bigText);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Creating a channel whose id already exists is allowed, so repeating this on
                // every onCreate is harmless.
                NotificationChannel mChannel = new NotificationChannel("FT4app_backgroundchannel", "Background channel", NotificationManager.IMPORTANCE_HIGH);

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                    builder.setChannelId("FT4app_backgroundchannel");
                }

                //For android Q ad foreground service type
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Notification id 9 marks the foreground notification; from Q on, the service
                    // also declares the location type. Below O this whole block is skipped, so the
                    // service is not put in the foreground here.
                    startForeground(9, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                }else {
                    startForeground(9, builder.build());
                }
            } catch (NullPointerException e) {
                Utilities.printToErrorLogWithMessage(getApplicationContext(), "Failed to show 'service started' notification during onCreate (NullPointerException)");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // With START_STICKY the system may recreate the service after killing it and pass a null
        // intent; this method never reads the intent, so that case needs no handling.
        return START_STICKY;
    }

    public class LocationServiceBinder extends Binder {
        public LocationService getService() {
            // Returns the outer instance directly, which only works for clients in the same
            // process.
            return LocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(LOG_TAG, "onRebind ");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "onUnbind ");
        // Returning true makes the system call onRebind, not onBind, when clients bind again after
        // all have unbound.
        return true;
    }

    // Set when the user removed the app, so that onDestroy keeps the logout notice
    private boolean taskRemoved = false;

    @Override
    public void onDestroy() { //The service has been killed. Cancel all notifications

        Log.d(LOG_TAG, "onDestroy ");

        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null && !taskRemoved) {
                // Removes every notification this app posted, both the id 9 foreground one and the
                // id 1 messages. After onTaskRemoved only its logout notice is left, and it stays.
                notificationManager.cancelAll();
            }
        }
        catch (NullPointerException e)
        {
            Utilities.printToErrorLogWithMessage(getApplicationContext(), "Failed to cancel all notification during onDestroy of LocationService object (NullPointerException)");
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) { //The user has removed the app (from the list of active applications)

        Log.d(LOG_TAG, "onTaskRemoved ");
        // The cast assumes the application class is GlobalAppData; otherwise it throws
        // ClassCastException.
        GlobalAppData app = (GlobalAppData)getApplication();

        if(app.isLoggedIn())
        {
            // The logout notice is posted before logoutUser runs, because the isLoggedIn check
            // must see the user still logged in.
            ShowNotification("FlexTour4 blev afsluttet", "Appen blev afsluttet og du er nu logget ud. Vi kan derfor ikke længere sende kørsel til dig eller registere dine opgaver. Åben appen og log ind igen hvis du stadig har aktive kørsler", null);
        }

        // Stopping location updates first also removes both handler callbacks, so no periodic tick
        // runs against a user who is being logged out.
        stopUpdatingLocation();
        stopForeground(Service.STOP_FOREGROUND_REMOVE);//Leaves the foreground state and removes its notification
        app.allowRecurringNotification = false;
        app.logoutUser();
        app.periodicServiceRunning = false;
        // Must be set before stopSelf, since the onDestroy that follows reads it to skip cancelAll
        // and keep the id 1 notice posted above.
        taskRemoved = true;
        stopSelf();
    }

    private void ShowNotification(String title, String msg, PendingIntent pendingIntent) {

        // Builds an android.resource URI of the form package/raw/id from the integer resource id
        // of the sound.
        String uriSound = "android.resource://" + getApplicationContext().getPackageName() + "/raw/" + R.raw.swhistle;
        Uri soundUri = Uri.parse(uriSound);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "FT4app_channelMain");
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logo_notifications)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                .setTicker("Notifikation")
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(Notification.PRIORITY_HIGH) //set priority
                .setOngoing(false)
                .setContentInfo("");

        if(soundUri != null) {
            builder.setSound(soundUri);  //This sets the sound to play
        }

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(msg);
        builder.setStyle(bigText);

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //If Notification channel is set, we change the mp3. Otherwise it won't work
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O on, the channel's sound with alarm usage is what plays; builder.setSound only
            // takes effect on older versions.
            NotificationChannel notificationChannel = new NotificationChannel("FT4app_channelMain",
                    "Main channel", NotificationManager.IMPORTANCE_HIGH);

            if (notificationManager != null) {
                if(soundUri != null) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM).build();

                    notificationChannel.setSound(soundUri, audioAttributes);
                }
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId("FT4app_channelMain");
            }
        }

        if (notificationManager != null) {
            // The fixed id 1 means each new message replaces the previous one, while the id 9
            // foreground notification is left alone.
            notificationManager.notify(1, builder.build());
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the GPS provider is tracked; enabling or disabling any other provider leaves the
        // flag unchanged.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            notifyLocationProviderStatusUpdated(false);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            notifyLocationProviderStatusUpdated(true);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            // Any status other than OUT_OF_SERVICE, including temporary unavailability, counts as
            // available.
            if (status == LocationProvider.OUT_OF_SERVICE) {
                notifyLocationProviderStatusUpdated(false);
            } else {
                notifyLocationProviderStatusUpdated(true);
            }
        }
    }

    private void notifyLocationProviderStatusUpdated(boolean isLocationProviderAvailable) {
        GlobalAppData app = (GlobalAppData) getApplication();
        // The only effect of the provider callbacks is this shared flag; how it is used is left to
        // the application object.
        app.checkForValidLocation = isLocationProviderAvailable;
    }

    public void startUpdatingLocation() {
        //Start location update
        periodActionHandler.postDelayed(periodActionRunnable, 1000);
        periodRestartLocationHandler.postDelayed(periodRestartLocationRunnable, 5000);
        updateLocationRefresh();
    }

    private Runnable periodActionRunnable = new Runnable() {

        @Override
        public void run() {

            GlobalAppData app = (GlobalAppData) getApplication();

            // If no running service matches, the service counts as not in the foreground.
            boolean forgroundServiceRunning = false;

            // Get the Activity Manager
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Loop through the running services
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(50))
            {
                // The match is a substring test, so any service class whose name contains
                // LocationService counts, and only the first 50 running services are inspected.
                if (service.service.getClassName().contains("LocationService"))
                { //The last matching service decides whether it runs in the foreground
                    forgroundServiceRunning = service.foreground;
                }
            }

            //Warn the user with a notification that the position is not updated correctly
            if (!forgroundServiceRunning && app.locationServiceRunning && app.isLoggedIn())
            {
                ShowNotification("GPS position", "Din position opdateres ikke korrekt. Prøv at logge ud og ind igen for at gennemtvinge opdatering af position.", null);
            }

            app.locationServiceRunning = forgroundServiceRunning;

            // These four checks run on every tick; any rate limiting lives inside GlobalAppData.
            app.locationStoreCheck();
            app.locationSendCheck();
            app.keepAliveSendCheck();
            app.whistleSoundCheck();

            // Reposts itself 100 ms after finishing, so it runs about ten times per second until
            // its callbacks are removed.
            periodActionHandler.postDelayed(periodActionRunnable, 100);
        }
    };

    //Periodically fetches the current location from the fused location provider
    private Runnable periodRestartLocationRunnable = new Runnable() {

        @Override
        public void run() {
            // The fetch is asynchronous, so the next run is scheduled without waiting for its
            // result.
            fetchNewLocation();
            periodRestartLocationHandler.postDelayed(periodRestartLocationRunnable, 1000*60); //Every minute
        }
    };

    private void updateLocationRefresh() { //Get location updates between regular intervals

        GlobalAppData app = (GlobalAppData)getApplication();

        // If GPS is not allowed nothing is registered, the updating flag stays as it was, and
        // runStartTimeInMillis is not touched.
        if (app.checkGPSAllowed()) {

            // Converts nanoseconds to milliseconds, for example 1,500,000,000 ns becomes 1500 ms.
            runStartTimeInMillis = SystemClock.elapsedRealtimeNanos() / 1000000;

            // Acquire a reference to the system Location Manager
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


            // Check for location manager
            // Register the listener with the Location Manager to receive location updates
            try {

                //1. Setup criteria
                Criteria criteria = new Criteria();
                criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH); //Longitude / latitude
                criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH); //Height
                criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH); //Speed

                //2. Start location updates for LocationManager
                locationManager.removeUpdates(this);
                if (locationManager != null) {
                    locationManager.removeUpdates(this);
                    // Fires when at least 1000 ms have passed and the position moved at least 5 m,
                    // on a provider the system picks from the criteria. The null looper sends
                    // callbacks to the calling thread's looper, so the caller's thread must have
                    // one.
                    locationManager.requestLocationUpdates(1000, 5, criteria, this, null); //Updates every 1 seconds / 5 meters
                    isLocationManagerUpdatingLocation = true;
                }

                // Clearing the flag lets the next periodic tick recompute it from the service scan
                // without warning first, since the warning needs the flag to have been true.
                app.locationServiceRunning = false;

            } catch (IllegalArgumentException e) {
                // A SecurityException here usually means the location permission is missing; every
                // failure is only logged, and isLocationManagerUpdatingLocation stays false.
                Utilities.printToErrorLogWithMessage(getApplicationContext(), "Failed to start location updates. IllegalArgumentException:" + e.getMessage());
            } catch (SecurityException e) {
                Utilities.printToErrorLogWithMessage(getApplicationContext(), "Failed to start location updates. SecurityException:" + e.getMessage());
            }
            catch (Exception e) {
                Utilities.printToErrorLogWithMessage(getApplicationContext(), "Failed to start location updates. Exception:" + e.getMessage());
            }
        }
    }

    public void stopUpdatingLocation() { //Stop location updates between regular intervals

        // Skips removeUpdates when no listener was registered, but the handler callbacks below are
        // removed in every case.
        if(isLocationManagerUpdatingLocation) {

            // Acquire a reference to the system Location Manager and stop the acquisition
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                try {
                    locationManager.removeUpdates(this);
                } catch (NullPointerException e) {
                    Log.d("Error", "LocationManager.removeUpdates gives NullPointerException");
                }
            }

            //Setting boolean after (in case errors)
            isLocationManagerUpdatingLocation = false;
        }
        periodActionHandler.removeCallbacks(periodActionRunnable);
        periodRestartLocationHandler.removeCallbacks(periodRestartLocationRunnable);
    }

    @Override
    public void onLocationChanged(Location location)
    {
        GlobalAppData app = (GlobalAppData)getApplication();
        // Every listener fix goes to the same application method as the fused fetch results, so
        // both sources share one sink.
        app.updateLocation(location);
    }

    private void fetchNewLocation() {
        try {

            // Both fine and coarse permissions must be granted; if either is missing, nothing is
            // fetched until the next one-minute run.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // No cancellation token is passed. A successful result can still carry a null
                // location, and it is forwarded to updateLocation unchanged.
                mFusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                GlobalAppData app = (GlobalAppData) getApplication();
                                app.updateLocation(location);
                            }
                        });
            }
        } catch (Exception e) {
            // Only exceptions thrown while starting the request reach this catch; the task has no
            // failure listener, so its own failures are not logged.
            Log.d("DEBUG", "EXCEPTION:" + e.getMessage());
        }
    }
}
