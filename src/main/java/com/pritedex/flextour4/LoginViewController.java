/*
 * Runs the driver login screen. Setup marks the session logged out, clears logs once per day,
 * restores remembered credentials, wires the password-visibility toggle and registers a
 * notification channel. It also builds one transition scene per operator key, plus a no-selection
 * scene, all inside the same container. Tapping an operator logo stores the company key in the
 * shared GlobalAppData and swaps the scene. The login button then requires a passing status and a
 * chosen company before attemptDriverLogin posts a FlexLogin XML request, whose parsed reply
 * processDownloadedData turns into a settings screen (request 12), then loginCompleted and the
 * tour overview (request 99). onActivityResult rolls the screen back when a later screen returns a
 * logout code.
 */
package com.pritedex.flextour4;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.transition.Scene;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Login activity on top of baseViewActivity; it also listens for spinner selections, which map an
 * index to a system key.
 */
public class LoginViewController extends baseViewActivity implements AdapterView.OnItemSelectedListener  {

    private static final String[] systems = {"Trafikselskab", "Fynbus", "Movia", "Midttrafik", "NT", "Sydtrafik" };
    /**
     * Parallel to systems: spinner index i selects systemsKeys[i], so index 0 yields the empty
     * key, which this class treats as no operator chosen.
     */
    private static final String[] systemsKeys = {"", "Fynbus", "Movia", "MT", "NT", "Sydtrafik" };

    private ViewGroup systemSelectorContainer;
    private EditText agreementField, userNameField, passwordField;
    private CheckBox rememberMeField;
    private ImageButton showPasswordButton;
    private Button loginButton;
    private LinearLayout passwordContainer,systemSelector;
    private TextView loginBody;
    private Scene sceneNone, sceneMovia, sceneNT, sceneMT, sceneFynbus, sceneSydtrafik;
    private Transition systemSelectorTransition;
    private Boolean loginApproved = false;
    private Boolean showPasswordStatus = false;
    /**
     * Zero means the password field's original input type has not been captured yet; the toggle
     * fills it on first use.
     */
    private int showPasswordType = 0;
    /**
     * Overwritten with the stored company in attemptDriverLogin, so the spinner value only lasts
     * until the next login attempt.
     */
    private String systemString = "";
    private String phoneString = "";

    /**
     * Builds the screen. The scenes must exist before setupCurrentCompanySelection enters one, and
     * loginBody must already be found because that method changes its visibility.
     */
    @Override
    protected void onCreateExtra() {

        GlobalAppData gData = ((GlobalAppData) this.getApplication());
        // Any time this screen is built, the shared session state goes back to logged out,
        // whatever it was before.
        gData.setUserLoggedOut();


        // The stored date defaults to "DEF", which never equals a real date, so the first run
        // always clears. Later runs clear only when the raw date string changes; the new date is
        // saved first, so a failing clear is not retried the same day.
        if(!Utilities.getRawTodayDate().equalsIgnoreCase(prefs.getString("lastLogClearDate","DEF"))){
            prefs.edit().putString("lastLogClearDate",Utilities.getRawTodayDate()).apply();
            Utilities.clearLogs(getApplicationContext());
        }

        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalAppData gData = ((GlobalAppData) getApplication());
                // isStatusOk comes from the base class. Both gates must pass: the status checks
                // first, then a non-empty company key, since an empty key is how the logo handlers
                // record no selection.
                if(isStatusOk){
                    if(gData.getCompany().equalsIgnoreCase("")){
                        showAlertView("Vælg et trafikselskab","Du skal vælge et trafikselskab ved at trykke på et af logoerne øverst i visningen");
                    } else {
                        attemptDriverLogin();
                    }
                } else {
                    showAlertView("Log ind ikke muligt","Du kan først logge ind når alle forudsætninger er opfyldt. Åben status indikatoren ved at trykke på den røde prik i toppen af billedet, for at se hvilke forudsætninger der ikke er opfyldt.");
                }
            }
        });

        agreementField = findViewById(R.id.agreement);
        userNameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        rememberMeField = findViewById(R.id.rememberMeCheckbox);
        loginBody = findViewById(R.id.loginBody);

        // The checkbox always mirrors the saved flag, but the three text fields are filled only
        // when it is set; otherwise they keep their layout defaults.
        rememberMeField.setChecked(gData.getRememberMe());
        if (gData.getRememberMe()) {
            agreementField.setText(gData.getAgreement());
            userNameField.setText(gData.getUsername());
            passwordField.setText(gData.getPassword());
        }

        showPasswordButton = findViewById(R.id.showPasswordButton);
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field's own input type is captured lazily on the first tap, so hiding the
                // password restores exactly that type instead of a hard-coded one.
                if(showPasswordType == 0)
                    showPasswordType = passwordField.getInputType(); // Setup input type for first time
                // Each tap flips the state: odd taps show the text with the visible-password
                // variation and the open-eye icon, even taps restore the saved type and the
                // slashed-eye icon.
                showPasswordStatus = !showPasswordStatus;
                if(showPasswordStatus) {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ((ImageButton)view).setImageDrawable(getResources().getDrawable(R.drawable.fa_eye,null));
                } else {
                    passwordField.setInputType(showPasswordType);
                    ((ImageButton)view).setImageDrawable(getResources().getDrawable(R.drawable.fa_eye_slash,null));
                }
            }
        });

        systemSelectorContainer = findViewById(R.id.systemSelectorContainer);
        // One inflated transition is shared by every goToCompany method, so all scene switches
        // animate the same way.
        systemSelectorTransition = TransitionInflater.from(this) .inflateTransition(R.transition.system_selector_transition);

        // Every scene inflates its layout into systemSelectorContainer, so entering one replaces
        // the views of the previous one, including the logo ImageViews that
        // setSystemClickListeners looks up.
        sceneNone = Scene.getSceneForLayout(systemSelectorContainer, R.layout.companylayout_noselection, this);
        sceneMovia = Scene.getSceneForLayout(systemSelectorContainer, R.layout.companyselector_movia, this);
        sceneNT = Scene.getSceneForLayout(systemSelectorContainer, R.layout.companyselector_nt, this);
        sceneMT = Scene.getSceneForLayout(systemSelectorContainer, R.layout.companyselector_mt, this);
        sceneSydtrafik = Scene.getSceneForLayout(systemSelectorContainer, R.layout.companyselector_sydtrafik, this);
        sceneFynbus = Scene.getSceneForLayout(systemSelectorContainer, R.layout.companyselector_fynbus, this);

        // Shows the scene for the company already stored, without animation, before the user
        // touches anything.
        setupCurrentCompanySelection();


        final RelativeLayout layout = findViewById(R.id.mainlayout);
        // View positions are only valid after the first layout pass, so the scroll offset is
        // computed in a layout listener that removes itself after one call.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                LinearLayout prefixPicker = findViewById(R.id.prefixContainer);
                Button loginButton = findViewById(R.id.loginButton);
                ConfigurableScrollView loginScrollView = findViewById(R.id.loginScrollView);

                // Left and right edges come from the login button, the top from the prefix
                // container and the bottom from the login button's top. For example, a prefix top
                // of 400 and a button top of 900 give a band 500 pixels tall.
                Rect positionData = new Rect(loginButton.getLeft(),prefixPicker.getTop(),loginButton.getRight(),loginButton.getTop());
                loginScrollView.setScrollOffset(2, positionData);

                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 (O); older devices skip this block and no
        // channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "FT4app_channelMain";
            CharSequence name = "Main channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.enableVibration(true);
            // The sound URI is built from the package name and the numeric id of the raw resource,
            // a form the platform resolves to that bundled file.
            Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/raw/" + R.raw.swhistle);
            if(soundUri != null){
                // Alarm usage lets the channel sound play under the audio rules for alarms rather
                // than those for ordinary notifications.
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                mChannel.setSound(soundUri,audioAttributes);
                Log.d("APP_debug","Set up sound - soundUri");
            } else {
                Log.d("ERROR_debug","Error in setting up sound - soundUri == NULL");
            }

            // This runs on every creation with the same id. The platform accepts re-creation but
            // keeps the sound and vibration settings from the first time the channel was made.
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Matches the stored key case-insensitively against the five known keys. Any match hides
     * loginBody and enters that operator's scene; an empty or unknown key shows loginBody and the
     * none scene. enter() switches instantly, unlike the animated goToCompany methods.
     */
    private void setupCurrentCompanySelection(){
        GlobalAppData gData = ((GlobalAppData) this.getApplication());
        if (gData.getCompany().equalsIgnoreCase("movia")) {
            loginBody.setVisibility(View.INVISIBLE);
            sceneMovia.enter();
        } else if (gData.getCompany().equalsIgnoreCase("nt")) {
            loginBody.setVisibility(View.INVISIBLE);
            sceneNT.enter();
        } else if (gData.getCompany().equalsIgnoreCase("mt")) {
            loginBody.setVisibility(View.INVISIBLE);
            sceneMT.enter();
        } else if (gData.getCompany().equalsIgnoreCase("fynbus")) {
            loginBody.setVisibility(View.INVISIBLE);
            sceneFynbus.enter();
        } else if (gData.getCompany().equalsIgnoreCase("sydtrafik")) {
            loginBody.setVisibility(View.INVISIBLE);
            sceneSydtrafik.enter();
        }else {
            loginBody.setVisibility(View.VISIBLE);
            sceneNone.enter();
        }
    }

    /**
     * Each goToCompany method animates from whatever scene is current to its target with the
     * shared transition; none of them changes the stored company, which the click handlers do
     * first.
     */
    public void goToCompanyNone() {
        TransitionManager.go(sceneNone, systemSelectorTransition);
    }
    public void goToCompanyMovia() {
        TransitionManager.go(sceneMovia, systemSelectorTransition);
    }
    public void goToCompanyNT() {
        TransitionManager.go(sceneNT, systemSelectorTransition);
    }
    public void goToCompanyMT() {
        TransitionManager.go(sceneMT, systemSelectorTransition);
    }
    public void goToCompanyFynbus() {
        TransitionManager.go(sceneFynbus, systemSelectorTransition);
    }
    public void goToCompanySydtrafik() {
        TransitionManager.go(sceneSydtrafik, systemSelectorTransition);
    }
    /**
     * Entering a scene replaces the logo views, so listeners are attached again after every
     * switch. Each lookup may return null because a scene need not contain every logo. A logo
     * matching the stored company gets a handler that clears the selection; any other logo gets
     * one that selects it.
     */
    public void setSystemClickListeners(){

        GlobalAppData gData = ((GlobalAppData) this.getApplication());

        ImageView ft4logo = findViewById(R.id.ft4logo);
        if(ft4logo != null){
            ft4logo.setEnabled(true);
            ft4logo.setClickable(true);
            ft4logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalAppData gData = ((GlobalAppData) getApplication());
                    Log.d("APP_debug","Pressed logo -> none");
                    // An empty key is the no-selection state that the login button refuses and
                    // setupCurrentCompanySelection maps to the none scene.
                    gData.setCompany("");
                    goToCompanyNone();
                    // The handler re-binds listeners for the views of the new scene; without this
                    // the new logos would keep their layout defaults and could not toggle back.
                    setSystemClickListeners();
                }
            });
        }
        ImageView moviaLogo = findViewById(R.id.movia);
        if(moviaLogo != null) {
            moviaLogo.setEnabled(true);
            moviaLogo.setClickable(true);
            if (gData.getCompany().equalsIgnoreCase("movia")) {
                moviaLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalAppData gData = ((GlobalAppData) getApplication());
                        Log.d("APP_debug","Pressed movia -> none");
                        gData.setCompany("");
                        goToCompanyNone();
                        setSystemClickListeners();
                    }
                });
            } else {
                moviaLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalAppData gData = ((GlobalAppData) getApplication());
                        Log.d("APP_debug","Pressed movia -> movia");
                        // The capitalised key stored here is later sent as the System element of
                        // the login request and compared case-insensitively everywhere else.
                        gData.setCompany("Movia");
                        goToCompanyMovia();
                        setSystemClickListeners();
                    }
                });
            }
        }
        ImageView ntLogo = findViewById(R.id.nt);
        if(ntLogo != null) {
            ntLogo.setEnabled(true);
            ntLogo.setClickable(true);
            if (gData.getCompany().equalsIgnoreCase("nt")) {
                ntLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalAppData gData = ((GlobalAppData) getApplication());
                        Log.d("APP_debug","Pressed nt -> none");
                        gData.setCompany("");
                        goToCompanyNone();
                        setSystemClickListeners();
                    }
                });
            } else {
                ntLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalAppData gData = ((GlobalAppData) getApplication());
                        Log.d("APP_debug","Pressed nt -> nt");
                        gData.setCompany("NT");
                        goToCompanyNT();
                        setSystemClickListeners();
                    }
                });
            }
        }

        ImageView mtLogo = findViewById(R.id.mt);
        if(mtLogo != null) {
            mtLogo.setEnabled(true);
            mtLogo.setClickable(true);
            if (gData.getCompany().equalsIgnoreCase("mt")) {
                mtLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalAppData gData = ((GlobalAppData) getApplication());
                        Log.d("APP_debug","Pressed mt -> none");
                        gData.setCompany("");
                        goToCompanyNone();
                        setSystemClickListeners();
                    }
                });
            } else {
                mtLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalAppData gData = ((GlobalAppData) getApplication());
                        Log.d("APP_debug","Pressed mt -> mt");
                        gData.setCompany("MT");
                        goToCompanyMT();
                        setSystemClickListeners();
                    }
                });
            }
        }

        ImageView fynbusLogo = findViewById(R.id.fynbus);
        if(fynbusLogo != null) {
            fynbusLogo.setEnabled(true);
            fynbusLogo.setClickable(true);
            if (gData.getCompany().equalsIgnoreCase("fynbus")) {
                fynbusLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalAppData gData = ((GlobalAppData) getApplication());
                        Log.d("APP_debug","Pressed fynbus -> none");
                        gData.setCompany("");
                        goToCompanyNone();
                        setSystemClickListeners();
                    }
                });
            } else {
                fynbusLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalAppData gData = ((GlobalAppData) getApplication());
                        Log.d("APP_debug","Pressed fynbus -> fynbus");
                        gData.setCompany("Fynbus");
                        goToCompanyFynbus();
                        setSystemClickListeners();
                    }
                });
            }
        }

        ImageView sydtrafikLogo = findViewById(R.id.sydtrafik);
        if(sydtrafikLogo != null) {
            sydtrafikLogo.setEnabled(true);
            sydtrafikLogo.setClickable(true);
            if (gData.getCompany().equalsIgnoreCase("sydtrafik")) {
                sydtrafikLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalAppData gData = ((GlobalAppData) getApplication());
                        Log.d("APP_debug","Pressed sydtrafik -> none");
                        gData.setCompany("");
                        goToCompanyNone();
                        setSystemClickListeners();
                    }
                });
            } else {
                sydtrafikLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalAppData gData = ((GlobalAppData) getApplication());
                        Log.d("APP_debug","Pressed sydtrafik -> sydtrafik");
                        gData.setCompany("Sydtrafik");
                        goToCompanySydtrafik();
                        setSystemClickListeners();
                    }
                });
            }
        }
    }

    @Override
    public int getMenuResource() {
        return R.menu.logintoolbarmenu;
    }

    @Override
    protected int getThisContentView() {
        return R.layout.loginlayout;
    }

    /**
     * Handles the parsed login reply. Any exception, such as a cast of unexpected parser output or
     * a missing vehicle list, is caught and shown as the same login error alert as a failed reply.
     */
    @Override
    protected void processDownloadedData() {
        boolean isok = false;
        GlobalAppData gData = ((GlobalAppData) this.getApplication());
        Map<String,Object> data = xmlParser.getXMLObject();


        try {
            if (isok == false && data != null) {
                if(data.containsKey("FlexLoginResponse")){
                    HashMap<String,Object> mainData = (HashMap<String,Object>) data.get("FlexLoginResponse");
                    // Only a ResponseTxt1 equal to "ok" in any case counts as success. The vehicle
                    // and button lists are copied into gData even when the reply is not ok.
                    if(mainData.containsKey("ResponseTxt1") && ((String)mainData.get("ResponseTxt1")).equalsIgnoreCase("ok")){
                        isok = true;
                    }
                    gData.vehicleList = (ArrayList<String>)mainData.get("Vehicles");
                    gData.buttonsList = (ArrayList<String>)mainData.get("Buttons");
                }
            }

            if(isok) {
                if(gData.vehicleList.size() > 0){
                    // "_?" marks a vehicle that was never chosen, so the first listed vehicle is
                    // taken. Otherwise a remembered vehicle is kept only if the list contains it:
                    // with list [12, 15], "15" stays, "20" becomes "12", and an empty value stays
                    // empty.
                    if(gData.getVehicle().equalsIgnoreCase("_?")){
                        gData.setVehicle(gData.vehicleList.get(0));
                    } else {
                        Boolean found = false;
                        String preVehicle = gData.getVehicle();
                        for(int i=0;i<gData.vehicleList.size();i++){
                            if(gData.vehicleList.get(i).equalsIgnoreCase(preVehicle))
                                found = true;
                        }
                        if(!found && !preVehicle.equalsIgnoreCase("")){
                            gData.setVehicle(gData.vehicleList.get(0));
                        }
                    }
                }
                // Login continues through the settings screen with its close button hidden;
                // loginCompleted sets the flag back to false before the tour overview opens.
                gData.hideSettingsCloseButton = true;
                Intent controller = new Intent(this, SettingsViewController.class);
                Utilities.printToEventLogWithMessage(getApplicationContext(),"Attempting to open TourOverviewViewController history as current");
                // Request code 12 is matched in onActivityResult, where a result of 1 from this
                // screen calls loginCompleted.
                startActivityForResult(controller, 12);
            } else {
                showAlertView("Fejl i log ind",
                        "Der skete en fejl under log ind. Prøv igen senere");
            }
        }catch (Exception e){
            Utilities.printToErrorLogWithMessage(this.getApplicationContext(),"Error in handling login response.");
            showAlertView("Fejl i log ind",
                    "Der skete en fejl under log ind. Prøv igen senere");
        }

    }

    /**
     * Finishes a login once settings returned 1: marks the session logged in, starts the location
     * service and opens the tour overview.
     */
    private void loginCompleted(){
        GlobalAppData gData = ((GlobalAppData) this.getApplication());

        try {
            // A failure while clearing logs is swallowed so it can never stop the login from
            // completing.
            Utilities.clearLogs(this.getApplicationContext());
        } catch(Exception e) {}
        gData.setUserLoggedIn();
        // commit writes synchronously, unlike the apply used for the log date, so the flag is
        // stored before this method goes on.
        prefs.edit().putBoolean("loginCompleted",true).commit();


        // Here we start the periodic service after succesful login
        Log.d("Login_debug","Login completed successfully with prefix="+gData.getPrefix()+";vehicle="+gData.getVehicle());

        // The intent is kept in gData so other screens can reach the same service. startService
        // keeps it running independently of the binding, and bindService attaches the base class's
        // serviceConnection, which onActivityResult unbinds on logout.
        gData.periodicService = new Intent(getApplication(),LocationService.class);
        gData.periodicServiceSet = true;
        getApplication().startService(gData.periodicService);
        getApplication().bindService(gData.periodicService, serviceConnection, Context.BIND_AUTO_CREATE);
        gData.periodicServiceRunning = true;

        gData.hideSettingsCloseButton = false;
        Intent controller = new Intent(this, TourOverviewViewController.class);
        Utilities.printToEventLogWithMessage(getApplicationContext(),"Attempting to open TourOverviewViewController");
        controller.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // Request code 99: a result of 1 from the tour overview is read as a user logout in
        // onActivityResult.
        startActivityForResult(controller, 99);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Boolean handlingCode = false;

        // Three logout cases reset the screen: request 99 returning 1, or result 2 or 3 from any
        // request. Rebuilding the scene and listeners shows the stored company again.
        if ((requestCode == 99 && resultCode == 1) || resultCode == 2 || resultCode == 3) {
            setupCurrentCompanySelection();
            layoutThisView();

            try {
                // unbindService throws when the connection is not bound, for example when the
                // logout did not follow a completed login; the exception is only logged.
                getApplication().unbindService(serviceConnection);
            } catch (Exception e) {
                Log.d("Debug", "No service to unbind");
            }
            if(resultCode == 1)
                showAlertView("Du er logget ud","Du er logget ud af systemet og logging af din position er stoppet.");
            else if(resultCode == 3)
                showAlertView("Du blev logget ud","Du blev logget af systemet fordi appen mangler en eller flere tilladelser. Løs problemerne vist i statusindikatoren (øverst i visningen) før du forsøger login igen.");
            else
                showAlertView("Du blev logget ud","Du blev logget af systemet automatisk. Log ind igen for at fortsætte med at bruge systemet.");

            handlingCode = true;
        }

        // handlingCode makes the branches exclusive, so a logout result is never also treated as
        // the settings result, and anything left over goes to the base class.
        if(!handlingCode) {
            if (requestCode == 12 && resultCode == 1) {
                loginCompleted();
                handlingCode = true;
            }
        }

        if(!handlingCode) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean startDataDownload() {
        return false;
    }

    @Override
    protected void layoutThisView() {
        setSystemClickListeners();
    }

    // Escapes characters that would otherwise break the request XML
    private static String escapeXml(String value){
        // The ampersand must be replaced first. With "a<b" this yields "a&lt;b"; replacing it last
        // would turn the entity into "a&amp;lt;b".
        return value.replace("&","&amp;")
                .replace("<","&lt;")
                .replace(">","&gt;")
                .replace("\"","&quot;")
                .replace("'","&apos;");
    }

    /**
     * Builds and sends the login request from the form and the stored company. The reply arrives
     * in processDownloadedData.
     */
    protected void attemptDriverLogin(){
        GlobalAppData gData = ((GlobalAppData) this.getApplication());

        // Spaces are removed anywhere in the agreement, so "12 34" becomes "1234" both in the
        // request and in what is stored.
        String agreement = agreementField.getText().toString().replace(" ","");
        String companySelected = gData.getCompany();

        // Set the prefix from the agreement and the selected company
        if(agreement.equalsIgnoreCase("udv")){
            gData.setPrefix("UDV");
            gData.requestEndpointSelector = 1;
        }
        else if(companySelected.equalsIgnoreCase("movia")){
            gData.setPrefix("MOV");
            gData.requestEndpointSelector = 2;
        }
        else{
            gData.setPrefix("DNT");
            gData.requestEndpointSelector = 2;
        }

        // The stored token gets an "A" prefix; with no stored token the value is just "A".
        String vehToken = "A"+prefs.getString("Token","");
        // The login user joins the cleaned agreement and the typed username with a dot, e.g.
        // "1234" and "drv7" give "1234.drv7".
        String user = agreement + "." + userNameField.getText().toString();
        String password = passwordField.getText().toString();

        // The form values are saved to gData before the request is sent, so they are kept whatever
        // the reply.
        gData.setAgreement(agreement);
        gData.setUsername(userNameField.getText().toString());
        gData.setPassword(password);
        gData.setRemeberMe(rememberMeField.isChecked());

        systemString = gData.getCompany();

        String requestXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        requestXML += "<!-- Metode: POST /flex/login/ -->";
        requestXML += "<!-- Port: 443 -->";
        // debugParams and debugParamsLocation come from the base class and travel inside an XML
        // comment in the request.
        requestXML += "<!-- "+debugParams+";"+debugParamsLocation+"-->";
        requestXML += "<FlexLogin>";
        requestXML += "<RecordType>FlexLogin</RecordType>";
        requestXML += "<WebPrefix>"+gData.getPrefix()+"</WebPrefix>";
        requestXML += "<System>"+systemString+"</System>";
        // User and LoginCode carry typed text, so they pass through escapeXml before being placed
        // between tags.
        requestXML += "<User>"+escapeXml(user)+"</User>";
        requestXML += "<Vehicle></Vehicle>";
        requestXML += "<LoginType>LOGIN</LoginType>";
        requestXML += "<LoginCode>"+escapeXml(password)+"</LoginCode>";
        requestXML += "<VehToken>"+vehToken+"</VehToken>";
        requestXML += "<OperateSys>0</OperateSys>";
        requestXML += "</FlexLogin>";

        String pushLink;
        // Selector 2 picks the production link and selector 1 the test link; both get the same
        // /flex/login/ path appended.
        if(gData.requestEndpointSelector > 1){
            Log.d("APP_debug","Using prod");
            pushLink = gData.customerSettings.flex_prod_dataAPIlink+"/flex/login/";
            Log.d("APP_debug",pushLink);
        } else {
            Log.d("APP_debug","Using dev");
            pushLink = gData.customerSettings.test_dataAPIlink+"/flex/login/";
            Log.d("APP_debug",pushLink);
        }
        // These two names match the keys processDownloadedData later casts to ArrayList from the
        // parsed reply.
        ArrayList<String> rootIdentifiers = new ArrayList<>();
        rootIdentifiers.add("Vehicles");
        rootIdentifiers.add("Buttons");
        startXMLDataDownloadFromLink(pushLink,requestXML,true,rootIdentifiers);
        Utilities.printToInfoLogWithMessage(getApplicationContext(),"Attempting FlexLogin");
    }

    //////////////////////////////////////////////////////////////////
    // Spinner methods
    //////////////////////////////////////////////////////////////////

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The spinner index selects the key from systemsKeys, so index 0 gives the empty key; the
        // listeners are then rebound.
        systemString = systemsKeys[i];
        layoutThisView();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // With nothing selected the key falls back to empty, the same as spinner index 0.
        systemString = "";
        layoutThisView();
    }

    /**
     * These overrides give the base class fixed answers for this screen: no view name matches, no
     * back arrow, and no logout handler.
     */
    @Override
    protected boolean isViewActive(String viewName){ return false;}
    @Override
    protected boolean hideBackArrow() { return true; }
    @Override
    protected Boolean useLogoutHandler() { return false; }
}
