package com.pritedex.flextour4;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.FlexStandIn;

/**
 * Plays Android's part around the app under Robolectric: the app's start as a launcher does it,
 * with the Flex stand-in behind CustomerSettings, the activity stack (intents started for result
 * open their screen, a finished screen returns its result), and time passing on the main looper.
 */
final class Device {

    final FlexStandIn flex;
    final GlobalAppData app;
    private final Deque<Screen> stack = new ArrayDeque<>();

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Intent intent) {
            this.controller = controller;
            this.intent = intent;
        }
    }

    /** With the stand-in in-process, seeded from stubs/flexdata.xml. */
    Device() throws Exception {
        this(new FlexStandIn(0, new File("stubs/flexdata.xml")), 0);
    }

    /** With the given stand-in, or (null) one that runs on this port already. */
    Device(FlexStandIn flex, int port) throws Exception {
        this.flex = flex;
        if (flex != null) {
            flex.start();
            port = flex.port();
        }
        app = (GlobalAppData) RuntimeEnvironment.getApplication();
        pointAt(app, "http://127.0.0.1:" + port);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        // What FirebaseInitProvider does on a device
        for (FirebaseApp firebaseApp : FirebaseApp.getApps(app)) {
            firebaseApp.delete();
        }
        FirebaseApp.initializeApp(app);
    }

    static void pointAt(GlobalAppData app, String base) {
        CustomerSettings settings = app.customerSettings;
        settings.flex_prod_dataAPIlink = base;
        settings.test_dataAPIlink = base;
        settings.flex_prod_locationsLink = base + "/flex/flexvehpos/";
        settings.test_locationsLink = base + "/flex/flexvehpos/";
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent resolves to. */
    Activity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launcher);
        return top();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            stack.peek().controller.pause();
        }
        stack.push(new Screen(Robolectric.buildActivity(screen, intent), intent));
        stack.peek().controller.setup();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T top() {
        return (T) stack.peek().controller.get();
    }

    int depth() {
        return stack.size();
    }

    /** One tick: 100 ms on the main looper, a little real time for the network, then navigation. */
    void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(15);
        while (stack.size() > 1 && top().isFinishing()) {
            Screen done = stack.pop();
            ShadowActivity finished = shadowOf(done.controller.get());
            done.controller.pause().stop().destroy();
            shadowOf(stack.peek().controller.get()).receiveResult(done.intent, finished.getResultCode(), finished.getResultIntent());
            stack.peek().controller.resume();
        }
        ShadowActivity.IntentForResult next = shadowOf(stack.peek().controller.get()).getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() != null
                && next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
            open(next.intent);
        }
    }

    void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for: " + what + " (alert: " + alert() + ")");
            }
            step();
        }
    }

    void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    void waitForScreen(Class<? extends Activity> screen) throws Exception {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(top()) && !top().isFinishing());
    }

    /** A GPS fix, as the location service gets it. */
    void fix(double latitude, double longitude) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        waitFor("fix", () -> app.getUserLatitude().equals(String.format(Locale.ROOT, "%.6f", latitude)));
    }

    /** Title and message of the alert on screen, or "". */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        return (title == null ? "" : title.getText()) + " / " + (message == null ? "" : message.getText());
    }

    void tap(int id) throws Exception {
        View view = top().findViewById(id);
        view.performClick();
        step();
    }

    /** The external intent (maps, dialer, settings, chooser) started last. */
    Intent lastExternalIntent() {
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                last = next;
            }
        }
        return last;
    }

    /** The resource that the ImageView's drawable was made from. */
    int drawable(int id) {
        return shadowOf(((ImageView) top().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    void menu(int id) throws Exception {
        shadowOf(stack.peek().controller.get()).clickMenuItem(id);
        step();
    }

    /** Opens the toolbar's screen list and picks an entry. */
    void nav(int item) throws Exception {
        menu(R.id.openNavBarMenu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        step();
    }

    /** From the login screen: company, credentials, login, first vehicle; ends on the tour list. */
    void login(String company, int logo, String agreement, String user, String password) throws Exception {
        launch();
        step();
        if (!app.getCompany().equalsIgnoreCase(company)) {
            tap(logo);
        }
        type(R.id.agreement, agreement);
        type(R.id.username, user);
        type(R.id.password, password);
        waitFor("status OK", () -> ((LoginViewController) top()).isStatusOk);
        tap(R.id.loginButton);
        waitFor("vehicle choice or tour list", () -> top() instanceof SettingsViewController
                || top() instanceof TourOverviewViewController);
        if (top() instanceof SettingsViewController) {
            tap(R.id.submitSettingsButton);
        }
        waitForScreen(TourOverviewViewController.class);
    }

    void close() {
        if (flex != null) {
            flex.stop();
        }
    }
}
