/*
 * Robolectric tests for the vehicle admin screens, run through the DeviceTest harness. Each test
 * reaches the vehicle list in the app, acts on it, and then checks the backend vehicle records
 * read back through device.flex. The first test covers search and the active switches, including a
 * second request made while one is still pending. The second covers the editor's save, cancel and
 * delete paths.
 */
package com.pritedex.flextour4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class VehicleAdminTest extends DeviceTest {

    /**
     * Logs in on agreement 1234, opens the fourth nav item and waits for all three vehicles to
     * appear (six child views), so every test starts from the same full list.
     */
    @Before
    public void loginFirst() throws Exception {
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");
        device.nav(R.id.navItem4);
        device.waitForScreen(AdmVehicleViewController.class);
        device.waitFor("vehicle rows", () -> table().getChildCount() == 6);
    }

    /**
     * Each vehicle takes two child views of this layout, and its row view sits at the even index;
     * row 1 is child 2.
     */
    private LinearLayout table() {
        return device.top().findViewById(R.id.thisTable);
    }

    private String number(int row) {
        return ((TextView) table().getChildAt(row * 2).findViewById(R.id.vehNoLabel)).getText().toString();
    }

    private Switch active(int row) {
        return table().getChildAt(row * 2).findViewById(R.id.vehActiveToggle);
    }

    @Test
    public void listIsSearchedAndSwitchesSetTheActiveVehicles() throws Exception {
        // The seeded data starts with 101 active and 103 inactive.
        assertEquals("101", number(0));
        assertEquals("Flexbus Nord", ((TextView) table().getChildAt(0).findViewById(R.id.vehNameLabel)).getText().toString());
        assertTrue(active(0).isChecked());
        assertTrue(!active(2).isChecked());

        SearchView search = device.top().findViewById(R.id.searchView);
        // Each query rebuilds the table in place: "SYD" leaves only 102 (two children), "10"
        // matches all three, and an empty query restores the full list.
        search.setQuery("SYD", false);
        assertEquals(2, table().getChildCount());
        assertEquals("102", number(0));
        search.setQuery("10", false);
        assertEquals(6, table().getChildCount());
        search.setQuery("", false);
        assertEquals(6, table().getChildCount());

        // The second click comes while the first request is still running. It is refused with the
        // "En handling er i gang" alert, so only 103 changes.
        active(2).performClick();
        active(1).performClick();
        assertTrue(Device.alert(), Device.alert().startsWith("En handling er i gang"));
        device.waitFor("stored", () -> "0".equals(device.flex.vehicle("103").get("VehActCode")));
        // Running the clock further shows that the refused click never reached the backend: 102
        // keeps VehActCode "0", which marks a vehicle as active here.
        device.run(300);
        assertEquals("0", device.flex.vehicle("102").get("VehActCode"));
        assertEquals(Arrays.asList("101", "102", "103"), device.app.vehicleList);

        // the current vehicle is switched off: the vehicle choice opens
        active(0).performClick();
        // Switching off 101, the vehicle in use, stores code "1", drops it from the app's vehicle
        // list and moves to the settings screen.
        device.waitForScreen(SettingsViewController.class);
        assertEquals("1", device.flex.vehicle("101").get("VehActCode"));
        assertEquals(Arrays.asList("102", "103"), device.app.vehicleList);
    }

    @Test
    public void editorShowsTheVehicleSavesDeletesAndCancels() throws Exception {
        // Child 2 is the row of vehicle 102.
        table().getChildAt(2).performClick();
        device.waitForScreen(AdmVehicleEditViewController.class);
        assertEquals("102", ((TextView) device.top().findViewById(R.id.vehNoText)).getText().toString());
        assertEquals("22334455", ((TextView) device.top().findViewById(R.id.phoneEdit)).getText().toString());
        assertEquals("CD67890", ((TextView) device.top().findViewById(R.id.regNoEdit)).getText().toString());
        assertEquals("Movia Flextrafik", ((TextView) device.top().findViewById(R.id.customerText)).getText().toString());
        assertTrue(((Switch) device.top().findViewById(R.id.editActiveSwitch)).isChecked());

        // The new name contains "&" and "Ø", so it also tests escaping and UTF-8 on the way to the
        // backend and back.
        device.type(R.id.vehNameEdit, "Flexbus Øst & Vest");
        device.type(R.id.phoneEdit, "99887766");
        device.tap(R.id.submitEditButton);
        device.waitForScreen(AdmVehicleViewController.class);
        assertEquals("Ændringen er gennemført og visningen opdateres", ShadowToast.getTextOfLatestToast());
        assertEquals("Flexbus Øst & Vest", device.flex.vehicle("102").get("VehName"));
        assertEquals("99887766", device.flex.vehicle("102").get("VehPhone"));
        // The list reloads asynchronously after the save, so the test waits for the new name in
        // row 102.
        device.waitFor("reloaded", () -> ((TextView) table().getChildAt(2).findViewById(R.id.vehNameLabel))
                .getText().toString().equals("Flexbus Øst & Vest"));
        active(1).performClick();
        device.waitFor("switched off", () -> "1".equals(device.flex.vehicle("102").get("VehActCode")));
        assertEquals("Flexbus Øst & Vest", device.flex.vehicle("102").get("VehName"));

        table().getChildAt(2).performClick();
        device.waitForScreen(AdmVehicleEditViewController.class);
        device.type(R.id.vehNameEdit, "not saved");
        device.tap(R.id.cancelEditButton);
        device.waitForScreen(AdmVehicleViewController.class);
        assertEquals("Flexbus Øst & Vest", device.flex.vehicle("102").get("VehName"));

        // Child 4 is 103. Deleting it needs confirmation through the AlertDialog's positive
        // button, and afterwards only two vehicles (four children) remain.
        table().getChildAt(4).performClick();
        device.waitForScreen(AdmVehicleEditViewController.class);
        device.tap(R.id.deleteVehicleButton);
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.waitForScreen(AdmVehicleViewController.class);
        assertNull(device.flex.vehicle("103"));
        device.waitFor("reloaded without it", () -> table().getChildCount() == 4);
    }
}
