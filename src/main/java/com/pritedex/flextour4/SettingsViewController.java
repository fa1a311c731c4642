/*
 * Lets the user pick a vehicle from the app's vehicle list, or pick the extra "no vehicle" row,
 * and saves that choice. Picking no vehicle clears it locally and closes. Otherwise the choice is
 * sent with a FlexLogin post. When the close button is visible, a FlexVehLogout post for the
 * stored vehicle is sent first and its response triggers the login. dataDownloadIndex records
 * which post is pending, so processDownloadedData can chain the logout into the login. The vehicle
 * is stored, and result 1 set, only after the login response says Ok.
 */
package com.pritedex.flextour4;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingsViewController extends baseViewActivity {

    /**
     * 0 means no post is pending, 1 means a logout is pending and 2 means a login is pending. It
     * returns to 0 on every response and on every parser failure.
     */
    private int dataDownloadIndex = 0;
    /**
     * Holds the selection in progress and starts as the stored vehicle; an empty value means no
     * vehicle. It reaches app data only through noVehicleChosen or after the server confirms.
     */
    private String chosenVehicle = "";
    /**
     * Guards layoutThisView so it builds the rows only once; later rebuilds come from
     * tappedVehicle.
     */
    private boolean hasRequestedDataOnce = false;
    private LinearLayout vehicleContainer;

    @Override
    protected boolean startDataDownload() {
        return false;
    }

    protected boolean isViewPopup() {return true;}
    protected boolean isViewActive(String viewName) {
        return false;
    }

    @Override protected void onCreateExtra() {

        GlobalAppData appData = (GlobalAppData) getApplication();
        dataDownloadIndex = 0;
        chosenVehicle = appData.getVehicle();
        ImageButton closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            finish();
        }});

        // The same flag also decides whether saving skips the logout step and whether a single
        // vehicle is saved automatically.
        if (appData.hideSettingsCloseButton) {closeButton.setVisibility(View.GONE);}

        vehicleContainer = findViewById(R.id.editContainer);
        TextView headerText = findViewById(R.id.settingsHeader);
        headerText.setText(appData.getUsername());

        TextView bodyText = findViewById(R.id.settingsBody);
        bodyText.setText("Vælg vogn");

        Button acceptButton = findViewById(R.id.submitSettingsButton);
        acceptButton.setText("Gem valg");
        acceptButton.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            saveVehicle();
        }});
    }

    @Override protected Boolean useLogoutHandler() {
        return false;
    }

    @Override protected int getThisContentView() {return R.layout.settingslayout;}

    @Override protected void onParserFailure() {
        super.onParserFailure();
        // Both send methods only post when the index is 0, so this reset lets the user try saving
        // again after a failed response.
        dataDownloadIndex = 0;
    }

    protected void processDownloadedData() {

        // Index 1 means the logout finished. The index is set back to 0 first because
        // sendRequestToSetVehicle only posts when it is 0.
        if (dataDownloadIndex == 1) { //Logout request
            dataDownloadIndex = 0;
            sendRequestToSetVehicle();
        }
        else { //Login request
            dataDownloadIndex = 0;
            // Any other index is treated as the login reply. Only a FlexLoginResponse map whose
            // ResponseTxt1 equals "Ok", ignoring case, counts as success; every other shape falls
            // through to the alert below.
            Map<String, Object> dataReceived = xmlParser.getXMLObject();
            if (dataReceived != null && dataReceived.containsKey("FlexLoginResponse")) {
                HashMap loginResponse = (HashMap)dataReceived.get("FlexLoginResponse");
                if (loginResponse.containsKey("ResponseTxt1")) {
                    if (((String)loginResponse.get("ResponseTxt1")).equalsIgnoreCase("Ok")) {
                        GlobalAppData appData = (GlobalAppData) getApplication();
                        appData.setVehicle(chosenVehicle);
                        // Result code 1 tells the caller that the stored vehicle changed.
                        setResult(1);
                        finish();
                        return;
                    }
                }
            }

            showAlertView("Fejl i ændring", "Den valgte vogn blev ikke gemt korrekt. Prøv venligst igen.");
        }
    }

    protected void layoutThisView() {
        if (!hasRequestedDataOnce) {
            hasRequestedDataOnce = true;
            setupVehicles();
        }
    }

    /**
     * Clears the vehicle locally without contacting the server, then closes with result 1 like a
     * successful save.
     */
    private void noVehicleChosen() {
        GlobalAppData appData = (GlobalAppData) getApplication();
        appData.setVehicle("");
        setResult(1);
        finish();
    }

    private void setupVehicles() {

        // The container is emptied first so that each rebuild after a tap does not append
        // duplicate rows.
        vehicleContainer.removeAllViews();
        final GlobalAppData appData = (GlobalAppData) getApplication();
        LayoutInflater inflater;
        inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < appData.vehicleList.size(); i++) {
            final String thisVehicle = appData.vehicleList.get(i);
            LinearLayout vehicleRow = (LinearLayout) inflater.inflate(R.layout.linearoneimageonelabelrow, null);
            TextView rowText = vehicleRow.findViewById(R.id.rowText);
            rowText.setText(thisVehicle);
            // The tag holds the row's position in vehicleList, which the click handler reads back
            // to look up the vehicle.
            vehicleRow.setTag(i);
            vehicleRow.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    int tappedIndex = (Integer) v.getTag();
                    tappedVehicle(tappedIndex);
                }
            });

            // The row matching chosenVehicle, ignoring case, gets a 4-pixel highlight stroke;
            // every other row has its background cleared.
            if (thisVehicle.equalsIgnoreCase(chosenVehicle)) {
                GradientDrawable gd = new GradientDrawable();
                gd.setStroke(4, getColor(R.color.highlightColor));
                vehicleRow.setBackground(gd);
            }
            else {
                vehicleRow.setBackground(null);
            }

            vehicleContainer.addView(vehicleRow);
        }

        //Handle no vehicle row
        LinearLayout vehicleRow = (LinearLayout) inflater.inflate(R.layout.linearoneimageonelabelrow, null);
        TextView rowText = vehicleRow.findViewById(R.id.rowText);
        rowText.setText("Ingen vogn");

        vehicleRow.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // -1 is the marker tappedVehicle reads as "no vehicle".
                tappedVehicle(-1);
             }
        });

        if (chosenVehicle.equalsIgnoreCase("")) {
            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(4, getColor(R.color.highlightColor));
            vehicleRow.setBackground(gd);
        }
        else {
            vehicleRow.setBackground(null);
        }

        vehicleContainer.addView(vehicleRow);
        // With exactly one vehicle and the close button hidden, that vehicle is chosen and saved
        // immediately. For example, a list holding only "V1" sends a FlexLogin for "V1" as soon as
        // the list is first laid out.
        if (appData.vehicleList.size() == 1 && appData.hideSettingsCloseButton) {
            chosenVehicle = appData.vehicleList.get(0);
            saveVehicle();
        }
    }

    private void tappedVehicle(int tappedIndex) {
        Log.d("APP_debug", "Tapped vehicle " + tappedIndex + ". Should be updated and view refreshed");
        GlobalAppData appData = (GlobalAppData) getApplication();

        // The list is rebuilt after every tap so the highlight moves to the new choice; nothing is
        // saved until the save button is tapped.
        if (tappedIndex == -1) { chosenVehicle = "";}
        else { chosenVehicle = appData.vehicleList.get(tappedIndex); }

        setupVehicles();
    }

    private void saveVehicle() {

        GlobalAppData appData = (GlobalAppData) getApplication();

        if (chosenVehicle.equalsIgnoreCase("")) {
            noVehicleChosen();
            return;
        }

        // Hidden close button: log in with the chosen vehicle directly. Visible close button: log
        // out the stored vehicle first, and processDownloadedData then triggers the login.
        if (appData.hideSettingsCloseButton) {
            sendRequestToSetVehicle();
        }
        else {
            sendRequestToLogOut();
        }
    }

    private void sendRequestToSetVehicle() {

        GlobalAppData appData = (GlobalAppData) getApplication();

        // Posts only when the index is 0. If a post is still pending, the else branch just resets
        // the index to 0 instead of posting.
        if (dataDownloadIndex == 0) {
            dataDownloadIndex = 2;
            String vehToken = prefs.getString("Token", "");
            // The stored token is sent with an "A" prefix.
            vehToken = "A" + vehToken;

            String agreement = appData.getAgreement();
            String userCode = appData.getUsername();
            // Same user format as elsewhere, agreement then dot then username; for example, "12"
            // and "ab" give "12.ab".
            String user = agreement + "." + userCode;

            String passWord = appData.getPassword();
            String systemID = appData.getCompany();

            String fullXMLbody = "<?xml version=\"1.0\"?><!-- Metode: POST /flex/login/  ;Port: 443  ;Debug: " + debugParams + " -->";
            fullXMLbody += "<FlexLogin>";
            fullXMLbody += "    <RecordType>FlexLogin</RecordType>";
            fullXMLbody += "    <WebPrefix>" + appData.getPrefix() + "</WebPrefix>";
            fullXMLbody += "    <System>" + systemID + "</System>";
            fullXMLbody += "    <User>" + user + "</User>";
            fullXMLbody += "    <Vehicle>" + chosenVehicle + "</Vehicle>";
            fullXMLbody += "<LoginType>VEH</LoginType>";
            fullXMLbody += "    <LoginCode>" + passWord + "</LoginCode>";
            fullXMLbody += "    <VehToken>" + vehToken + "</VehToken>";
            fullXMLbody += "    <OperateSys>0</OperateSys>";
            fullXMLbody += "</FlexLogin>";

            String POSTURL;

            // A selector above 1 posts to the production link; 0 or 1 posts to the test link.
            if (appData.requestEndpointSelector > 1) { POSTURL = appData.customerSettings.flex_prod_dataAPIlink + "/flex/login/"; }
            else { POSTURL = appData.customerSettings.test_dataAPIlink + "/flex/login/"; }

            ArrayList<String> keywords = new ArrayList<>();
            keywords.add("Vehicles");
            keywords.add("Buttons");
            startXMLDataDownloadFromLink(POSTURL, fullXMLbody, true, keywords);
            Utilities.printToEventLogWithMessage(getApplicationContext(), "Sent vehicle selection request through FlexLogin");

        }
        else {dataDownloadIndex = 0;}
    }

    private void sendRequestToLogOut() {

        if (dataDownloadIndex == 0) {
            // Index 1 makes processDownloadedData follow this logout with sendRequestToSetVehicle
            // instead of reading a login reply.
            dataDownloadIndex = 1;
            GlobalAppData appData = (GlobalAppData) getApplication();
            String vehToken = prefs.getString("Token", "");
            vehToken = "A" + vehToken;
            String fullXMLbody = "<?xml version=\"1.0\"?><!-- Metode: POST /flex/flexvehlogout/  ;Port: 443 -->";
            fullXMLbody += "<FlexVehLogout>";
            fullXMLbody += "<RecordType>FlexVehLogout</RecordType>";
            fullXMLbody += "<WebPrefix>" + appData.getPrefix() + "</WebPrefix>";
            fullXMLbody += "<LoginType>LOGOUT</LoginType>";
            // Logs out the vehicle currently stored in app data, not chosenVehicle, which is sent
            // only in the login that follows.
            fullXMLbody += "<Vehicle>" + appData.getVehicle() + "</Vehicle>";
            fullXMLbody += "<VehToken>" + vehToken + "</VehToken>";
            fullXMLbody += "</FlexVehLogout>";

            String POSTURL;

            if (appData.requestEndpointSelector > 1) { POSTURL = appData.customerSettings.flex_prod_dataAPIlink + "/flex/flexvehlogout/"; }
            else { POSTURL = appData.customerSettings.test_dataAPIlink + "/flex/flexvehlogout/"; }

            startXMLDataDownloadFromLink(POSTURL, fullXMLbody, true);
            Utilities.printToEventLogWithMessage(getApplicationContext(), "Sent vehicle selection request through FlexLogin");
        }
        else {dataDownloadIndex = 0;}
    }
}
