/*
 * Builds the app settings screen: three switches and two spinners, each set from a stored value
 * and then wired to write changes back. Switch values go to the application object
 * (GlobalAppData), while spinner positions go to the prefs store. All wiring happens in
 * onCreateExtra. Each switch gets its current value before its listener is attached, so setting
 * the initial state does not run the handlers. The theme spinner also applies the chosen night
 * mode as soon as an item is selected.
 */
package com.pritedex.flextour4;

import android.app.UiModeManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;

public class AppSettingsViewController extends baseViewActivity {
    /**
     * Layout resource inflated for this screen. The other overrides mark it as a popup that starts
     * no data download and has nothing to lay out or process.
     */
    protected int getThisContentView() {return R.layout.appsettingslayout;}
    protected boolean isViewActive(String tag) {return false;}
    protected void layoutThisView() {}
    protected boolean isViewPopup() {return true;}
    protected boolean startDataDownload() {return false;}
    protected void processDownloadedData() {}
    /**
     * Runs all screen setup. The close button only finishes the activity, because each setting has
     * already been stored by its own listener when it changed.
     */
    protected void onCreateExtra() {
        ImageButton closeButton = (ImageButton) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSettingsViewController.this.finish();
            }
        });

        GlobalAppData gad = (GlobalAppData) getApplication();

        Boolean keepScreenOnOn = gad.getKeepScreenOn();
        Switch screenOnSwitch = (Switch) findViewById(R.id.appsettingskeepscreenontoggle);
        // A switch missing from the layout is only logged, and setup continues with the next
        // control.
        if (screenOnSwitch != null) {
            screenOnSwitch.setChecked(keepScreenOnOn);
            screenOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GlobalAppData gad = (GlobalAppData) getApplication();
                    gad.setKeepScreenOn(isChecked);

                    // The new value is stored first and then read back, so the window flag follows
                    // what GlobalAppData holds. The flag applies to this activity's window.
                    if (gad.getKeepScreenOn()) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }else{Log.d("ERROR_debug", "keepScreenOnToggle is null");}

        Boolean paymentOn = gad.getPaymentPopupOn();
        Switch paymentOnToggle = (Switch) findViewById(R.id.appsettingsshowpaymentpopupswitch);
        if(paymentOnToggle != null) {
            paymentOnToggle.setChecked(paymentOn);
            paymentOnToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GlobalAppData gad = (GlobalAppData) getApplication();
                    gad.setPaymentPopupOn(isChecked);
                }
            });
        }else{Log.d("ERROR_debug", "paymentOnToggle is null");}

        //The switch state is the inverse of the navigation-start setting
        Boolean navStartOn = !gad.getNavigationStart();
        Switch navToggle = (Switch) findViewById(R.id.appsettingsalwaysstartnavswitch);
        if(navToggle != null) {
            navToggle.setChecked(navStartOn);
            // Checked means navigation start is off: checking stores setNavigationStart(false),
            // and unchecking stores true.
            navToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GlobalAppData gad = (GlobalAppData) getApplication();
                    gad.setNavigationStart(!isChecked);
                }
            });
        }else{Log.d("ERROR_debug", "navigationToggle is null");}

        Spinner navoptionsspinner = (Spinner) findViewById(R.id.appsettingsnavigationspinner);
        Spinner themeoptionsspinner = (Spinner) findViewById(R.id.appsettingsthemespinner);
        // Both spinners list their string array in resource order, so a stored position is an
        // index into that array.
        ArrayAdapter<CharSequence> navOptions = ArrayAdapter.createFromResource(this, R.array.navoptions, R.layout.drawablespinnertext);
        ArrayAdapter<CharSequence> themeOptions = ArrayAdapter.createFromResource(this, R.array.themeoptions, R.layout.drawablespinnertext);
        navOptions.setDropDownViewResource(R.layout.drawablespinnerdropdown);
        themeOptions.setDropDownViewResource(R.layout.drawablespinnerdropdown);
        navoptionsspinner.setAdapter(navOptions);
        themeoptionsspinner.setAdapter(themeOptions);

        // A missing key defaults to position 0, the first entry in each list.
        int default_nav = prefs.getInt("DefaultNavigationApp", 0);
        int default_theme = prefs.getInt("ThemeSelectionApp", 0);
        navoptionsspinner.setSelection(default_nav);
        themeoptionsspinner.setSelection(default_theme);

        navoptionsspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // commit writes the preference synchronously before returning.
                prefs.edit().putInt("DefaultNavigationApp", position).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        themeoptionsspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prefs.edit().putInt("ThemeSelectionApp", position).commit();

                // From Android 12 (API 31) the mode is set through the system UiModeManager. Older
                // versions fall back to AppCompat's process-wide default night mode.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S){
                    UiModeManager uiModeManager = (UiModeManager) getApplicationContext().getSystemService(Context.UI_MODE_SERVICE);

                    // Position 0 follows the system setting, 1 forces light and 2 forces dark. Any
                    // other position is saved but leaves the mode unchanged.
                    if (position == 0) {
                        uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_AUTO);
                    } else if (position == 1) {
                        uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_NO);
                    } else if (position == 2) {
                        uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_YES);
                    }
                }else {
                    if (position == 0) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    } else if (position == 1) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    } else if (position == 2) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

}
