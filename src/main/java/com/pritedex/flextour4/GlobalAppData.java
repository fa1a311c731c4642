/*
 * Holds process-wide state for the app as an Application subclass: the login level, vehicle and
 * account settings are kept in a SharedPreferences file whose name comes from customerSettings,
 * while tour, navigation and location data live in memory. Outside callers drive three timed
 * routines. locationStoreCheck samples the latest Location into locationsBuffer. locationSendCheck
 * snapshots that buffer into bufferHolder and posts it as XML through an XMLparser.
 * keepAliveSendCheck posts a status report whose response rewrites the interval settings, toggles
 * position sending and can log the user out. After each request a Handler polls the parser every
 * 100 ms until getRunning() turns false, then reads the result. The interval getters fall back to
 * 10 seconds until a keep-alive response stores server values.
 */
package com.pritedex.flextour4;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class GlobalAppData extends Application {
    public ArrayList historyDataArray;
    public ArrayList tourDataArray;
    public ArrayList<Object> admVehicleData;
    public HashMap<String, Object> admVehicleSelection;
    public ArrayList<String> vehicleList;
    public ArrayList buttonsList;
    public Boolean hideSettingsCloseButton;

    /**
     * Screen that keepAliveRunnable asks to refresh when the server sends AskViewMessages as true;
     * logoutUser sets it to null, so a refresh requested after logout is only logged as an error.
     */
    public TourOverviewViewController tourViewController;

    /**
     * Created at field initialisation, before the constructor body runs; getPrefs builds the
     * preferences file name from it, and every request builder takes its test or production links
     * from it.
     */
    public CustomerSettings customerSettings = new CustomerSettings();

    /**
     * Replaced with a fresh instance on each logoutUser call; no poller reads its result in this
     * class.
     */
    private XMLparser logoutParser;
    /**
     * Stamped with the current time on every checkConnectionToNetwork call, including the one made
     * while building each keep-alive.
     */
    public Date networkLastUpdate;
    /**
     * Time of the last keep-alive attempt, not of the last success; starting at the epoch makes
     * the first keep-alive due on the first check.
     */
    public Date keepAliveLastUpdate;
    /**
     * Time of the last successful keep-alive response; checkConnectionToServer compares it against
     * twice the keep-alive interval.
     */
    public Date keepAliveLastUpdateSuccess;
    private XMLparser submitKeepAliveParser;
    /**
     * Outcome of the most recently finished keep-alive. The next keep-alive reports it as
     * ServerConnection, because the request being built has no result yet.
     */
    public boolean checkKeepAliveSuccess;
    public boolean checkConnectionToNetworkSuccess;
    public Date checkForAppUpdatesTime;
    /**
     * Minimum number of seconds between Play update checks, subtracted from the current time in
     * checkingForAppUpdates.
     */
    private int checkForAppUpdatesTimeInterval;
    /**
     * Guard set before the Play update task starts and cleared by its completion listener, so
     * overlapping calls do not start a second check.
     */
    private boolean checkForAppUpdatesRunning;
    /**
     * True means no update was reported as available; it becomes false only when the Play check
     * returns UPDATE_AVAILABLE.
     */
    public boolean checkForAppUpdatesSuccess;
    /**
     * Returned by checkGPSValid; no method in this class changes it after the constructor sets it
     * to false.
     */
    public boolean checkForValidLocation;
    /**
     * Selects the branch in getWordFromDictionary: 0 gives the first set of words, 1 the second,
     * and any other value gives "??".
     */
    private int languagePick;

    /**
     * Stays null until updateLocation receives a non-null fix. While it is null, every getUser*
     * formatter returns a fixed fallback string instead of a reading.
     */
    private Location userLocation;
    /**
     * Time the last sample was added to locationsBuffer. It starts at construction time, so the
     * first sample waits one full store interval.
     */
    private Date userLocationLastUpdate;
    /**
     * Time of the last send attempt, advanced even when the buffer turns out to be empty, so sends
     * happen at most once per submit interval.
     */
    private Date userLocationLastSubmit;
    /**
     * Time of the last vibration and whistle; whistleSoundCheck measures the advise-user interval
     * from it.
     */
    private Date attentionDate;

    public boolean locationServiceRunning;
    public Intent periodicService;
    public boolean periodicServiceSet;
    public boolean periodicServiceRunning;
    /**
     * Cleared only when a keep-alive response carries GpsPos "inactive"; any other successful
     * response sets it back to true, and both location routines return early while it is false.
     */
    public boolean allowSendingPosition;
    /**
     * Samples waiting to be sent. An entry leaves the buffer only when a successful send included
     * an entry with the same id, so failed sends keep every sample for the next attempt.
     */
    private ArrayList<HashMap> locationsBuffer;
    private XMLparser submitLocationsParser;
    /**
     * Snapshot of locationsBuffer taken just before a send; on success its first 50 ids decide
     * which buffered samples are removed.
     */
    private ArrayList<HashMap> bufferHolder;
    /**
     * Kept between calls so the previous player can be released before a new one is created.
     */
    private MediaPlayer attentionPlayer;
    /**
     * Starts false, so whistleSoundCheck does nothing until some caller enables recurring alerts.
     */
    public Boolean allowRecurringNotification;

    /**
     * Read by locationSendPosition, keepAliveSendCheck and logoutUser to choose links; the
     * constructor sets 2, so production links are used unless a caller lowers it.
     */
    public int requestEndpointSelector; //1 - Test, above 1 - Prod

    /**
     * Reset to an empty string by logoutUser along with tourDataArray.
     */
    public String tourHistory;
    String detailHiddenText;
    String detailStatus;
    String detailReference;
    ArrayList detailStopList;
    HashMap<String,Object> detailMessage;

    /**
     * Only assigns fields. It reads no preferences and uses no system service, since those go
     * through the application context, which the platform attaches after construction.
     */
    public GlobalAppData() {
        allowRecurringNotification = false;

        //User location initialization
        userLocation = null;
        // Both location timestamps start at construction time rather than the epoch, so storing
        // and sending first wait their own intervals.
        userLocationLastUpdate = new Date();
        userLocationLastSubmit = new Date();
        locationsBuffer = new ArrayList<HashMap>();
        submitLocationsParser = new XMLparser();
        bufferHolder = new ArrayList<HashMap>();
        attentionDate = new Date();
        allowSendingPosition = true;

        vehicleList = new ArrayList<String>();
        buttonsList = new ArrayList<Object>();
        hideSettingsCloseButton = false;

        //Keep alive initialization
        logoutParser = new XMLparser();
        // Epoch start values make the elapsed time huge, so the first keep-alive and the first app
        // update check are due on their first call.
        networkLastUpdate = new Date(0);
        keepAliveLastUpdate = new Date(0);
        keepAliveLastUpdateSuccess = new Date(0);
        submitKeepAliveParser = new XMLparser();
        checkKeepAliveSuccess = false;
        checkConnectionToNetworkSuccess = false;
        checkForAppUpdatesTime = new Date(0);
        // Example: with 24000 seconds, a check is made on the first call, and after that only once
        // at least 24000 seconds have passed since the previous start.
        checkForAppUpdatesTimeInterval = 24000;
        checkForAppUpdatesRunning = false;
        // Starts true so keep-alives report AppUpdateAvailable "1" until a Play check actually
        // finds an update.
        checkForAppUpdatesSuccess = true;
        checkForValidLocation = false;
        languagePick = 0;

        locationServiceRunning = false;
        periodicServiceSet = false;
        periodicServiceRunning = false;

        //Advance
        requestEndpointSelector = 2;
        tourHistory = "";

        //Nav
        detailHiddenText = "";
        detailStatus = "";
        detailReference = "";
        detailStopList = new ArrayList();
        detailMessage = new HashMap<String,Object>();
    }

    //***** Global user level (visitor, logged in.....) *****

    private int getUserLevel() {
        // A missing key yields 0, so a fresh install counts as logged out.
        return getPrefs().getInt("userLevel",0);
    }

    private void setUserLevel(int levelValue) {
        // commit writes synchronously, so isLoggedIn, which rereads preferences on every call,
        // sees the new level as soon as this returns.
        getPrefs().edit().putInt("userLevel",levelValue).commit();
    }

    public void setUserLoggedIn() {
        // Level 1 is the only value written for a logged-in user; isLoggedIn accepts any level
        // above 0.
        setUserLevel(1);
    }
    public void setUserLoggedOut() {
        // Level 0 makes every logged-in gate in this class (whistle, location storing, keep-alive)
        // return early on its next call.
        setUserLevel(0);
    }
    public boolean isLoggedIn() {

        if (getUserLevel() > 0) {
            return true;
        } else {
            return false;
        }
    }

    //******** Methods to poll location from device **********





    public boolean userLocationValid() {
        // Becomes true permanently after the first fix, because updateLocation never stores null;
        // it says nothing about how old the fix is.
        boolean validity = false;

        if(userLocation != null) {
            validity = true;
        }

        return validity;
    }


    public boolean tokenValid() {
        // "-1" is used as the default for a missing key, so any stored token other than "-1"
        // (compared case-insensitively) counts as valid; updatePushSettings stores the token.
        if(!getPrefs().getString("Token","-1").equalsIgnoreCase("-1")) {
            return true;
        } else {
            return false;
        }
    }

    public String getUserLatitude() {
        String latitudeString;
        if(userLocation != null) {
            // Formats with the device locale and then swaps a decimal comma for a point. For
            // example, a locale that prints 55,6760981 as "55,676098" yields "55.676098", six
            // decimals in both cases.
            latitudeString = String.format(Locale.getDefault(),"%.6f",userLocation.getLatitude()).replace(",",".");
        } else {
            // "0.0" is sent when there is no fix at all; locationStoreCheck never buffers in that
            // state, so the fallback only reaches callers outside the buffer.
            latitudeString = "0.0";
        }

        return latitudeString;
    }

    public String getUserLongitude() {
        String longitudeString;
        if(userLocation != null) {
            longitudeString = String.format(Locale.getDefault(),"%.6f",userLocation.getLongitude()).replace(",",".");
        } else {
            longitudeString = "0.0";
        }

        return longitudeString;
    }

    public String getUserAccuracy() {
        String accuracyString;
        if(userLocation != null) {
            // Accuracy is rounded to a whole number, for example 12.6 becomes "13"; "0" stands for
            // no fix.
            accuracyString = String.valueOf(Math.round(userLocation.getAccuracy()));
        } else {
            accuracyString = "0";
        }

        return accuracyString;
    }

    public String getUserOrientation() {
        String orientationString;
        if(userLocation != null) {
            // Bearing is rounded to a whole number; "-1" marks a missing fix so it is not confused
            // with a real bearing of 0.
            orientationString = String.valueOf(Math.round(userLocation.getBearing()));
        } else {
            orientationString = "-1";
        }
        return orientationString;
    }

    public String getUserSpeed() {
        String speedString;
        if(userLocation != null) {
            Log.d("Speed","Speed:" + String.valueOf(Math.round(userLocation.getSpeed()*3.6)));
            // Location speed is in metres per second; multiplying by 3.6 gives km/h, so 5.0 m/s
            // becomes "18".
            speedString = String.valueOf(Math.round(userLocation.getSpeed()*3.6));
        } else {
            Log.d("Speed","Speed:-1");
            speedString = "-1";
        }
        return speedString;
    }

    public void updateLocation(Location location) {
        Log.d("Location","Updated location variable");
        // A null argument is ignored, so the last known fix stays in use instead of being cleared.
        if(location != null) {
            userLocation = location;
        }
    }

    /**
     * Meant to be called periodically. It vibrates and plays the whistle at most once per
     * getAdviceUserInterval seconds, and only while the user is logged in and recurring alerts are
     * enabled.
     */
    public void whistleSoundCheck() {

        boolean userIsLoggedIn = isLoggedIn();

        if(!userIsLoggedIn) {
            return;
        }

        if(!allowRecurringNotification) {
            return;
        }

        Date dateNow = new Date();
        // Whole seconds since the last alert. With the default interval of 10, 11 seconds elapsed
        // triggers an alert and exactly 10 does not, because the test is strictly greater.
        int dateDifference = (int)((dateNow.getTime() - attentionDate.getTime())/1000);

        if(dateDifference > getAdviceUserInterval()) {

            //User is logged in
            attentionDate = new Date();
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists only from API 26; older devices use the plain duration
            // overload, both giving 250 ms.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                //deprecated in API 26
                if(vibrator != null) {
                    vibrator.vibrate(250);
                }
            }

            try {
                if(attentionPlayer != null) {
                    // Releasing the old MediaPlayer frees its native resources before the next one
                    // is created, so repeated alerts do not pile up players.
                    attentionPlayer.release();
                }
                // MediaPlayer.create returns null when the sound cannot be prepared, hence the
                // null check before start.
                attentionPlayer = MediaPlayer.create(getApplicationContext(), R.raw.swhistle);
                if(attentionPlayer != null) {
                    attentionPlayer.setLooping(false);
                    attentionPlayer.start();
                }
            } catch (Exception e) {
                // Any playback failure is only logged so it cannot escape into the periodic
                // caller; attentionDate has already been reset, so the next attempt still waits a
                // full interval.
                Log.d("ERROR_debug","Error in playing whistle sound:"+e.getLocalizedMessage());
            }

        }
    }

    /**
     * Adds at most one sample per store interval, and only while the user is logged in, the
     * vehicle string is non-empty and position sending is allowed.
     */
    public void locationStoreCheck() {
        boolean userIsLoggedIn = isLoggedIn();
        boolean filledVehicle = !getVehicle().equalsIgnoreCase("");
        if(!userIsLoggedIn || !filledVehicle || !allowSendingPosition) {
            return;
        }

        Calendar lastLocationCalendar = Calendar.getInstance();
        lastLocationCalendar.setTime(userLocationLastUpdate);

        Date currentTime = new Date();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentTime);
        // Moves the current time back by the store interval. A sample is due when that moment is
        // after the last store time. Example: interval 10 s, last store at 12:00:00, now 12:00:11,
        // giving 12:00:01, which is after, so a sample is stored.
        currentCalendar.add(Calendar.SECOND,(getPositionStoreInterval()*-1));

        boolean storeLocationConditionMet = currentCalendar.after(lastLocationCalendar);

        //storeLocationConditionMet is true when time has passed for current location to be stored
        if(storeLocationConditionMet) {
            //Store current location and set new timestamp for lastPositionUpdate
            if(locationsBuffer != null && userLocation != null) {
                Log.d("Location","Added location to buffer");
                // The timestamp is advanced only when a sample is actually stored, so without a
                // fix the next call checks again at once.
                userLocationLastUpdate = currentTime;
                HashMap<String,String> hashItem = new HashMap<String,String>();
                // The id later matches acknowledged entries for removal. All values are formatted
                // to strings now, so each entry keeps the fix and time of this moment even if
                // userLocation changes before sending.
                hashItem.put("id",Utilities.getEasyTimestamp());
                hashItem.put("timestampDate",Utilities.getEasyTimestampDate());
                hashItem.put("timestampTime",Utilities.getEasyTimestampTime());
                hashItem.put("locationValid","YES");
                hashItem.put("latitude",getUserLatitude());
                hashItem.put("longitude",getUserLongitude());
                hashItem.put("accuracy",getUserAccuracy());
                hashItem.put("speed",getUserSpeed());
                hashItem.put("orientation",getUserOrientation());
                locationsBuffer.add(hashItem);
            }
        }
    }

    /**
     * Unlike storing, sending does not check login or vehicle, so samples gathered earlier can
     * still go out after the user state changes.
     */
    public void locationSendCheck() {
        if(locationsBuffer == null || !allowSendingPosition){
            return;
        }

        Calendar lastLocationSubmitCalendar = Calendar.getInstance();
        lastLocationSubmitCalendar.setTime(userLocationLastSubmit);

        Date currentTime = new Date();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentTime);
        currentCalendar.add(Calendar.SECOND,(getPositionSubmitInterval()*-1));

        // Same backdating test as locationStoreCheck, using the submit interval. Because
        // getRunning() is also checked, a new send waits until the previous request has finished.
        boolean submitLocationConditionMet = currentCalendar.after(lastLocationSubmitCalendar);

        //submitLocationConditionMet is true when time has passed for submitting stored locations to backend
        if(submitLocationConditionMet && locationsBuffer != null && !submitLocationsParser.getRunning()) {
            //Submit stored locations to backend
            Log.d("APP_debug","Send locations to backend");
            // ArrayList.clone makes a shallow copy. Samples added while the request is in flight
            // are therefore not in bufferHolder and cannot be removed by this send's success
            // handling.
            bufferHolder = (ArrayList)locationsBuffer.clone();
            locationSendPosition();
        }
    }

    private void locationSendPosition() {
        // Stamped before the buffer is read, so an empty buffer still pushes the next send a full
        // submit interval away.
        userLocationLastSubmit = new Date();
        Log.d("Location","Sent request from buffer");

        String xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><!-- Metode: POST /flex/flexvehpos/ ;Port: 443 -->";
        xmlString += "<FlexVehiclePos>";

        xmlString += "<RecordType>FlexVehiclePos</RecordType>";
        xmlString += "<WebPrefix>" + getPrefix() + "</WebPrefix>";
        xmlString += "<DateFormat>YYYYMMDD</DateFormat>";

        xmlString += "<Positions>";

        String latitude;
        String longitude;
        String speed;
        String accuracy;
        String direction;
        String positionId = "";
        // At most the first 50 buffered samples go into one request. Example: with 70 samples
        // buffered, 50 are sent and, on success, removed; the remaining 20 wait for the next send.
        for(int i=0; i<bufferHolder.size();i++) {
            if(i<50) {
                HashMap<String,String> sentHashItem = bufferHolder.get(i);

                latitude = sentHashItem.get("latitude");
                longitude = sentHashItem.get("longitude");
                speed = sentHashItem.get("speed");
                accuracy = sentHashItem.get("accuracy");
                direction = sentHashItem.get("orientation");

                String phoneManufacture = android.os.Build.MANUFACTURER;
                String phoneModel = android.os.Build.MODEL;
                String phone = phoneManufacture + " " + phoneModel;
                // Device model, app version and OS release are repeated inside every Position
                // element rather than once per request.
                String version = Utilities.getVersionString();

                // The Driver value joins agreement and username with a dot; both default to empty
                // strings, giving "." when neither is stored.
                String loginString = getAgreement() + "." + getUsername();
                String currentDate = sentHashItem.get("timestampDate");
                String currentTime = sentHashItem.get("timestampTime");

                // Ends up holding the id of the last included sample; it is still empty only if no
                // sample was included.
                positionId = sentHashItem.get("id");

                xmlString += "<Position>";
                xmlString += "<Vehicle>" + getVehicle() + "</Vehicle>";
                xmlString += "<Driver>" + loginString + "</Driver>";
                xmlString += "<Date>" + currentDate + "</Date>";
                xmlString += "<Time>" + currentTime + "</Time>";
                xmlString += "<Lat>" + latitude + "</Lat>";
                xmlString += "<Long>" + longitude + "</Long>";
                xmlString += "<Speed>" + speed + "</Speed>";
                xmlString += "<Direction>" + direction + "</Direction>";
                xmlString += "<Accuracy>" + accuracy +"</Accuracy>";
                xmlString += "<Manufacture>" + phone +"</Manufacture>";
                xmlString += "<AppVersion>" + version + "</AppVersion>";
                xmlString += "<Imei>" + "" + "</Imei>";
                xmlString += "<Os>" + "Android " + Build.VERSION.RELEASE + "</Os>";
                xmlString += "</Position>";

            }
        }

        xmlString += "</Positions>";
        xmlString += "</FlexVehiclePos>";


        // An empty buffer sends nothing. userLocationLastSubmit was already advanced, so the next
        // attempt waits a full submit interval.
        if(positionId.equalsIgnoreCase("")) {
            return;
        }
        // A new parser per request keeps the previous request's success flag and data from
        // carrying into this one.
        submitLocationsParser = new XMLparser();

        ArrayList<String> arrayTags = new ArrayList<String>();
        submitLocationsParser.setArrayTags(arrayTags);
        ArrayList<String> attributeTags = new ArrayList<String>();
        submitLocationsParser.setAttributeTags(attributeTags);
        submitLocationsParser.setPostParameters(xmlString);
        String sourceLinkString = "";
        // Selector values above 1 use the production locations link; 1 or below uses the test
        // link.
        if(requestEndpointSelector > 1) {
            sourceLinkString = customerSettings.flex_prod_locationsLink;
        } else {
            sourceLinkString = customerSettings.test_locationsLink;
        }
        submitLocationsParser.setSourceLink(sourceLinkString);

        submitLocationsParser.expectResponse = true;
        submitLocationsParser.lockParser();
        submitLocationsParser.execute(this);

        //Start checking when request completes
        submitLocationsHandler.postDelayed(submitLocationsRunnable,100);
    }


    /**
     * A Handler built without a Looper binds to the creating thread's looper, here the main thread
     * that constructs the Application, so the pollers run there.
     */
    private Handler submitLocationsHandler = new Handler();
    private Runnable submitLocationsRunnable = new Runnable() {

        @Override
        public void run() {
            //Poll every 100 milliseconds until the request has completed
            submitLocationsHandler.postDelayed(submitLocationsRunnable,100);
            // The runnable reposts itself before checking. Once the parser stops, removeCallbacks
            // cancels that just-posted repeat, so polling ends.
            if(!submitLocationsParser.getRunning()) {
                //Stop handler from restarting
                Log.d("Location","Response on buffer request");
                submitLocationsHandler.removeCallbacks(submitLocationsRunnable);

                if(submitLocationsParser.getSuccess()) {
                    Log.d("Location","Buffer request succeeded");
                    // Removes every buffered entry whose id matches one of the first 50 snapshot
                    // ids. The inner loop runs backwards so remove(i2) does not shift entries that
                    // are still unchecked, and it also drops duplicate ids.
                    if(bufferHolder.size() > 0 && locationsBuffer.size() > 0) {
                        for(int i=0; i<bufferHolder.size() && i<50;i++) {
                            String bufferHolderId = (String)bufferHolder.get(i).get("id");

                            for(int i2=locationsBuffer.size()-1;i2>=0;i2--) {
                                String locationsBufferId = (String)locationsBuffer.get(i2).get("id");
                                if(locationsBufferId != null && bufferHolderId != null) {
                                    if(locationsBufferId.equalsIgnoreCase(bufferHolderId)) {
                                        locationsBuffer.remove(i2);
                                    }
                                }
                            }
                        }
                    }
                    // On failure the buffer keeps every sample, so they are sent again with the
                    // next request together with any newer ones.
                    bufferHolder.clear();
                } else {
                    Utilities.printToErrorLogWithMessage(GlobalAppData.this.getApplicationContext(),"Location request from buffer failed");
                }
            }
        }
    };




    //******** keepAlive **********

    public void keepAliveSendCheck() {
        // The whole routine is wrapped so that a failure anywhere is logged instead of reaching
        // the periodic caller.
        try {
            boolean userIsLoggedIn = isLoggedIn();
            // Keep-alives are only sent while logged in and with a non-empty vehicle string.
            boolean filledVehicle = !getVehicle().equalsIgnoreCase("");

            if(!userIsLoggedIn || !filledVehicle) {
                return;
            }

            //User is logged in
            Date currentDate = new Date();
            long timeDifference = currentDate.getTime() - keepAliveLastUpdate.getTime();
            long secondsDifference = TimeUnit.SECONDS.convert(timeDifference,TimeUnit.MILLISECONDS);
            // Uses >=, unlike the location checks. Example: interval 10, last attempt at 12:00:00,
            // now 12:00:10, giving 10 >= 10, so it sends. A keep-alive still in flight blocks a
            // new one.
            if(secondsDifference >= getKeepAliveInterval() && !submitKeepAliveParser.getRunning()) {
                //Keep alive interval has passed since last keep alive

                //Update last poll date variable
                keepAliveLastUpdate = currentDate;
                Log.d("APP_debug", "Attempting to send keep alive");
                String networkConnection;
                String connectionToServer;

                // Codes sent in the report: 1 means the device has an active connected network, 2
                // means it has none.
                if (checkConnectionToNetwork()) {
                    //Network available
                    networkConnection = "1";

                } else {
                    //Network missing
                    networkConnection = "2";
                }

                if(checkKeepAliveSuccess) {
                    //Connection to server OK
                    connectionToServer = "1";
                } else {
                    //Connection to server not OK
                    connectionToServer = "2";
                }

                String pushAllowed;
                // Three-way code: 1 when notifications are enabled and a token is stored, 2 when
                // enabled without a token, 3 when notifications are disabled.
                if(checkPushAllowed(this.getApplicationContext())) {
                    if(tokenValid()) {
                        //Push allowed and token present
                        pushAllowed = "1";
                    } else {
                        //Push allowed but missing token
                        pushAllowed = "2";
                    }
                } else {
                    //Push disabled or unavailable
                    pushAllowed = "3";
                }

                String locationAllowed;
                // 1 when fine location permission is granted and a fix exists, 2 when granted but
                // no fix has arrived yet, 3 without the permission.
                if(checkGPSAllowed()) {
                    if(userLocationValid()) {
                        //Location available and allowed
                        locationAllowed = "1";
                    } else {
                        //Location allowed but not available
                        locationAllowed = "2";
                    }
                } else {
                    //Location services disabled
                    locationAllowed = "3";
                }

                String backgroundAllowed;
                // checkBackgroundTasksAllowed has no false path, so this element is always "1".
                if(checkBackgroundTasksAllowed()) {
                    //Background tasks available
                    backgroundAllowed = "1";
                } else {
                    //Background tasks unavailable
                    backgroundAllowed = "2";
                }

                String appUpdateAvailableString = "";
                if(checkForAppUpdatesSuccess) {
                    //App is up to date
                    appUpdateAvailableString = "1";
                } else {
                    //App is not up to date
                    appUpdateAvailableString = "2";
                }

                String powerSaverString = "";

                // Codes: app exempt from battery optimisation with phone saver on gives 4; not
                // exempt with saver on gives 3; not exempt with saver off gives 2; exempt with
                // saver off gives 1. Below Android 9 the helpers report exempt and saver off,
                // giving 1.
                if(checkPhoneBatterySaverOn() && checkAppBatterySaverOff()) {
                    //Phone is in battery saver, but app is not
                    powerSaverString = "4";
                } else if(!checkAppBatterySaverOff()){
                    //App runnning in battery saver
                    if(checkPhoneBatterySaverOn()) {
                        //App and phone in battery saver
                        powerSaverString = "3";
                    } else {
                        //App in battery saver, phone is not
                        powerSaverString = "2";
                    }
                } else {
                    //App running outside battery saver
                    powerSaverString = "1";
                }

                // The report is built by string concatenation in a fixed element order, and each
                // value is one of the codes chosen above.
                String xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
                xmlString += "<FlexKeepAlive>";

                //Item 1 - Record type
                xmlString += "    <RecordType>FlexKeepAlive</RecordType>";

                //Item 2 - Web prefix
                xmlString += "    <WebPrefix>" + getPrefix() + "</WebPrefix>";

                //Item 3 - Vehicle number
                xmlString += "    <Vehicle>" + getVehicle() + "</Vehicle>";

                //Item 4 - Network connection
                xmlString += "    <NetworkConnection>" + networkConnection + "</NetworkConnection>";

                //Item 5 - Connection to server
                xmlString += "    <ServerConnection>" + connectionToServer + "</ServerConnection>";

                //Item 6 - Push service
                xmlString += "    <NotificationService>"+ pushAllowed +"</NotificationService>";

                //Item 7 - Location service
                xmlString += "    <LocationService>"+ locationAllowed +"</LocationService>";

                //Item 8 - Running background
                xmlString += "    <BackgroundService>"+ backgroundAllowed +"</BackgroundService>";

                //Item 9 - Battery saver off
                xmlString += "    <BatterySaverOff>"+ powerSaverString +"</BatterySaverOff>";

                //Item 10 - App update available
                xmlString += "    <AppUpdateAvailable>"+ appUpdateAvailableString + "</AppUpdateAvailable>";

                xmlString += "</FlexKeepAlive>";
                //Element complete

                submitKeepAliveParser = new XMLparser();

                ArrayList<String> arrayTags = new ArrayList<>();
                submitKeepAliveParser.setArrayTags(arrayTags);
                ArrayList<String> attributeTags = new ArrayList<>();
                submitKeepAliveParser.setAttributeTags(attributeTags);
                submitKeepAliveParser.setPostParameters(xmlString);

                // Keep-alive shares its base link with logout and differs only by path; the
                // selector chooses production or test as elsewhere.
                String sourceLinkString = "";
                if (requestEndpointSelector > 1) {
                    sourceLinkString = customerSettings.flex_prod_dataAPIlink + "/flex/keepalive/";
                } else {
                    sourceLinkString = customerSettings.test_dataAPIlink + "/flex/keepalive/";
                }
                submitKeepAliveParser.setSourceLink(sourceLinkString);

                submitKeepAliveParser.expectResponse = true;
                submitKeepAliveParser.lockParser();
                submitKeepAliveParser.execute(this);

                //Start checking when request completes
                keepAliveHandler.postDelayed(keepAliveRunnable, 100);
                // Logged only after the poller is scheduled; the poller keeps rescheduling itself
                // until the parser stops running.
                Utilities.printToDebugLogWithMessage(this.getApplicationContext(),"Sent keep alive request");
                }
        } catch (Exception e) {
            // If an exception occurs after keepAliveLastUpdate was set, the next attempt still
            // waits a full interval.
            Utilities.printToErrorLogWithMessage(this.getApplicationContext(),"Exception in keepAliveSendCheck: " + e.getMessage());
        }

    }

    private Handler keepAliveHandler = new Handler();
    /**
     * Unlike the location poller, this one schedules its next run only in the else branch while
     * the parser is still running.
     */
    private Runnable keepAliveRunnable = new Runnable() {

        @Override
        public void run() {
            //Poll every 100 milliseconds until the request has completed

            if(!submitKeepAliveParser.getRunning()) {

                // Logging and cancelling sit in their own try, so a logging failure does not
                // prevent the response handling below.
                try {
                    Utilities.printToDebugLogWithMessage(getApplicationContext(), "Received response from KeepAlive");
                    //Stop handler from restarting
                    keepAliveHandler.removeCallbacks(keepAliveRunnable);
                } catch (Exception e) {

                }

                try {
                    // Stays false on any failure. If the handling throws before
                    // checkKeepAliveSuccess is assigned, that field keeps its previous value.
                    Boolean keepAliveSuccess = false;

                    if(submitKeepAliveParser.getSuccess()) {
                        keepAliveLastUpdateSuccess = new Date();
                        keepAliveSuccess = true;
                        Utilities.printToDebugLogWithMessage(getApplicationContext(),"Keep alive request succeeded");
                        submitKeepAliveParser.printDataToLog();
                        // The parsed XML is expected as a map keyed by the root element; a
                        // response without FlexKeepAliveResponse counts as success but changes no
                        // setting.
                        HashMap XML = (HashMap)submitKeepAliveParser.getXMLObject();

                        if(XML.containsKey("FlexKeepAliveResponse")) {
                            HashMap submitKeepAliveResult = (HashMap)XML.get("FlexKeepAliveResponse");

                            SharedPreferences recordedPrefs = getPrefs();

                            // Each interval is stored only when present. A non-numeric value makes
                            // parseInt throw, and the outer catch then skips every later key and
                            // the success flag. apply updates the in-memory preferences at once,
                            // so the getters see new values immediately.
                            if(submitKeepAliveResult.containsKey("SecIntPos")) {
                                recordedPrefs.edit().putInt("serverSettingPostionCheckInterval",Integer.parseInt((String)submitKeepAliveResult.get("SecIntPos"))).apply();
                            }

                            if(submitKeepAliveResult.containsKey("SecIntSendPos")) {
                                recordedPrefs.edit().putInt("serverSettingPostionSubmitInterval",Integer.parseInt((String)submitKeepAliveResult.get("SecIntSendPos"))).apply();
                            }

                            if(submitKeepAliveResult.containsKey("SecIntKeepAlive")) {
                                recordedPrefs.edit().putInt("serverSettingKeepAliveInterval",Integer.parseInt((String)submitKeepAliveResult.get("SecIntKeepAlive"))).apply();
                            }

                            if(submitKeepAliveResult.containsKey("SecIntAdviseUser")) {
                                recordedPrefs.edit().putInt("serverSettingAdviseUser",Integer.parseInt((String)submitKeepAliveResult.get("SecIntAdviseUser"))).apply();
                            }

                            if(submitKeepAliveResult.containsKey("AskViewMessages")) {
                                String messageViewRequest = (String)submitKeepAliveResult.get("AskViewMessages");
                                // Only the string "true", in any letter case, requests the message
                                // view; other values are ignored.
                                if(messageViewRequest.equalsIgnoreCase("true")) {
                                    //Message view requested
                                    if(tourViewController != null) {
                                        //Only trigger message view if tourViewController is available
                                        tourViewController.triggerUpdate();
                                        Utilities.printToDebugLogWithMessage(getApplicationContext(), "Trigger update on tourViewController from KeepAlive");
                                    } else {
                                        Utilities.printToErrorLogWithMessage(getApplicationContext(), "Update triggered from keepAlive, but TourViewController == NULL");
                                    }
                                }

                            }

                            // Only "inactive" (any letter case) stops position sending; any other
                            // value, or no GpsPos key, re-enables it.
                            if(submitKeepAliveResult.containsKey("GpsPos")) {
                                String gpsPosString = (String)submitKeepAliveResult.get("GpsPos");
                                if(gpsPosString.equalsIgnoreCase("inactive")) {
                                    allowSendingPosition = false;
                                } else {
                                    //Enable sending GPS. Display needing GPS if location not valid
                                    allowSendingPosition = true;
                                }
                            } else {
                                //Enable sending GPS by default
                                allowSendingPosition = true;
                            }

                            Boolean automaticLogoutPerformed = false;
                            if(submitKeepAliveResult.containsKey("LogoutTime")) {
                                //Check if user should be logged out
                                String logoutFetchString = (String) submitKeepAliveResult.get("LogoutTime");

                                // An empty LogoutTime means no forced logout. The appended "0"
                                // lengthens the value by one digit before it is parsed with the
                                // 17-character pattern yyyyMMddHHmmssSSS.
                                if(logoutFetchString.length() > 0) {
                                    try {
                                        logoutFetchString += "0";
                                        SimpleDateFormat logoutTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                                        // The zone only affects how the server's digits are turned
                                        // into an instant. Calendar.before compares instants, so
                                        // the zones set on both calendars do not change the
                                        // comparison.
                                        logoutTimeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

                                        Calendar logoutCalendar = Calendar.getInstance();
                                        logoutCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
                                        logoutCalendar.setTime(logoutTimeFormat.parse(logoutFetchString));

                                        Calendar currentCalendar = Calendar.getInstance();
                                        currentCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
                                        Date currentDate = new Date();
                                        currentCalendar.setTime(currentDate);

                                        Log.d("Time","Time 1:"+logoutCalendar.getTime());
                                        Log.d("Time","Time 2:"+currentCalendar.getTime());

                                        // Logs out only once the parsed time is already in the
                                        // past; a parse error falls into the catch and leaves the
                                        // user logged in.
                                        if(logoutCalendar.before(currentCalendar)) {
                                            //Logout time before current time --> Logout user
                                            Utilities.printToEventLogWithMessage(getApplicationContext(),"User logged out due to LogoutTime set in KeepAlive response from server");
                                            logoutUser();
                                            automaticLogoutPerformed = true;
                                        }

                                    } catch (Exception e) {
                                        Utilities.printToErrorLogWithMessage(getApplicationContext(),"Exception in attempt to perform automatic logout from KeepAlive. Error:" + e.getMessage());
                                    }
                                }


                            }



                            Utilities.printToDebugLogWithMessage(getApplicationContext(),"Keep alive status updated successfully");

                        }

                    } else {
                        Utilities.printToErrorLogWithMessage(getApplicationContext(),"Keep alive request failed:" + submitKeepAliveParser.getErrorString());
                    }
                    // Records this round's outcome; the next keep-alive reports it as
                    // ServerConnection and checkConnectionToServer reads it.
                    checkKeepAliveSuccess = keepAliveSuccess;
                } catch (Exception e) {
                    Utilities.printToErrorLogWithMessage(getApplicationContext(),"Exception in keep alive. Error:" + e.getMessage());
                }



            } else {
                // Still running, so check again in 100 ms.
                keepAliveHandler.postDelayed(keepAliveRunnable,100);
            }

        }
    };

    public SharedPreferences getPrefs() {
        // Every persisted setting in this class goes through this file, named from
        // customerSettings.uniqueAppIdentifier plus ".preferences". Android caches
        // SharedPreferences by name, so repeated calls return the same instance.
        return getApplicationContext().getSharedPreferences(customerSettings.uniqueAppIdentifier+".preferences", Context.MODE_PRIVATE);
    }

    public int getLanguagePick() {
        return languagePick;
    }

    public int getScreenWidth() {
        // Uses the system resources, so the values describe the default display rather than a
        // particular activity window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public void setLanguagePick(int pickedNumber) {
        // Updates the in-memory field used by getWordFromDictionary and also persists it under
        // "chosenAppLanguage"; getLanguagePick returns the field only.
        languagePick = pickedNumber;
        getPrefs().edit().putInt("chosenAppLanguage",languagePick).apply();
    }

    /**
     * Order matters. The token is read and the level set to logged out first, so periodic checks
     * stop. The logout XML is then built while the prefix and vehicle are still stored, and only
     * afterwards is local state cleared and the prefix erased.
     */
    protected void logoutUser() {
        Log.d("Event","Logout user method started");
        SharedPreferences prefs = getPrefs();

        // The request token is "A" followed by the stored push token; with no token stored it is
        // just "A".
        String vehToken = "A" + prefs.getString("Token","");

        setUserLoggedOut();

        String xmlString = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
        xmlString += "<!-- Metode: POST /flex/flexvehlogout/  --><!-- Port: 443  -->";
        xmlString += "<FlexVehLogout>";
        xmlString += "<RecordType>FlexVehLogout</RecordType>";

        xmlString += "<WebPrefix>" + getPrefix() + "</WebPrefix>";
        xmlString += "<LoginType>" + "LOGOUT" + "</LoginType>";
        xmlString += "<Vehicle>" + getVehicle() + "</Vehicle>";
        xmlString += "<VehToken>" + vehToken + "</VehToken>";

        xmlString += "</FlexVehLogout>";

        logoutParser = new XMLparser();

        ArrayList<String> arrayTags = new ArrayList<String>();
        logoutParser.setArrayTags(arrayTags);
        ArrayList<String> attributeTags = new ArrayList<String>();
        logoutParser.setAttributeTags(attributeTags);
        logoutParser.setPostParameters(xmlString);


        String sourceLinkString = "";
        if(requestEndpointSelector > 1) {
            sourceLinkString = customerSettings.flex_prod_dataAPIlink + "/flex/flexvehlogout/";
        } else {
            sourceLinkString = customerSettings.test_dataAPIlink + "/flex/flexvehlogout/";
        }

        logoutParser.setSourceLink(sourceLinkString); //XML: <FlexVehLogout>

        logoutParser.expectResponse = true;
        logoutParser.lockParser();
        // Sent without a polling handler; nothing in this class reads the logout result, so local
        // logout goes ahead whether or not the request succeeds.
        logoutParser.execute(this);

        tourViewController = null;
        if(tourDataArray != null) {
            tourDataArray.clear();
        }
        tourHistory = "";

        //Clear data from phone
        prefs.edit().putBoolean("loginCompleted",false).commit();
        // Cleared only after the XML above has already embedded the prefix.
        setPrefix("");

        //Stop service job
        if(periodicService != null) {
            // Stops the periodic service only if an Intent for it was stored in periodicService.
            this.stopService(periodicService);
        }

        Log.d("Event","Logout user method completed");


    }

    /**
     * The token arrives asynchronously and is stored under "Token", where tokenValid reads it. The
     * method itself always returns false before the listener has run.
     */
    public boolean updatePushSettings() {


        //Get push token
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        Log.d("TOKEN_debug","Token received");
                        SharedPreferences prefs = getPrefs();
                        prefs.edit().putString("Token",token).apply();
                    }
                });

        return false;
    }



    public boolean checkConnectionToNetwork() {
        Date currentDate = new Date();
        networkLastUpdate = currentDate;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no active network, which counts as disconnected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        boolean isConnected = networkInfo != null && networkInfo.isConnected();

        return isConnected;
    }

    public boolean checkConnectionToServer() {
        boolean connectionSuccess;
        // With an empty vehicle string it reports success and refreshes the success time and flag,
        // so no failure shows before a vehicle is chosen.
        if(getVehicle().equalsIgnoreCase("")) {
            //No vehicle selected - return default true
            checkKeepAliveSuccess = true;
            keepAliveLastUpdateSuccess = new Date();
            connectionSuccess = true;
        } else {
            //Vehicle selected
            Date currentDate = new Date();
            long timeDifference = currentDate.getTime() - keepAliveLastUpdateSuccess.getTime();
            long secondsDifference = TimeUnit.SECONDS.convert(timeDifference,TimeUnit.MILLISECONDS);
            // Example: keep-alive interval 10 s and last success 15 s ago gives 15 < 20, so
            // connected if the last keep-alive succeeded; 25 s ago gives not connected.
            boolean serverCheckSuccessInLastMinute = secondsDifference < getKeepAliveInterval()*2L;//Check if a keep alive succeeded within twice the keep alive interval
            if(checkKeepAliveSuccess && serverCheckSuccessInLastMinute) {
                //Connection success
                connectionSuccess = true;
            } else {
                //Connection failed
                connectionSuccess = false;
            }
        }
        return connectionSuccess;
    }

    /**
     * Returns true while a check is running or when this call starts one, and false when the
     * interval has not yet passed; the result is not the update state itself.
     */
    public boolean checkingForAppUpdates(Context context, AppCompatActivity activity) {

        if(checkForAppUpdatesRunning) {
            return true;
        } else {
            Date currentDate = new Date();
            Calendar currentDateCalendar = Calendar.getInstance();
            currentDateCalendar.setTime(currentDate);

            Calendar lastUpdateCalendar = Calendar.getInstance();
            lastUpdateCalendar.setTime(checkForAppUpdatesTime);

            currentDateCalendar.add(Calendar.SECOND, (checkForAppUpdatesTimeInterval * -1));

            // The condition holds when the current time minus the interval is not before the last
            // start, meaning at least the interval has passed. The epoch start value makes the
            // first call qualify.
            boolean checkForAppUpdatesConditionMet = !currentDateCalendar.before(lastUpdateCalendar);



            if (checkForAppUpdatesConditionMet) {
                //Check again

                checkForAppUpdatesTime = currentDate;
                // Set before the asynchronous task starts, so a call arriving before completion
                // returns early at the guard above.
                checkForAppUpdatesRunning = true;


                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
                Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                    // Only UPDATE_AVAILABLE marks the app as out of date; every other availability
                    // state sets it back to up to date.
                    if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        Log.d("AppUpdateInfoSuccess","Update available");
                        checkForAppUpdatesSuccess = false;
                    } else {
                        checkForAppUpdatesSuccess = true;
                    }
                }).addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
                    @Override
                    public void onComplete(@NonNull Task<AppUpdateInfo> task) {
                        appUpdateManager.getAppUpdateInfo();
                        // The completion listener runs after success and after failure, so the
                        // guard is always cleared. A failed task leaves checkForAppUpdatesSuccess
                        // unchanged.
                        checkForAppUpdatesRunning = false;
                    }
                });

                return true; //Running app update check
            } else {
                //Return old validity state
                return false; //Not running app update check
            }

        }

    }

    public boolean checkForAppUpdates() {
        // Returns the last Play result, not a fresh check; checkingForAppUpdates refreshes it.
        return checkForAppUpdatesSuccess;
    }

    /**
     * Combined test: true only when the app is exempt from battery optimisation and the phone is
     * not in power-save mode; below Android 9 it is always true, and any exception gives false.
     */
    public boolean checkBatterySaverOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9 and above
            try {
                PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName()) && !pm.isPowerSaveMode()) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        } else{
            // Older Android versions
            return true;
        }
    }

    /**
     * True when the app is on the battery optimisation exemption list; below Android 9 it is
     * always true, and an exception gives false.
     */
    public boolean checkAppBatterySaverOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9 and above
            try {
                PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName())) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        } else{
            // Older Android versions
            return true;
        }
    }

    /**
     * Reports the phone-wide power-save mode; below Android 9 it is always false, so keep-alives
     * there never report codes 3 or 4.
     */
    public boolean checkPhoneBatterySaverOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9 and above
            try {
                PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                if (pm.isPowerSaveMode()) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        } else{
            // Older Android versions
            return false;
        }
    }


    public boolean checkingConnectionToServer() {
        // True while a keep-alive request is still in flight.
        return submitKeepAliveParser.getRunning();
    }

    public boolean checkPushAllowed(Context context) {
        // Checks only whether the app's notifications are enabled, not whether a push token
        // exists.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }


    public boolean checkGPSAllowed() {

        //Does not provide any info on whether GPS is turned on or not
        int gps = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (gps == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    public boolean checkGPSBackgroundAllowed() {
        // Uses the same fine location check; there is no separate background permission test.
        return checkGPSAllowed();
    }

    public boolean checkGPSValid() {
        //Checks if service is running and location keeps being polled even if permission is granted
        return checkForValidLocation;
    }

    public boolean checkBackgroundTasksAllowed() {
        //Service running background
        return true;
    }

    public boolean checkPasscodeEnabled(Context context) {
        //Not correct method, but OK to use for now
        return true;
    }

    /**
     * Seconds between buffered samples, written by keep-alive responses (SecIntPos); 10 when none
     * has been received.
     */
    public int getPositionStoreInterval() {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt("serverSettingPostionCheckInterval",10);
    }

    /**
     * Seconds between buffer sends, from SecIntSendPos; 10 by default.
     */
    public int getPositionSubmitInterval() {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt("serverSettingPostionSubmitInterval",10);
    }

    /**
     * Seconds between keep-alives, from SecIntKeepAlive; 10 by default. checkConnectionToServer
     * allows twice this value.
     */
    public int getKeepAliveInterval() {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt("serverSettingKeepAliveInterval",10);
    }

    /**
     * Seconds between whistle alerts, from SecIntAdviseUser; 10 by default.
     */
    public int getAdviceUserInterval() {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt("serverSettingAdviseUser",10);
    }

    public boolean getIsLoggingAllowed() {
        SharedPreferences prefs = getPrefs();
        // The key is not written in this class, so logging counts as allowed unless something else
        // stores a value other than "active".
        String isLoggingAllowed = prefs.getString("serverIsLoggingAllowed","active");

        if(isLoggingAllowed.equalsIgnoreCase("active")) {
            return true;
        } else {
            return false;
        }

    }

    public void setVehicle(String vehID) {

        //      Save vehicle in persistent user data file
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        // commit writes synchronously, so the vehicle gates in the location and keep-alive
        // routines see the new value on their next call.
        prefsEditor.putString("userActiveVehicle", vehID).commit();
    }

    public String getVehicle() {
        // Returns "_?" when no vehicle has been stored.
        return getPrefs().getString("userActiveVehicle", "_?");
    }

    public void setPrefix(String prefix) {

        //      Save prefix in persistent user data file
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putString("userActivePrefix", prefix).commit();
    }

    public String getPrefix() {

//      retrieve prefix from persistent user data file
        return getPrefs().getString("userActivePrefix", "");
    }

    public void setCompany(String companyString) {

        //      Save company in persistent user data file
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putString("userActiveCompany", companyString).commit();
    }

    public String getCompany() {

//      retrieve company from persistent user data file
        return getPrefs().getString("userActiveCompany", "");
    }

    // Rememberme
    public void setRemeberMe(Boolean state) {

        //      Save Remeber me state in persistent user data file
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putBoolean("userActiveRememberMe", state).commit();
    }

    public Boolean getRememberMe() {

//      retrieve remember me state from persistent user data file
        return getPrefs().getBoolean("userActiveRememberMe", false);
    }

    //Agreement..
    public void setAgreement(String value) {

        //      Save agreement in persistent user data file
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putString("userActiveAgreement", value).commit();
    }

    public String getAgreement() {

//      retrieve agreement from persistent user data file
        return getPrefs().getString("userActiveAgreement", "");
    }

    //Username..
    public void setUsername(String value) {

        //      Save username in persistent user data file
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putString("userActiveUsername", value).commit();
    }

    public String getUsername() {

//      retrieve username from persistent user data file
        return getPrefs().getString("userActiveUsername", "");
    }

    //Password..
    public void setPassword(String value) {

        //      Save password in persistent user data file
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putString("userActivePassword", value).commit();
    }

    public String getPassword() {

//      retrieve password from persistent user data file
        return getPrefs().getString("userActivePassword", "");
    }

    //Keep screen on..
    public void setKeepScreenOn(Boolean newValue) {

        //      Save keep screen on setting in persistent user data file
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putBoolean("userKeepScreenOn", newValue).commit();
    }

    public Boolean getKeepScreenOn() {

//      retrieve keep screen on setting from persistent user data file
        return getPrefs().getBoolean("userKeepScreenOn", false);
    }

    //Payment popup active..
    public void setPaymentPopupOn(Boolean newValue) {

        //      Save payment popup selection in persistent user data file (inverted)
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        // Stored inverted under HidePaymentDialogue, so the popup counts as on when nothing has
        // been stored yet.
        prefsEditor.putBoolean("HidePaymentDialogue", !newValue).commit();
    }

    public Boolean getPaymentPopupOn() {

//      retrieve payment popup selection from persistent user data file (inverted)
        return !getPrefs().getBoolean("HidePaymentDialogue", false);
    }

    //Navigation start popup..
    public void setNavigationStart(Boolean newValue) {

        //      Save navigation setting in persistent user data file
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putBoolean("StartMapsNavigation", newValue).commit();
    }

    public Boolean getNavigationStart() {

//      retrieve navigation setting from persistent user data file
        return getPrefs().getBoolean("StartMapsNavigation", false);
    }



    //***** SUTI *****

    //SenderId..
    public void setSenderId(String value) {

        //      Save senderId in persistent user data file
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        // The four SUTI values are stored as plain strings with an empty default, and their
        // getters are below.
        prefsEditor.putString("SUTIsenderid", value).commit();
    }

    //SenderName..
    public void setSenderName(String value) {

        //      Save senderName in persistent user data file
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putString("SUTIsendername", value).commit();
    }

    //ReceiverId..
    public void setReceiverId(String value) {

        //      Save receiverId in persistent user data file
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putString("SUTIreceiverid", value).commit();
    }

    //ReceiverName..
    public void setReceiverName(String value) {

        //      Save receiverName in persistent user data file
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putString("SUTIreceivername", value).commit();
    }

    //SenderId..
    public String getSenderId() {

//      retrieve senderId from persistent user data file
        return getPrefs().getString("SUTIsenderid", "");
    }

    //SenderName..
    public String getSenderName() {

//      retrieve senderName from persistent user data file
        return getPrefs().getString("SUTIsendername", "");
    }

    //ReceiverId..
    public String getReceiverId() {

//      retrieve receiverId from persistent user data file
        return getPrefs().getString("SUTIreceiverid", "");
    }

    //ReceiverName..
    public String getReceiverName() {

//      retrieve receiverName from persistent user data file
        return getPrefs().getString("SUTIreceivername", "");
    }

    /**
     * Seventeen digits of local date and time down to milliseconds, followed by the vehicle. Two
     * calls within the same millisecond for the same vehicle return the same id.
     */
    public String getUniqueMessageId() {
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat databaseDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String dateTimeValue = databaseDateFormat.format(currentDate.getTime());

        return dateTimeValue+getVehicle();
    }

    public String getWordFromDictionary(String key) {

        // A key missing from the selected language falls through to the final "?", while an
        // unknown language returns "??" at once.
        if(getLanguagePick() == 0) {
            //Danish
            if(key.equals("template")) {
                return "skabelon";
            } else if(key.equals("Error")) {
                return "Fejl";
            } else if(key.equals("loadingMessage")) {
                return "Henter data";
            } else if(key.equals("ConnectionErrorHeader")) {
                return "Fejl i data download";
            } else if(key.equals("ConnectionErrorMessage")) {
                return "Der skete desv\u00e6rre en fejl under download af data. Tjek at du har forbindelse til nettet og pr\u00f8v venligst igen senere.";
            } else if(key.equals("MissingInput")) {
                return "Indtastning mangler";
            } else if(key.equals("WrongInput")) {
                return "Forkert indtastning";
            }
        } else if(getLanguagePick() == 1) {
            //English
            if(key.equals("template")) {
                return "template";
            } else if(key.equals("Error")) {
                return "Error";
            } else if(key.equals("loadingMessage")) {
                return "Downloading data";
            } else if(key.equals("ConnectionErrorHeader")) {
                return "Error in data download";
            } else if(key.equals("ConnectionErrorMessage")) {
                return "Unfortunately an error occured during data download. Check your network connection and try again.";
            } else if(key.equals("MissingInput")) {
                return "Input missing";
            } else if(key.equals("WrongInput")) {
                return "Wrong input";
            }
        } else {
            //Unknown language
            Log.d("getWordFromDictionary","Unknown language");
            return "??";
        }

        return "?";

    }

    public String getConnectionList(String key) {
        // Returns the same constant for every key.
        return "InvalidConnection";
    }

}
