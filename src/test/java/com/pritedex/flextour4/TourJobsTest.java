/*
 * Checks the tour list, history and tour detail screens after the same Movia login, which runs
 * before every test. The helpers read the current top screen on each call, so they follow screen
 * changes made by the test. What the screens show, and what they send, is compared with the tour
 * states and messages recorded by device.flex. With the data used, vehicle 101 has two open tours
 * (T1001 first, then T1002), one done tour in history, and one more tour handed out on the first
 * task request.
 */
package com.pritedex.flextour4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every test starts logged in, with LocationService running and the tour list as the top screen.
 */
public class TourJobsTest extends DeviceTest {

    @Before
    public void loginFirst() throws Exception {
        device.login("Movia", R.id.movia, "1234", "driver1", "flex123");
    }

    /**
     * Looked up again on each call, so after a screen change it reads the new screen's table.
     */
    private LinearLayout table() {
        return device.top().findViewById(R.id.thisTable);
    }

    private String title() {
        return ((Toolbar) device.top().findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** Tour rows and separators alternate. */
    private String row(int tour, int header) {
        // Tour n sits at child 2n, so tour 1 is child 2, with separators at the odd indexes.
        return ((TextView) table().getChildAt(tour * 2).findViewById(header)).getText().toString();
    }

    @Test
    public void tourListShowsTheToursMarksNewOnesReceivedAndRequestsATour() throws Exception {
        device.waitFor("two tours", () -> table().getChildCount() == 4);
        assertEquals("08:15 Hovedgaden 1", row(0, R.id.textHeader1));
        assertEquals("Afhentning: Jens Hansen", row(0, R.id.textHeader2));
        // Only the first tour shows the unread marker.
        assertEquals(View.VISIBLE, table().getChildAt(0).findViewById(R.id.unreadmarker).getVisibility());
        assertEquals(View.INVISIBLE, table().getChildAt(2).findViewById(R.id.unreadmarker).getVisibility());
        // Loading the list sets the first tour to status 1 on the server.
        device.waitFor("status 1", () -> "1".equals(device.flex.tourStatus("101", "T1001")));

        // The task request needs status OK, so the test waits for it before tapping.
        device.waitFor("status OK", () -> ((TourOverviewViewController) device.top()).isStatusOk);
        device.fix(55.7701, 12.5034);
        device.tap(R.id.requestTaskButton);
        device.waitFor("toast", () -> "Anmodningen er sendt og visningen opdateres når data er klar".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NextTour 55.770100,12.503400", device.flex.lastMessagePosition());
        // Six children mean the handed-out tour joined the two open ones, and it shows third.
        device.waitFor("the queued tour in the list", () -> table().getChildCount() == 6);
        assertEquals("13:00 Skolevej 7", row(2, R.id.textHeader1));

        // A second request finds no tour left and ends with the error toast.
        device.tap(R.id.requestTaskButton);
        device.waitFor("no tour left", () -> "Der skete en fejl i anmodningen. Prøv igen".equals(ShadowToast.getTextOfLatestToast()));

        // a tour that the dispatcher sets to done leaves the list on refresh
        Http.post(device.flex.port(), "/flex/flexmessages/", "<FlexMessages><FlexMessage><vehicle>101</vehicle>"
                + "<type>Status</type><reference>T1002</reference><status>3</status></FlexMessage></FlexMessages>");
        // Only a refresh reloads the list; the tour set to status 3 then drops out, leaving two
        // tours.
        device.menu(R.id.refresh);
        device.waitFor("refreshed list", () -> table().getChildCount() == 4);

        device.app.setVehicle("");
        device.tap(R.id.requestTaskButton);
        assertTrue(Device.alert(), Device.alert().startsWith("Manglende vogn"));
        device.app.setVehicle("101");
        // With the device closed, the status turns not OK and the request is refused with a status
        // alert before any request is sent, unlike the vehicle alert above.
        device.close();
        device.waitFor("status not OK", () -> !((TourOverviewViewController) device.top()).isStatusOk);
        device.tap(R.id.requestTaskButton);
        assertTrue(Device.alert(), Device.alert().startsWith("Tjek status"));
    }

    @Test
    public void historyShowsDoneToursAndToursReturnsToTheOpenOnes() throws Exception {
        device.nav(R.id.navItem1);
        // Two children are the single done tour, and its screen title is Historik.
        device.waitFor("history", () -> table().getChildCount() == 2);
        assertEquals("Historik", title());
        assertEquals("14:00 Torvet 2", row(0, R.id.textHeader1));
        assertEquals(View.INVISIBLE, device.top().findViewById(R.id.requestTaskButton).getVisibility());

        table().getChildAt(0).performClick();
        device.waitForScreen(TourDetailViewController.class);
        // A tour opened from history has no done button.
        assertEquals(View.GONE, device.top().findViewById(R.id.doneButton).getVisibility());
        device.tap(R.id.closeButton);
        device.waitForScreen(TourOverviewViewController.class);

        device.nav(R.id.navItem0);
        // The wait checks both the row count and the title, so it cannot pass on the history table
        // while the title is changing.
        device.waitFor("open tours", () -> table().getChildCount() == 4 && "Ture".equals(title()));
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.requestTaskButton).getVisibility());
    }

    @Test
    public void tourDetailShowsTheStopsReportsReadAndDoneAndStartsMapsAndDialer() throws Exception {
        device.waitFor("two tours", () -> table().getChildCount() == 4);
        device.fix(55.7701, 12.5034);
        table().getChildAt(0).performClick();
        device.waitForScreen(TourDetailViewController.class);
        TourDetailViewController detail = device.top();
        // Opening the detail sends a status message with the current fix and sets T1001 to status
        // 2 on the server.
        device.waitFor("status 2", () -> "2".equals(device.flex.tourStatus("101", "T1001")));
        assertEquals("Status 55.770100,12.503400", device.flex.lastMessagePosition());
        // With the default settings a tour that needs payment raises this alert when it is opened.
        assertEquals("Bemærk / Der kræves betaling på denne tur.", Device.alert());
        device.run(300);

        assertEquals("Stop 1 af 2", ((TextView) device.top().findViewById(R.id.pageHeader)).getText().toString());
        TextView payment = device.top().findViewById(R.id.paymentLabel);
        assertEquals("Betaling 25 kr", payment.getText().toString());
        // The payment label is drawn in red.
        assertEquals(Color.parseColor("#C62828"), payment.getCurrentTextColor());
        assertEquals("Jens Hansen", ((TextView) device.top().findViewById(R.id.nameLabel)).getText().toString());
        // Hidden text lines are joined with a newline.
        assertEquals("Kørestol\nRing ved ankomst", ((TextView) device.top().findViewById(R.id.hiddenTextLabel)).getText().toString());

        device.tap(R.id.navigationButton);
        Intent maps = device.lastExternalIntent();
        // no maps app here, so the app falls back to the web map
        assertEquals("http://maps.google.com/maps?mode=d&q=loc:55.770100,12.503400", maps.getData().toString());

        device.tap(R.id.phoneContainer);
        // Two numbers open a choice dialog, and item 1 dials the second number.
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView numbers = ((androidx.appcompat.app.AlertDialog) choice).getListView();
        assertEquals(2, numbers.getCount());
        shadowOf(numbers).performItemClick(1);
        assertEquals("tel:55667788", device.lastExternalIntent().getData().toString());

        // stop 2 has no coordinates: its address goes to the map; a single number is dialled at once
        ViewPager pager = device.top().findViewById(R.id.pagerScrollView);
        pager.setCurrentItem(1);
        device.run(300);
        View second = null;
        // The pager keeps more than one page laid out, and its child order need not follow page
        // order, so the second stop is found by its header text.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView header = pager.getChildAt(i).findViewById(R.id.pageHeader);
            second = "Stop 2 af 2".equals(header.getText().toString()) ? pager.getChildAt(i) : second;
        }
        second.findViewById(R.id.navigationButton).performClick();
        assertEquals("http://maps.google.com/maps?q=Blegdamsvej 9 , 2100 København Ø",
                device.lastExternalIntent().getData().toString());
        second.findViewById(R.id.phoneContainer).performClick();
        assertEquals("tel:35450000", device.lastExternalIntent().getData().toString());

        // Done sets the tour to status 3, shows a toast and returns to the list.
        device.tap(R.id.doneButton);
        device.waitForScreen(TourOverviewViewController.class);
        assertEquals("Opgaven er udført", ShadowToast.getTextOfLatestToast());
        assertEquals("3", device.flex.tourStatus("101", "T1001"));
        // Read through reflection by field name: leaving the detail must remove the pending bounce
        // callback.
        Handler bounce = ReflectionHelpers.getField(detail, "bounceHandler");
        assertFalse(bounce.hasCallbacks(ReflectionHelpers.getField(detail, "bounceRunnable")));
        // The list drops to one tour while history grows to two.
        device.waitFor("list without the done tour", () -> table().getChildCount() == 2);
        device.nav(R.id.navItem1);
        device.waitFor("history with it", () -> table().getChildCount() == 4);
    }
}
