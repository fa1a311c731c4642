package com.pritedex.flextour4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.FlexStandIn;

public class BackgroundJobsTest extends DeviceTest {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private LocationService boundService() throws Exception {
        LocationService[] bound = new LocationService[1];
        device.app.bindService(new Intent(device.app, LocationService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = ((LocationService.LocationServiceBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        device.waitFor("bound service", () -> bound[0] != null);
        return bound[0];
    }

    @Test
    public void positionsAreFetchedBufferedSentAndKeptOnFailure() throws Exception {
        long started = SystemClock.uptimeMillis();
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");
        device.fix(55.7701, 12.5034);
        device.waitFor("positions sent", () -> !device.flex.positions("101").isEmpty());
        // the fused client's periodic fetch (5 s after the start) runs without an error
        device.waitFor("fused fetch", () -> SystemClock.uptimeMillis() > 15000 + started);
        assertEquals("", ShadowLog.getLogsForTag("DEBUG").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("EXCEPTION")).collect(Collectors.joining()));
        Map<String, String> sent = device.flex.positions("101").get(0);
        assertEquals("12.503400", sent.get("Long"));
        assertEquals("1234.driver1", sent.get("Driver"));

        // one request takes fifty positions; the rest stay for the next
        List<HashMap<String, String>> buffer = ReflectionHelpers.getField(device.app, "locationsBuffer");
        for (int i = 0; i < 60; i++) {
            HashMap<String, String> position = new HashMap<>();
            position.put("id", "P" + i);
            position.put("timestampTime", "P" + i);
            buffer.add(position);
        }
        device.waitFor("all sixty", () -> device.flex.positions("101").stream().anyMatch(p -> "P59".equals(p.get("Time"))));

        // the backend is away: positions stay in the buffer and reach it when it is back
        int port = device.flex.port();
        device.close();
        device.run(3000);
        String back = Utilities.getEasyTimestampDate() + Utilities.getEasyTimestampTime();
        FlexStandIn again = new FlexStandIn(port, new File("stubs/flexdata.xml"));
        again.start();
        try {
            device.waitFor("buffered positions", () -> again.positions("101").stream()
                    .anyMatch(p -> (p.get("Date") + p.get("Time")).compareTo(back) < 0));
        } finally {
            again.stop();
        }
    }

    @Test
    public void inactiveGpsInTheKeepAliveStopsSendingPositions() throws Exception {
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");
        device.nav(R.id.navItem2);
        device.waitForScreen(SettingsViewController.class);
        ((LinearLayout) device.top().findViewById(R.id.editContainer)).getChildAt(1).performClick();
        device.tap(R.id.submitSettingsButton);
        device.waitForScreen(TourOverviewViewController.class);
        device.fix(55.7701, 12.5034);
        device.waitFor("keep-alive for 102", () -> device.flex.lastKeepAlive("102") != null);
        device.run(500);
        assertFalse(device.app.allowSendingPosition);
        device.run(3000);
        assertTrue(device.flex.positions("102").isEmpty());
    }

    @Test
    public void keepAliveSendsTheStatusCodesAndStoresTheIntervals() throws Exception {
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");
        device.fix(55.7701, 12.5034);
        device.waitFor("keep-alive with a position", () -> device.flex.lastKeepAlive("101") != null
                && "1".equals(device.flex.lastKeepAlive("101").get("LocationService")));
        device.waitFor("reply's intervals stored", () -> device.app.getKeepAliveInterval() == 1);
        Map<String, String> codes = device.flex.lastKeepAlive("101");
        assertEquals("MOV", codes.get("WebPrefix"));
        assertEquals("1", codes.get("NetworkConnection"));
        assertEquals("2", codes.get("NotificationService"));
        assertEquals(2, device.app.getPositionSubmitInterval());
        assertEquals(2, device.app.getAdviceUserInterval());
    }

    @Test
    public void passedLogoutTimeLogsTheDriverOutToTheLoginScreen() throws Exception {
        device.login("Movia", R.id.movia, "1234", "driver2", "flex456");
        device.waitForScreen(LoginViewController.class);
        assertFalse(device.app.isLoggedIn());
        assertTrue(Device.alert(), Device.alert().startsWith("Du blev logget ud / Du blev logget af systemet automatisk"));
    }

    @Test
    public void unreadTourVibratesAndWhistlesAgainAndAgain() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");
        device.waitFor("two reminders", () -> players.size() >= 2);
        assertTrue(device.app.allowRecurringNotification);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        Vibrator vibrator = (Vibrator) device.app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void serviceNotifiesWhileRunningAndLogsOutWhenTheTaskIsRemoved() throws Exception {
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");
        LocationService service = boundService();
        assertEquals("Opgaver i baggrunden", title(shadowOf(service).getLastForegroundNotification()));

        service.onTaskRemoved(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        assertEquals("FlexTour4 blev afsluttet", title(notifications().getNotification(1)));
        assertFalse(device.app.isLoggedIn());
        device.waitForScreen(LoginViewController.class);
        assertTrue(Device.alert(), Device.alert().startsWith("Du blev logget ud"));
    }

    @Test
    public void pushTokenAndMessagesReachTheApp() throws Exception {
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("flex").addData("category", "update_tour")
                .addData("title", "Ny tur").addData("body", "Du har fået en ny tur").build());
        assertEquals(0, notifications().size());

        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");
        push.onNewToken("token-1");
        assertTrue(device.app.tokenValid());
        LinearLayout table = device.top().findViewById(R.id.thisTable);
        device.waitFor("tours", () -> table.getChildCount() == 4);
        device.waitFor("received", () -> "1".equals(device.flex.tourStatus("101", "T1001")));

        // the dispatcher closes T1002; the silent push reloads the list without a notification
        Http.post(device.flex.port(), "/flex/flexmessages/", "<FlexMessages><FlexMessage><vehicle>101</vehicle>"
                + "<type>Status</type><reference>T1002</reference><status>3</status></FlexMessage></FlexMessages>");
        ((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push.onMessageReceived(new RemoteMessage.Builder("flex").addData("category", "update_tour_silent").build());
        device.waitFor("reloaded list", () -> table.getChildCount() == 2);
        assertNull(notifications().getNotification(1));

        push.onMessageReceived(new RemoteMessage.Builder("flex").addData("category", "update_tour")
                .addData("title", "Ny tur").addData("body", "Du har fået en ny tur").build());
        assertEquals("Ny tur", title(notifications().getNotification(1)));
        push.onMessageReceived(new RemoteMessage.Builder("flex").addData("category", "info")
                .addData("title", "Besked").addData("body", "Husk pausen").build());
        assertEquals("Besked", title(notifications().getNotification(1)));

        device.menu(R.id.status);
        device.waitForScreen(StatusIndicatorViewController.class);
        device.run(800);
        assertEquals(R.drawable.fa_checkmark_green, device.drawable(R.id.statusPushImage));
        // logged in, the server and battery rows show too
        assertEquals(R.drawable.fa_checkmark_green, device.drawable(R.id.statusServerImage));
        assertEquals(R.drawable.fa_warning_yellow, device.drawable(R.id.permissionBatteryImage));
    }

    @Test
    public void appUpdateCheckEndsAndStopsTheSpinner() throws Exception {
        device.launch();
        device.menu(R.id.status);
        device.waitForScreen(StatusIndicatorViewController.class);
        device.waitFor("update check started", () -> device.app.checkForAppUpdatesTime.getTime() > 0);
        View spinner = device.top().findViewById(R.id.statusUpdateProgress);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        device.waitFor("update check ended", () -> spinner.getVisibility() == View.INVISIBLE);
    }
}
