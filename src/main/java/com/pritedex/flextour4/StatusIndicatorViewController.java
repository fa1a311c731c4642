/*
 * Shows a popup screen of live status rows for network, server connection, GPS permission, push
 * permission, app updates and battery restriction, each with a text, an icon, sometimes a spinner,
 * and a last-checked time. onCreateExtra binds every row's views once, wires the close and
 * log-export buttons, and schedules updateRunnable. From then on, layoutThisView reads state from
 * the GlobalAppData application object and rewrites every row, and the runnable reschedules itself
 * until onDestroy cancels it. Tapping a row can open a system settings page or the app's store
 * listing, with most tap handlers re-reading state at the moment of the tap.
 */
package com.pritedex.flextour4;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

/**
 * Runs as a popup inside the baseViewActivity framework, with no data download and no logout
 * handling of its own.
 */
public class StatusIndicatorViewController extends baseViewActivity {

    /**
     * Holds the server row, which is shown only while the user is logged in.
     */
    private LinearLayout serverContainer;

    /**
     * Each status row keeps up to four views: a message text, an optional progress spinner, a
     * result icon (green check, yellow warning or error), and a "last checked" time text.
     */
    private TextView statusNetworkText;
    private ProgressBar statusNetworkProgress;
    private ImageView statusNetworkImage;
    private TextView statusNetworkLast;

    private TextView statusServerText;
    private ProgressBar statusServerProgress;
    private ImageView statusServerImage;
    private TextView statusServerLast;

    /**
     * The GPS and push rows have no spinner, because neither has an in-progress state to show.
     */
    private TextView statusGPSText;
    private ImageView statusGPSImage;
    private TextView statusGPSLast;

    private TextView statusPushText;
    private ImageView statusPushImage;
    private TextView statusPushLast;

    private TextView statusUpdateText;
    private ProgressBar statusUpdateProgress;
    private ImageView statusUpdateImage;
    private TextView statusUpdateLast;

    /**
     * These battery row fields are bound to the permissionBattery view ids, and the row is filled
     * in only for a logged-in user.
     */
    private TextView batteryUpdateText;
    private ProgressBar batteryUpdateProgress;
    private ImageView batteryUpdateImage;
    private TextView batteryUpdateLast;


    /**
     * The handler is created with the activity on the main thread, so updateRunnable runs on the
     * UI thread and can touch views directly.
     */
    private Handler updateHandler = new Handler();

    // Refreshes the status view periodically
    private Runnable updateRunnable = new Runnable(){
        // Each run does a full refresh of all rows.
        public void run()
        {
            layoutThisView();
            // Re-posting itself makes the screen rebuild every 200 ms until onDestroy removes the
            // runnable. Each pass also replaces every click listener below, so taps act on the
            // handlers set by the latest pass.
            updateHandler.postDelayed(updateRunnable, 200);
        }
    };
    /**
     * Cancels the pending refresh. Without this, the self-reposting runnable would keep calling
     * layoutThisView on a destroyed activity and keep it referenced.
     */
    @Override
    protected void onDestroy() {
        updateHandler.removeCallbacks(updateRunnable);
        super.onDestroy();
    }

    /**
     * Has an empty body, because this screen shows only local state and has no downloaded data to
     * process.
     */
    @Override
    protected void processDownloadedData() {

    }

    /**
     * Returns false, because this screen starts no download.
     */
    @Override
    protected boolean startDataDownload() {
        return false;
    }

    /**
     * Binds all views before the first refresh is scheduled, because layoutThisView dereferences
     * these fields with no null checks. The post at the end must therefore stay after the
     * findViewById calls.
     */
    @Override
    protected void onCreateExtra() {
        GlobalAppData i_GlobalData = (GlobalAppData) StatusIndicatorViewController.this.getApplication();

        ImageButton btnClose = findViewById(R.id.closeButton);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatusIndicatorViewController.this.finish();
            }
        });

        statusNetworkText = findViewById(R.id.statusNetworkText);
        statusNetworkProgress = findViewById(R.id.statusNetworkProgress);
        statusNetworkImage = findViewById(R.id.statusNetworkImage);
        statusNetworkLast = findViewById(R.id.statusNetworkLast);

        statusServerText = findViewById(R.id.statusServerText);
        statusServerProgress = findViewById(R.id.statusServerProgress);
        statusServerImage = findViewById(R.id.statusServerImage);
        statusServerLast = findViewById(R.id.statusServerLast);

        statusGPSText = findViewById(R.id.statusGpsText);
        statusGPSImage = findViewById(R.id.statusGpsImage);
        statusGPSLast = findViewById(R.id.statusGpsLast);

        statusPushText = findViewById(R.id.statusPushText);
        statusPushImage = findViewById(R.id.statusPushImage);
        statusPushLast = findViewById(R.id.statusPushLast);

        statusUpdateText = findViewById(R.id.statusUpdateText);
        statusUpdateProgress = findViewById(R.id.statusUpdateProgress);
        statusUpdateImage = findViewById(R.id.statusUpdateImage);
        statusUpdateLast = findViewById(R.id.statusUpdateLast);

        batteryUpdateText = findViewById(R.id.permissionBatteryText);
        batteryUpdateProgress = findViewById(R.id.permissionBatteryProgress);
        batteryUpdateImage = findViewById(R.id.permissionBatteryImage);
        batteryUpdateLast = findViewById(R.id.permissionBatteryLast);

        serverContainer = findViewById(R.id.serverContainer);

        Button btnSendMail = findViewById(R.id.exportButton);
        // Builds the user identification line once and stores it as the button's tag, so the click
        // handler can read it back through v.getTag(). For example, prefix "P", username "u" and
        // vehicle "7" give "P/u/7", followed by a newline and "App/OS:" with the app version and
        // the Android release.
        btnSendMail.setTag(i_GlobalData.getPrefix()+ "/"+ i_GlobalData.getUsername()+"/"+ i_GlobalData.getVehicle()  + "\nApp/OS:" + Utilities.getVersionString() + "/Android "+Build.VERSION.RELEASE);
        btnSendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the log when the button is tapped, not at creation, so the mail contains
                // the entries written up to that moment.
                String mailData = Utilities.getLogString(getApplicationContext());

                // The body starts with a prompt followed by blank lines for the user's own
                // description, then adds the tagged identification line and the log.
                String sText = "Indtast din fejlbeskrivelse her:\n\n\n\n" + "Bruger:" + v.getTag() + "\n" + "System log:\n" + mailData;
                Utilities.sendMail(getApplicationContext(), "hotline@acme.example", "Log filer fra Flextour4", sText);
            }
        });

        // The first refresh waits 500 ms; after that, the runnable repeats every 200 ms.
        updateHandler.postDelayed(updateRunnable, 500);
    }


    /**
     * Opens the system details page for this app's own package. The NEW_TASK flag starts that page
     * as its own task.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the phone-wide battery saver settings, not a page for this app.
     */
    private void openBatterySettings() {
        Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Asks to exempt this package from battery optimization. resolveActivity checks first whether
     * any activity handles the request, because startActivity would throw if none did; without a
     * handler, the general app settings page opens instead.
     */
    private void openAppBatterySettings() {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.fromParts("package", getPackageName(), null));
        if (getPackageManager().resolveActivity(intent, 0) != null) {
            startActivity(intent);
        } else { // fall back to the app's settings page
            openAppSettings();
        }
    }

    /**
     * Names the layout that the base class inflates, which holds every view id looked up in this
     * class.
     */
    @Override
    protected int getThisContentView() {
        return R.layout.statusindicatorlayout;
    }

    /**
     * Reports every view id as inactive.
     */
    @Override
    protected boolean isViewActive(String viewId) {
        return false;
    }

    /**
     * Returning true marks this screen as a popup to the base class.
     */
    @Override
    protected boolean isViewPopup() {
        return true;
    }

    /**
     * Returns false, so no logout handler is used for this screen.
     */
    @Override
    protected Boolean useLogoutHandler() {
        return false;
    }

    /**
     * Tries the market: URI first. If no installed app handles it, ActivityNotFoundException is
     * caught and the https store page is opened instead. The fallback call itself is not wrapped.
     */
    private void openGooglePlayPage() {
        try {
            StatusIndicatorViewController.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pritedex.flextour4")));
        } catch (ActivityNotFoundException anfe) {
            StatusIndicatorViewController.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pritedex.flextour4")));
        }
    }

    /**
     * Recomputes every row from the current GlobalAppData state and replaces every click listener,
     * each time the runnable fires.
     */
    @Override
    protected void layoutThisView() {
        // Fetches the application object again on each pass, so every field and check below
        // reflects the state at this refresh.
        GlobalAppData i_GlobalData = (GlobalAppData) StatusIndicatorViewController.this.getApplication();

        // This label is looked up by id on each pass instead of being cached in a field.
        TextView txtBackend = findViewById(R.id.statusBackend);
        // A selector value below 2, such as 0 or 1, shows the bold backend label. Any other value
        // hides it with INVISIBLE, which keeps its layout space so the rows below don't shift.
        if (i_GlobalData.requestEndpointSelector < 2) {
            txtBackend.setVisibility(View.VISIBLE);
            // Bold is applied on top of the current typeface, so repeating it every 200 ms leaves
            // the label unchanged.
            txtBackend.setTypeface(txtBackend.getTypeface(), Typeface.BOLD);
            txtBackend.setText("Backend: Acme dev");
        } else txtBackend.setVisibility(View.INVISIBLE);


        // The network spinner is always hidden, because the network row has no checking state.
        statusNetworkProgress.setVisibility(View.INVISIBLE);
        if (i_GlobalData.checkConnectionToNetwork()) {
            statusNetworkText.setText("Forbindelse til netværket");
            statusNetworkImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_checkmark_green, null));
        } else {
            statusNetworkText.setText("Tjek forbindelsen til netværket");
            statusNetworkImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_error, null));
        }
        statusNetworkLast.setText("Sidst tjekket kl. " + Utilities.getTimeStringFromDate(i_GlobalData.networkLastUpdate));
        // All three network listeners re-check the connection when tapped rather than use the
        // state last drawn. A tap made after the network has returned therefore does nothing,
        // instead of opening the app settings.
        statusNetworkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkConnectionToNetwork())
                {
                    openAppSettings();
                }
            }
        });
        statusNetworkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkConnectionToNetwork())
                {
                    openAppSettings();
                }
            }
        });
        statusNetworkLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkConnectionToNetwork())
                {
                    openAppSettings();
                }
            }
        });

        // GONE removes the server row from the layout while logged out. The server status below is
        // still computed and written to the hidden views.
        if (i_GlobalData.isLoggedIn())
        {
            serverContainer.setVisibility(View.VISIBLE);
            statusServerLast.setVisibility(View.VISIBLE);
        }
        else
        {
            serverContainer.setVisibility(View.GONE);
            statusServerLast.setVisibility(View.GONE);
        }


        // The spinner follows the in-progress check separately from the result icon below, so both
        // can show at once.
        if (i_GlobalData.checkingConnectionToServer()) {
            statusServerProgress.setVisibility(View.VISIBLE);
        } else {
            statusServerProgress.setVisibility(View.INVISIBLE);
        }
        if (i_GlobalData.checkConnectionToServer()) {
            statusServerText.setText("Forbindelse til Flex sysstemet");
            statusServerImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_checkmark_green, null));
        } else {
            statusServerText.setText("Der er ikke forbindelse til Flex systemet");
            statusServerImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_error, null));
        }
        // Shows the time of the last successful keep-alive, so during an outage this time stays
        // fixed while the icon shows the error.
        statusServerLast.setText("Sidst tjekket kl. " + Utilities.getTimeStringFromDate(i_GlobalData.keepAliveLastUpdateSuccess));
        statusServerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkConnectionToServer())
                {
                    openAppSettings();
                }
            }
        });
        statusServerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkConnectionToServer())
                {
                    openAppSettings();
                }
            }
        });
        statusServerLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkConnectionToServer())
                {
                    openAppSettings();
                }
            }
        });

        // The background permission is needed only while logged in. For example, logged out with
        // foreground access but no background access takes this branch, and the inner test then
        // shows green because the user is logged out. Logged in with foreground-only access falls
        // to the warning branch below.
        if (i_GlobalData.checkGPSAllowed() && (i_GlobalData.checkGPSBackgroundAllowed() || !i_GlobalData.isLoggedIn())) {
            // Logged in with all permissions but no valid location yet gives the yellow icon,
            // shown while a position is still being worked out.
            if (i_GlobalData.userLocationValid() || !i_GlobalData.isLoggedIn()) {
                statusGPSText.setText("GPS lokation tilladt");
                statusGPSImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_checkmark_green, null));
            } else {
                statusGPSText.setText("GPS er ved at udregne position");
                statusGPSImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_warning_yellow, null));
            }
        } else if (i_GlobalData.checkGPSAllowed()) {
            statusGPSText.setText("GPS har ikke tilladelse til at køre i baggrunden");
            statusGPSImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_warning_yellow, null));
        } else {
            statusGPSText.setText("Du skal give appen adgang til din GPS lokation");
            statusGPSImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_error, null));
        }
        // The GPS and push rows show the current time, because their state is read live on each
        // pass rather than from a stored check time.
        statusGPSLast.setText("Sidst tjekket kl. " + Utilities.getTodayTime());
        statusGPSText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app settings when either GPS permission is missing at tap time,
                // whether or not the user is logged in.
                GlobalAppData i_Data = (GlobalAppData) StatusIndicatorViewController.this.getApplication();
                if(!i_Data.checkGPSAllowed() || !i_Data.checkGPSBackgroundAllowed())
                {
                    openAppSettings();
                }
            }
        });
        statusGPSImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalAppData i_Data = (GlobalAppData) StatusIndicatorViewController.this.getApplication();
                if(!i_Data.checkGPSAllowed() || !i_Data.checkGPSBackgroundAllowed())
                {
                    openAppSettings();
                }
            }
        });
        statusGPSLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalAppData i_Data = (GlobalAppData) StatusIndicatorViewController.this.getApplication();
                if(!i_Data.checkGPSAllowed() || !i_Data.checkGPSBackgroundAllowed())
                {
                    openAppSettings();
                }
            }
        });

        // Three outcomes: permission granted with a valid token gives green, permission granted
        // while still awaiting a token gives yellow, and no permission gives the error icon.
        if (i_GlobalData.checkPushAllowed(getApplicationContext())) {
            if (i_GlobalData.tokenValid()) {
                statusPushText.setText("Push er tilladt");
                statusPushImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_checkmark_green, null));
            } else {
                statusPushText.setText("Afventer push tilmelding hos Google");
                statusPushImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_warning_yellow, null));
            }
        } else {
            statusPushText.setText("Du skal give tilladelse til push beskeder i telefonens indstillinger, for at appen fungerer");
            statusPushImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_error, null));
        }
        statusPushLast.setText("Sidst tjekket kl. " + Utilities.getTodayTime());
        statusPushText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app settings only if push is still not allowed when tapped.
                if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkPushAllowed(getApplicationContext()))
                {
                    openAppSettings();
                }
            }
        });
        statusPushImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkPushAllowed(getApplicationContext()))
                {
                    openAppSettings();
                }
            }
        });
        statusPushLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkPushAllowed(getApplicationContext()))
                {
                    openAppSettings();
                }
            }
        });

        // This call receives both the application context and this activity. Its result only
        // toggles the update spinner.
        if (i_GlobalData.checkingForAppUpdates(getApplicationContext(), this)) {
            statusUpdateProgress.setVisibility(View.VISIBLE);
        } else {
            statusUpdateProgress.setVisibility(View.INVISIBLE);
        }
        // A true result is drawn as up to date with the green icon, and false as an update
        // available with the yellow icon.
        if (i_GlobalData.checkForAppUpdates()) {
            statusUpdateText.setText("Appen er opdateret");
            statusUpdateImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_checkmark_green, null));
        } else {
            statusUpdateText.setText("Din app kan opdateres");
            statusUpdateImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_warning_yellow, null));
        }
        // Uses the time stored with the last update check, unlike the GPS and push rows, which
        // show the current time.
        statusUpdateLast.setText("Sidst tjekket kl. " + Utilities.getTimeStringFromDate(i_GlobalData.checkForAppUpdatesTime));
        // The update row's taps open the store page in every state, including when the app is
        // already up to date.
        statusUpdateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGooglePlayPage();
            }
        });
        statusUpdateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGooglePlayPage();
            }
        });
        statusUpdateLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGooglePlayPage();
            }
        });

        // The battery spinner is always hidden, because this row has no checking state.
        batteryUpdateProgress.setVisibility(View.INVISIBLE);

        // The battery row is only shown and updated while logged in. When logged out, its texts
        // and listeners keep whatever the last logged-in pass set.
        if (i_GlobalData.isLoggedIn()) {
            findViewById(R.id.permissionBatteryContainer).setVisibility(View.VISIBLE);
            // The checks run in a fixed order: unrestricted battery use gives green, then the
            // phone-wide power saver gives yellow, and otherwise the app-level restriction gives
            // yellow.
            if(i_GlobalData.checkBatterySaverOff())
            {
                batteryUpdateText.setText("Batteriforbrug er ubegrænset");
                batteryUpdateImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_checkmark_green, null));
                // The empty listeners replace any that an earlier pass set in a warning state, so
                // once battery use is unrestricted, tapping the row does nothing.
                batteryUpdateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                batteryUpdateImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                batteryUpdateLast.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            else if(i_GlobalData.checkPhoneBatterySaverOn())
            {
                batteryUpdateText.setText("Telefonen er i strømsparetilstand");
                batteryUpdateImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_warning_yellow, null));
                batteryUpdateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the phone's battery saver settings, unless checkAppBatterySaverOff
                        // reports true when tapped.
                        if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkAppBatterySaverOff())
                        {
                            openBatterySettings();
                        }
                    }
                });
                batteryUpdateImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkAppBatterySaverOff())
                        {
                            openBatterySettings();
                        }
                    }
                });
                batteryUpdateLast.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkAppBatterySaverOff())
                        {
                            openBatterySettings();
                        }
                    }
                });
            }
            else
            {
                batteryUpdateText.setText("Sæt batteriforbrug til Ubegrænset");
                batteryUpdateImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.fa_warning_yellow, null));
                batteryUpdateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the per-app battery request, or the app settings when the request
                        // has no handler, unless checkAppBatterySaverOff reports true when tapped.
                        if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkAppBatterySaverOff())
                        {
                            openAppBatterySettings();
                        }
                    }
                });
                batteryUpdateImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkAppBatterySaverOff())
                        {
                            openAppBatterySettings();
                        }
                    }
                });
                batteryUpdateLast.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!((GlobalAppData) StatusIndicatorViewController.this.getApplication()).checkAppBatterySaverOff())
                        {
                            openAppBatterySettings();
                        }
                    }
                });
            }

            // Set only on the logged-in path, after whichever branch above ran.
            batteryUpdateLast.setText("Sidst tjekket kl. " + Utilities.getTodayTime());
        }
        else
        {
            // GONE collapses the whole battery row for a user who is not logged in.
            findViewById(R.id.permissionBatteryContainer).setVisibility(View.GONE);
        }
    }
}
