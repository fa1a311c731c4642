package com.pritedex.flextour4;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (start.sh, not part of the test run): the launcher activity against the Flex
 * stand-in on -Dflex.port, printing what the screen shows; with -Dflex.login, -Dflex.user and
 * -Dflex.password it logs in and prints the tour list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device device = new Device(null, Integer.getInteger("flex.port", 18080));
        device.launch();
        device.run(1500);
        print("Login screen", device.top());

        String agreement = System.getProperty("flex.login", "");
        if (agreement.isEmpty()) {
            return;
        }
        String company = System.getProperty("flex.company", "Movia");
        Activity login = device.top();
        if (!device.app.getCompany().equalsIgnoreCase(company)) {
            device.tap(login.getResources().getIdentifier(company.toLowerCase(), "id", login.getPackageName()));
        }
        device.type(R.id.agreement, agreement);
        device.type(R.id.username, System.getProperty("flex.user", ""));
        device.type(R.id.password, System.getProperty("flex.password", ""));
        device.tap(R.id.loginButton);
        device.waitFor("a reply", () -> !Device.alert().isEmpty() || device.depth() > 1);
        if (device.depth() == 1) {
            System.out.println("Alert: " + Device.alert());
            return;
        }
        if (device.top() instanceof SettingsViewController) {
            print("Vehicle choice", device.top());
            device.tap(R.id.submitSettingsButton);
        }
        device.waitForScreen(TourOverviewViewController.class);
        device.run(1500);
        print("Tour list", device.top());
    }

    private static void print(String title, Activity screen) {
        System.out.println("=== " + title + ": " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("(" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
