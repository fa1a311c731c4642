/*
 * Drives the login screen and the menu through the device and then checks the app's own state
 * (company, vehicle, login flag, LocationService started or stopped) against what device.flex
 * recorded on the server side. Every test starts from the fresh device that DeviceTest builds
 * before it and closes after it. device.login runs the whole company, agreement, user and password
 * sequence. Results that arrive in the background are awaited with waitFor instead of being
 * asserted at once. The data assumes agreement 1234 with driver1 can use vehicles 101 and 102.
 */
package com.pritedex.flextour4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

/**
 * Tests here share no state; each one relaunches or logs in on its own device.
 */
public class LoginJobsTest extends DeviceTest {

    @Test
    public void companyLogoIsChosenClearedAndKeptAfterARestart() throws Exception {
        // Tapping a company logo selects that company, and tapping the same logo again deselects
        // it; the relaunch at the end proves the choice is persisted.
        device.launch();
        device.tap(R.id.movia);
        assertEquals("Movia", device.app.getCompany());
        // Once Movia is chosen, its logo (ft4logo) is present and another company's logo (nt) is
        // gone from the layout.
        assertNotNull(device.top().findViewById(R.id.ft4logo));
        assertNull(device.top().findViewById(R.id.nt));

        // Second tap on the chosen logo clears the company to an empty string, and the login body
        // stays visible.
        device.tap(R.id.movia);
        assertEquals("", device.app.getCompany());
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.loginBody).getVisibility());

        device.tap(R.id.mt);
        assertEquals("MT", device.app.getCompany());
        // After the relaunch only the stored company's logo is laid out, so MT is found and Movia
        // is not.
        device.launch();
        assertNotNull(device.top().findViewById(R.id.mt));
        assertNull(device.top().findViewById(R.id.movia));
    }

    @Test
    public void driverLoginChoosesAVehicleStartsTheServiceAndShowsTheTours() throws Exception {
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");

        assertTrue(device.app.isLoggedIn());
        assertEquals("101", device.app.getVehicle());
        // The server side must hold the same vehicle as the app, which shows the choice was sent
        // and not only kept locally.
        assertEquals("101", device.flex.driverVehicle("1234", "driver1"));
        // Robolectric records started services; this takes the first one, which must be
        // LocationService.
        Intent service = shadowOf(device.app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        // the bound service's periodic work sends keep-alives
        device.waitFor("keep-alive", () -> device.flex.lastKeepAlive("101") != null);
        LinearLayout table = device.top().findViewById(R.id.thisTable);
        // Four children are two tours, because tour rows and separators alternate in the table.
        device.waitFor("tour rows", () -> table.getChildCount() == 4);
    }

    @Test
    public void singleVehicleIsChosenByItself() throws Exception {
        // With this agreement and user no vehicle is picked by hand, yet the server ends up with
        // 501.
        device.login("Fynbus", R.id.fynbus, "5678", "solo", "solo1");
        assertEquals("501", device.flex.driverVehicle("5678", "solo"));
    }

    @Test
    public void loginMistakesAreRefusedWithTheirAlertAndRememberMeFillsTheFields() throws Exception {
        device.launch();
        // The status check runs in the background, so the test waits for it before tapping;
        // otherwise the alert for a missing status could appear instead.
        device.waitFor("status OK", () -> ((LoginViewController) device.top()).isStatusOk);
        device.tap(R.id.loginButton);
        // With no company chosen, login is refused before any request is made.
        assertTrue(Device.alert(), Device.alert().startsWith("Vælg et trafikselskab"));

        device.tap(R.id.movia);
        shadowOf(device.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Denying location must first turn the status not OK; only then is the second refusal,
        // with a different alert, expected.
        device.waitFor("status not OK", () -> !((LoginViewController) device.top()).isStatusOk);
        device.tap(R.id.loginButton);
        assertTrue(Device.alert(), Device.alert().startsWith("Log ind ikke muligt"));

        shadowOf(device.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        device.waitFor("status OK", () -> ((LoginViewController) device.top()).isStatusOk);
        // The typed space is dropped: after the relaunch the field reads 1234.
        device.type(R.id.agreement, "12 34");
        device.type(R.id.username, "driver1");
        device.type(R.id.password, "wrong");
        // Remember me is ticked before a refused login, and the relaunch still restores all three
        // fields, including the wrong password.
        device.tap(R.id.rememberMeCheckbox);
        device.tap(R.id.loginButton);
        device.waitFor("refusal", () -> Device.alert().startsWith("Fejl i log ind"));
        assertFalse(device.app.isLoggedIn());

        device.launch();
        assertEquals("1234", ((TextView) device.top().findViewById(R.id.agreement)).getText().toString());
        assertEquals("driver1", ((TextView) device.top().findViewById(R.id.username)).getText().toString());
        EditText password = device.top().findViewById(R.id.password);
        assertEquals("wrong", password.getText().toString());
        // The hidden input type is saved so that the second toggle can be checked to restore
        // exactly this value.
        int hidden = password.getInputType();
        device.tap(R.id.showPasswordButton);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        device.tap(R.id.showPasswordButton);
        assertEquals(hidden, password.getInputType());
    }

    @Test
    public void vehicleIsChangedFromTheMenuClearedOrRefused() throws Exception {
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");

        device.nav(R.id.navItem2);
        device.waitForScreen(SettingsViewController.class);
        // Opened from the menu after login, the settings screen shows a close button.
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.closeButton).getVisibility());
        LinearLayout rows = device.top().findViewById(R.id.editContainer);
        // Rows of editContainer are in vehicle order: child 0 is 101, child 1 is 102, and child 2
        // is the no-vehicle row.
        rows.getChildAt(1).performClick();
        device.tap(R.id.submitSettingsButton);
        device.waitForScreen(TourOverviewViewController.class);
        assertEquals("102", device.app.getVehicle());
        assertEquals("102", device.flex.driverVehicle("1234", "driver1"));

        // another dispatcher deactivates vehicle 101: choosing it is refused and the popup stays
        Http.post(device.flex.port(), "/flex/admvehicle/", "<RequestAdmVehicle><UserId>1234.admin</UserId>"
                + "<AdmType>2</AdmType><AdmVehicle>101</AdmVehicle><VehActCode>1</VehActCode></RequestAdmVehicle>");
        // The menu is reopened after the deactivation, so the list reflects the server's current
        // state.
        device.nav(R.id.navItem2);
        device.waitForScreen(SettingsViewController.class);
        ((LinearLayout) device.top().findViewById(R.id.editContainer)).getChildAt(0).performClick();
        device.tap(R.id.submitSettingsButton);
        device.waitFor("refusal", () -> Device.alert().startsWith("Fejl i ændring"));
        // A refused change keeps the settings screen open and leaves the app's vehicle at 102.
        assertTrue(device.top() instanceof SettingsViewController);
        assertEquals("102", device.app.getVehicle());

        // "Ingen vogn" clears the vehicle without a request
        ((LinearLayout) device.top().findViewById(R.id.editContainer)).getChildAt(2).performClick();
        device.tap(R.id.submitSettingsButton);
        device.waitForScreen(TourOverviewViewController.class);
        assertEquals("", device.app.getVehicle());
        // Both the app and the server end up with an empty vehicle.
        assertEquals("", device.flex.driverVehicle("1234", "driver1"));
    }

    @Test
    public void logoutFromTheMenuReleasesTheVehicleStopsTheServiceAndShowsTheLoginScreen() throws Exception {
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");

        // The last menu item logs out.
        device.nav(R.id.navItem7);
        device.waitForScreen(LoginViewController.class);
        assertEquals("Du er logget ud / Du er logget ud af systemet og logging af din position er stoppet.", Device.alert());
        assertFalse(device.app.isLoggedIn());
        // The stop of LocationService must be recorded as well as the logout alert and flag.
        assertEquals(LocationService.class.getName(), shadowOf(device.app).getNextStoppedService().getComponent().getClassName());
        // The vehicle is released on the server in the background, so the test waits for it.
        device.waitFor("vehicle released", () -> "".equals(device.flex.driverVehicle("1234", "driver1")));
    }
}
