/*
 * Checks the call request screen, the app settings screen, the status indicator, and the
 * JSONparser and XMLparser classes run directly. The screen tests drive the app through the device
 * and compare what the app shows, stores or sends with what device.flex recorded. The parser tests
 * run a parser's execute, block on get(), and then idle the main looper so that results posted
 * back to the main thread are applied before getSuccess, getErrorString and the parsed values are
 * read. Source links are either file URIs of temporary files or the HTTP port of device.flex.
 */
package com.pritedex.flextour4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each test builds its own device, and the parser tests build their own parser instances.
 */
public class SupportJobsTest extends DeviceTest {

    @Test
    public void callRequestIsRecordedOrRefusedWithItsAlert() throws Exception {
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");
        device.nav(R.id.navItem3);
        device.waitForScreen(RequestCallViewController.class);
        // The header text names the chosen company, so it changes with the login company.
        assertEquals("Ønsker du at Movia ringer dig op?",
                ((TextView) device.top().findViewById(R.id.requestCallHeader)).getText().toString());
        // The fix set here is sent along with the request, and positions are written with six
        // decimals, so 55.7701 becomes 55.770100.
        device.fix(55.7701, 12.5034);
        device.tap(R.id.acceptButton);
        device.waitForScreen(TourOverviewViewController.class);
        assertEquals("CallMe 55.770100,12.503400", device.flex.lastMessagePosition());
        assertEquals("Din anmodning om opkald er registreret og du bliver ringet op", ShadowToast.getTextOfLatestToast());
        // A call request is recorded as vehicle/agreement.user, here 101/1234.driver1.
        assertEquals("[101/1234.driver1]", device.flex.callRequests().toString());

        // Clearing the vehicle makes accept refuse with an alert and send nothing; the vehicle is
        // restored afterwards so the next step has one.
        device.app.setVehicle("");
        device.nav(R.id.navItem3);
        device.waitForScreen(RequestCallViewController.class);
        device.tap(R.id.acceptButton);
        assertTrue(Device.alert(), Device.alert().startsWith("Manglende vogn"));
        device.app.setVehicle("101");

        // Closing the device makes the next request fail: the error alert appears, the screen
        // stays, and the recorded request count stays at 1.
        device.close();
        device.tap(R.id.acceptButton);
        device.waitFor("error", () -> Device.alert().startsWith("Der skete en fejl"));
        assertTrue(device.top() instanceof RequestCallViewController);
        assertEquals(1, device.flex.callRequests().size());
    }

    @Test
    public void appSettingsAreStoredAtOnceShownAgainAndFollowedByTheTourDetail() throws Exception {
        // App settings can be reached from the launch screen, before any login.
        device.launch();
        device.menu(R.id.openSettingsButton);
        device.waitForScreen(AppSettingsViewController.class);
        ((Switch) device.top().findViewById(R.id.appsettingskeepscreenontoggle)).setChecked(true);
        ((Switch) device.top().findViewById(R.id.appsettingsshowpaymentpopupswitch)).setChecked(false);
        ((Switch) device.top().findViewById(R.id.appsettingsalwaysstartnavswitch)).setChecked(false);
        ((Spinner) device.top().findViewById(R.id.appsettingsthemespinner)).setSelection(2);
        ((Spinner) device.top().findViewById(R.id.appsettingsnavigationspinner)).setSelection(1);
        // Each switch and spinner change is stored as soon as it is made, so no submit step comes
        // before these checks.
        device.run(300);
        // Keep screen on must set the window flag on the current activity as well as the stored
        // preference.
        assertTrue((device.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(device.app.getKeepScreenOn());
        assertFalse(device.app.getPaymentPopupOn());
        // The stored navigation start value is the opposite of the switch's checked state: the
        // switch is off and the getter returns true.
        assertTrue(device.app.getNavigationStart());
        // Spinner positions are stored as plain ints, and theme position 2 also sets the app's
        // night mode to yes.
        assertEquals(2, device.app.getPrefs().getInt("ThemeSelectionApp", 0));
        assertEquals(1, device.app.getPrefs().getInt("DefaultNavigationApp", 0));
        UiModeManager uiMode = (UiModeManager) device.app.getSystemService(Context.UI_MODE_SERVICE);
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(uiMode).getApplicationNightMode());

        // Closing and reopening the screen checks that the switches and spinner read their values
        // back from storage.
        device.tap(R.id.closeButton);
        device.waitForScreen(LoginViewController.class);
        device.menu(R.id.openSettingsButton);
        device.waitForScreen(AppSettingsViewController.class);
        assertTrue(((Switch) device.top().findViewById(R.id.appsettingskeepscreenontoggle)).isChecked());
        assertFalse(((Switch) device.top().findViewById(R.id.appsettingsshowpaymentpopupswitch)).isChecked());
        assertFalse(((Switch) device.top().findViewById(R.id.appsettingsalwaysstartnavswitch)).isChecked());
        assertEquals(2, ((Spinner) device.top().findViewById(R.id.appsettingsthemespinner)).getSelectedItemPosition());
        device.tap(R.id.closeButton);

        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");
        LinearLayout table = device.top().findViewById(R.id.thisTable);
        device.waitFor("tours", () -> table.getChildCount() == 4);
        // The first child is the first tour row, and opening it moves that tour to status 2 on the
        // server.
        table.getChildAt(0).performClick();
        device.waitForScreen(TourDetailViewController.class);
        device.waitFor("status 2", () -> "2".equals(device.flex.tourStatus("101", "T1001")));
        // With the payment popup switched off, opening a paid tour raises no alert; TourJobsTest,
        // which keeps the defaults, expects one for the same tour.
        assertEquals("", Device.alert());
        device.run(300);
        device.tap(R.id.navigationButton);
        // With these settings the map link uses the daddr form, while TourJobsTest with the
        // defaults expects q=loc.
        assertEquals("http://maps.google.com/maps?mode=d&daddr=55.770100,12.503400",
                device.lastExternalIntent().getData().toString());
    }

    @Test
    public void statusIndicatorShowsEachRowOpensSettingsForFailuresAndSendsTheLog() throws Exception {
        device.launch();
        device.tap(R.id.movia);
        device.type(R.id.agreement, "1234");
        device.type(R.id.username, "driver1");
        device.type(R.id.password, "wrong");
        device.waitFor("status OK", () -> ((LoginViewController) device.top()).isStatusOk);
        device.tap(R.id.loginButton);
        device.waitFor("refusal", () -> Device.alert().startsWith("Fejl i log ind"));

        device.menu(R.id.status);
        device.waitForScreen(StatusIndicatorViewController.class);
        // The indicator fills its rows after some delay, so the test runs the device for a while
        // before reading the images.
        device.run(800);
        assertEquals(R.drawable.fa_checkmark_green, device.drawable(R.id.statusNetworkImage));
        assertEquals(R.drawable.fa_checkmark_green, device.drawable(R.id.statusGpsImage));
        // Network and GPS show a green check, push shows a yellow warning, and the server and
        // battery rows stay hidden.
        assertEquals(R.drawable.fa_warning_yellow, device.drawable(R.id.statusPushImage));
        assertEquals(View.GONE, device.top().findViewById(R.id.serverContainer).getVisibility());
        assertEquals(View.GONE, device.top().findViewById(R.id.permissionBatteryContainer).getVisibility());

        // Revoking location while the indicator is open turns the GPS row into an error on its
        // next refresh, and tapping it opens this app's details settings.
        shadowOf(device.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        device.run(300);
        assertEquals(R.drawable.fa_error, device.drawable(R.id.statusGpsImage));
        device.tap(R.id.statusGpsText);
        Intent settings = device.lastExternalIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Export wraps a mail intent in a chooser; the mail text carries the log, including the
        // earlier login attempt.
        device.tap(R.id.exportButton);
        Intent chooser = device.lastExternalIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Attempting FlexLogin"));
        assertTrue(body, body.contains("Bruger:MOV/driver1/"));

        StatusIndicatorViewController indicator = device.top();
        device.tap(R.id.closeButton);
        device.waitForScreen(LoginViewController.class);
        // The fields are read by name through reflection, so renaming updateHandler or
        // updateRunnable breaks this check; closing the screen must remove the pending refresh.
        Handler refresh = ReflectionHelpers.getField(indicator, "updateHandler");
        assertFalse(refresh.hasCallbacks(ReflectionHelpers.getField(indicator, "updateRunnable")));
    }

    @Test
    public void jsonParserGivesObjectsAndArraysAndFailsOnOtherBodies() throws Exception {
        File object = File.createTempFile("flex", ".json");
        Files.writeString(object.toPath(), "{\"vehicle\":\"101\",\"name\":\"Flexbus Øst\"}");
        JSONparser first = new JSONparser();
        first.setSourceLink(object.toURI().toString());
        assertTrue(fetch(first));
        assertEquals("Flexbus Øst", first.getObject().getString("name"));

        Files.writeString(object.toPath(), "[1,2,3]");
        JSONparser parser = new JSONparser();
        parser.setSourceLink(object.toURI().toString());
        assertTrue(fetch(parser));
        assertEquals(3, parser.getArray().length());
        // The first parser still holds its own object after the second parser read an array, so
        // results belong to each instance.
        assertTrue(first.getSuccess());
        assertEquals("101", first.getObject().getString("vehicle"));

        Files.writeString(object.toPath(), "OK");
        parser = new JSONparser();
        parser.setSourceLink(object.toURI().toString());
        // A body that is neither an object nor an array fails, and the error string names the
        // parsing step.
        assertFalse(fetch(parser));
        assertTrue(parser.getErrorString(), parser.getErrorString().startsWith("Exception during parsing string"));

        // Built with false, the parser accepts the same non-JSON body as a success.
        parser = new JSONparser(false);
        parser.setSourceLink(object.toURI().toString());
        assertTrue(fetch(parser));

        parser = new JSONparser(false);
        // A file that does not exist fails with an error string that starts with IOException.
        parser.setSourceLink(new File(object.getPath() + ".missing").toURI().toString());
        assertFalse(fetch(parser));
        assertTrue(parser.getErrorString(), parser.getErrorString().startsWith("IOException"));
    }

    @Test
    public void xmlParserKeepsAnArrayInsideAnArray() throws Exception {
        XMLparser parser = new XMLparser();
        // Both tags are listed as array tags, so Vehicles stays a list nested inside the
        // VehicleUserListResponse list.
        parser.setArrayTags(new ArrayList<>(List.of("VehicleUserListResponse", "Vehicles")));
        parser.setPostParameters("<RequestVehicleUserList><UserId>1234.driver1</UserId></RequestVehicleUserList>");
        parser.setSourceLink("http://127.0.0.1:" + device.flex.port() + "/flex/vehicleuserlist/");
        parser.lockParser();
        parser.execute(device.app).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(parser.getErrorString(), parser.getSuccess());
        // Element 0 of the response list is the Vehicles list, whose three entries are maps keyed
        // by element name.
        List<?> vehicles = (List<?>) ((List<?>) parser.getXMLObject().get("VehicleUserListResponse")).get(0);
        assertEquals(3, vehicles.size());
        assertEquals("101", ((Map<?, ?>) vehicles.get(0)).get("VehNumber"));
    }

    /**
     * Blocks until the background work ends, then idles the main looper so that the completion
     * step has run before the running flag and success are read.
     */
    private boolean fetch(JSONparser parser) throws Exception {
        parser.execute(device.app).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(parser.getRunning());
        return parser.getSuccess();
    }
}
