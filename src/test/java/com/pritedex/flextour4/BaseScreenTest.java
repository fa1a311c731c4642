package com.pritedex.flextour4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BaseScreenTest extends DeviceTest {

    @Test
    public void screenListReachesEveryScreenAndHistoryClosesBackToTheTourScreen() throws Exception {
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");
        int[] items = {R.id.navItem2, R.id.navItem3, R.id.navItem5, R.id.navItem6, R.id.navItem4};
        Class<?>[] screens = {SettingsViewController.class, RequestCallViewController.class,
                AppSettingsViewController.class, StatusIndicatorViewController.class, AdmVehicleViewController.class};
        for (int i = 0; i < items.length; i++) {
            device.nav(items[i]);
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(device.top()));
            if (i < items.length - 1) {
                device.top().finish();
                device.waitForScreen(TourOverviewViewController.class);
            }
        }
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.navItem0).isChecked());

        device.nav(R.id.navItem1);
        device.waitForScreen(TourOverviewViewController.class);
        LinearLayout table = device.top().findViewById(R.id.thisTable);
        device.waitFor("history", () -> table.getChildCount() == 2);
        assertEquals("Historik", ((Toolbar) device.top().findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void logoutOnAnotherScreenClosesEveryScreenDownToTheLogin() throws Exception {
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");
        device.nav(R.id.navItem4);
        device.waitForScreen(AdmVehicleViewController.class);
        device.nav(R.id.navItem7);
        device.waitForScreen(LoginViewController.class);
        assertEquals(1, device.depth());
        assertTrue(Device.alert(), Device.alert().startsWith("Du er logget ud"));
    }

    @Test
    public void lostLocationPermissionLogsTheDriverOut() throws Exception {
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");
        shadowOf(device.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        device.waitForScreen(LoginViewController.class);
        assertFalse(device.app.isLoggedIn());
        assertTrue(Device.alert(), Device.alert().startsWith("Du blev logget ud / Du blev logget af systemet fordi appen mangler"));
    }

    @Test
    public void failedDownloadShowsTheConnectionError() throws Exception {
        device.launch();
        device.tap(R.id.movia);
        device.waitFor("status OK", () -> ((LoginViewController) device.top()).isStatusOk);
        device.close();
        device.tap(R.id.loginButton);
        device.waitFor("connection error", () -> Device.alert().startsWith("Fejl i data download"));
    }

    @Test
    public void truncatedReplyShowsTheConnectionError() throws Exception {
        HttpServer truncated = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        truncated.createContext("/", exchange -> {
            byte[] reply = "<?xml version=\"1.0\"?><FlexLoginResponse><ResponseTxt1>OK</ResponseTxt1><Vehicles><Veh".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        truncated.start();
        try {
            device.launch();
            device.tap(R.id.movia);
            device.waitFor("status OK", () -> ((LoginViewController) device.top()).isStatusOk);
            Device.pointAt(device.app, "http://127.0.0.1:" + truncated.getAddress().getPort());
            device.tap(R.id.loginButton);
            device.waitFor("connection error", () -> Device.alert().startsWith("Fejl i data download"));
        } finally {
            truncated.stop(0);
        }
    }
}
