/*
 * Lists vehicles with a search filter, a per-row active switch, and a tap on a row that opens
 * AdmVehicleEditViewController. startDataDownload posts a VehicleUserList request, and
 * processDownloadedData stores the Vehicles list in application.admVehicleData, copies it into
 * dataArrayFiltered, draws the rows and rebuilds application.vehicleList from the active vehicles.
 * dataArrayFiltered is a shallow copy whose row maps are shared with admVehicleData, so a switch
 * change shows in both. dataDownloadIndex records which request is outstanding and keeps a second
 * one from starting while one is open.
 */
package com.pritedex.flextour4;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdmVehicleViewController extends baseTableViewActivity {

    /**
     * 0 means idle, 1 a list download, 2 a switch update; processDownloadedData and
     * onParserFailure set it back to 0.
     */
    private int dataDownloadIndex = 0;
    /**
     * Rows as currently drawn. Row and switch tags are indexes into this list, so it must not
     * change without a redraw, or a tap could reach the wrong vehicle.
     */
    private ArrayList<Object> dataArrayFiltered = new ArrayList<Object>();
    SearchView searchView;

    /**
     * Only "0", compared ignoring case, counts as active; "1" or any other text is inactive. The
     * status must not be null, since equalsIgnoreCase is called on it.
     */
    public static Boolean isStatusActive(String status){

        if(status.equalsIgnoreCase("0")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Inverse of isStatusActive: true gives "0" and false gives "1".
     */
    public static String getStatus(Boolean active){
        if(active){
            return "0";
        }else{
            return "1";
        }
    }

    /**
     * Clears the busy marker so that a failed parse does not block later reloads and switch
     * changes.
     */
    @Override
    protected void onParserFailure(){
        dataDownloadIndex = 0;
        super.onParserFailure();
    }

    @Override
    protected void onCreateExtra() {

        thisTable = (LinearLayout) findViewById(R.id.thisTable);
        searchView = (SearchView) findViewById(R.id.searchView);
        // Both a submitted query and every keystroke refilter; returning false leaves the search
        // view's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("APPdebug", "Search term:"+query);
                updateSearchResults(query);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d("APPdebug", "Live search term:"+newText);
                updateSearchResults(newText);
                return false;
            }
        });

    }

    /**
     * Rebuilds dataArrayFiltered from application.admVehicleData and redraws. A query that is
     * empty or only spaces restores the whole list. Otherwise a row is kept when its VehNumber or
     * VehName contains the query ignoring case, e.g. "ab" keeps a vehicle named "Lab 3".
     */
    private void updateSearchResults(String query){
        dataArrayFiltered.clear();

        GlobalAppData application = ((GlobalAppData)getApplication());
        if(query.replace(" ","").length() == 0){
            dataArrayFiltered = (ArrayList<Object>) application.admVehicleData.clone();
        }else{
            for(int i=0;i<application.admVehicleData.size();i++){

                String VehNumber = (String)((HashMap<String, Object>)application.admVehicleData.get(i)).get("VehNumber");
                String VehName = (String)((HashMap<String, Object>)application.admVehicleData.get(i)).get("VehName");

                Boolean condition = false;
                condition = condition || VehNumber.toLowerCase().contains(query.toLowerCase());
                condition = condition || VehName.toLowerCase().contains(query.toLowerCase());

                if(condition) {
                    dataArrayFiltered.add(application.admVehicleData.get(i));
                }

            }
        }

        layoutThisView();

    }

    @Override
    protected int getThisContentView() {
        return R.layout.admvehiclelayout;
    }

    @Override
    protected boolean isViewActive(String viewID){

        return false;
    }

    @Override
    protected boolean hideBackArrow(){ return true;}

    @Override
    protected boolean startDataDownload(){

        // Refuses while any request is open, so a reload cannot overlap a switch update or another
        // reload.
        if(dataDownloadIndex > 0){return false;}

        dataDownloadIndex = 1;

        GlobalAppData application = ((GlobalAppData)getApplication());
        String webId = application.getAgreement() + "." + application.getUsername();

        String xmlDoc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        xmlDoc = xmlDoc + "<!-- Metode: POST /flex/flexviewmessages/  -->";
        xmlDoc = xmlDoc + "<!-- Port: 443 -->";
        xmlDoc = xmlDoc + "<!-- "+debugParams+";"+debugParamsLocation+"-->"; //DEBUG
        xmlDoc = xmlDoc + "<RequestVehicleUserList>";
        xmlDoc = xmlDoc + "    <RecordType>VehicleUserList</RecordType>";
        xmlDoc = xmlDoc + "    <WebPrefix>"+application.getPrefix()+"</WebPrefix>";
        xmlDoc = xmlDoc + "    <UserId>"+webId+"</UserId>";
        xmlDoc = xmlDoc + "</RequestVehicleUserList>";

        // Sent along with the request; processDownloadedData later reads Vehicles from the parsed
        // tree as a list of row maps.
        ArrayList<String> arrayTags = new ArrayList<>();
        arrayTags.add("Vehicles");
        arrayTags.add("Users");
        arrayTags.add("Groups");
        ArrayList<String> attributeTags = new ArrayList<>();
        String weburl = "";
        if (application.requestEndpointSelector > 1) {
            weburl = application.customerSettings.flex_prod_dataAPIlink+"/flex/vehicleuserlist/";
        }else{
            weburl = application.customerSettings.test_dataAPIlink+"/flex/vehicleuserlist/";
        }
        startXMLDataDownloadFromLink(weburl, xmlDoc, true, arrayTags, attributeTags);

        Log.d("Request_debug", "Get tour data for server. Url:"+weburl+".Params:"+xmlDoc);
        return false;

    }

    /**
     * After a list download (index 1) the stored list is replaced, the filter is reset to the full
     * list, and the rows are redrawn. After a switch update (index 2) nothing is read from the
     * response, because the row map was changed before sending. In both cases the active list is
     * rebuilt and the busy marker cleared.
     */
    @Override
    protected void processDownloadedData(){

        if(dataDownloadIndex == 1){
            //Vehicle list has been downloaded

            Map<String, Object> xmlTree = xmlParser.getXMLObject(); //Extract parsed data
            GlobalAppData application = ((GlobalAppData)getApplication());
            // Reset first so that a response without VehicleUserListResponse leaves an empty list,
            // which draws the no-vehicles row.
            application.admVehicleData = new ArrayList<Object>(); // Reset array
            if(xmlTree.containsKey("VehicleUserListResponse")) { //Check if structure is generated - this means valid data found
                application.admVehicleData = (ArrayList<Object>) ((HashMap<String, Object>) xmlTree.get("VehicleUserListResponse")).get("Vehicles");
            }

            // Search text still in the search view is not applied again; the full list is shown.
            dataArrayFiltered = (ArrayList<Object>) application.admVehicleData.clone();
            layoutThisView();

        }

        updateActiveStatus();

        dataDownloadIndex = 0;

    }

    /**
     * Removes the old rows and redraws one row per entry of dataArrayFiltered; an empty list draws
     * a single message row instead.
     */
    @Override
    protected void layoutThisView(){

        GlobalAppData application = ((GlobalAppData)getApplication());

        //Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        thisTable.setVisibility(View.VISIBLE);
        thisTable.removeAllViews();

        if(dataArrayFiltered.size() == 0){
            Log.d("APP_debug", "Data array size == 0");
            LinearLayout thisTableRow = (LinearLayout) inflater.inflate(R.layout.linearonelabelrow, null);
            TextView rowTextView = (TextView) thisTableRow.findViewById(R.id.rowText);
            rowTextView.setText("Der er ingen vogne i oversigten.");
            thisTableRow.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.customColorTransparent));
            thisTable.addView(thisTableRow);

        }else{

            Boolean recurringNotifiactionEnabled = false;

            for(int i=0;i<dataArrayFiltered.size();i++) {
                HashMap<String, Object> rowData = (HashMap<String, Object>) dataArrayFiltered.get(i);

                LinearLayout thisTableRow = (LinearLayout) inflater.inflate(R.layout.linearadmvehiclerow, null);

                String VehNumber = (String)rowData.get("VehNumber");
                String VehName = (String)rowData.get("VehName");
                String VehPhone = (String)rowData.get("VehPhone");
                String VehReg = (String)rowData.get("VehReg");
                String VehActCode = (String)rowData.get("VehActCode"); // 0 = OK 1 = INACTIVATE

                TextView vehNoLabel = (TextView) thisTableRow.findViewById(R.id.vehNoLabel);
                TextView vehNameLabel = (TextView) thisTableRow.findViewById(R.id.vehNameLabel);
                Switch vehActiveToggle = (Switch) thisTableRow.findViewById(R.id.vehActiveToggle);

                vehNoLabel.setText(VehNumber);
                vehNameLabel.setText(VehName);
                // The state is set before the listener is attached, so drawing a row never sends a
                // switch update.
                vehActiveToggle.setChecked(isStatusActive(VehActCode));
                vehActiveToggle.setTag(i); //Index into dataArrayFiltered
                vehActiveToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        vehActiveToggleAction((Integer) buttonView.getTag(), isChecked);
                        // isChecked will be true if the switch is in the On position
                    }
                });

                // Even indexes (0, 2, ...) get the even background and odd ones the odd
                // background, which alternates the rows.
                if((i%2)==0){
                    thisTableRow.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tablerowevendrawable));
                }else{
                    thisTableRow.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tablerowodddrawable));
                }

                thisTableRow.setTag(i);  //Set table row tag so it can be retrieved when clicked
                thisTableRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AdmVehicleViewController.this, AdmVehicleEditViewController.class);
                        Utilities.printToEventLogWithMessage(getApplicationContext(), "Attempting to open AdmVehicleEditViewController");
                        GlobalAppData application = ((GlobalAppData)getApplication());
                        // The stored map is the same object held in admVehicleData; the edit
                        // screen reads it, and request code 11 is matched in onActivityResult.
                        application.admVehicleSelection = (HashMap<String, Object>) dataArrayFiltered.get((Integer)v.getTag()); //Use Tag field as index
                        startActivityForResult(intent, 11);
                    }
                });

                thisTable.addView(thisTableRow);
                // A separator follows every vehicle row, including the last.
                LinearLayout separator = (LinearLayout) inflater.inflate(R.layout.linearseparatorrow, null);
                thisTable.addView(separator);
            }

            application.allowRecurringNotification = recurringNotifiactionEnabled;
        }

    }

    /**
     * Reloads only when the edit screen returns request 11 with result 1 after its request
     * finished; cancel returns 0. Other codes, such as 9 from updateActiveStatus, go straight to
     * the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 11 && resultCode == 1){
            startDataDownload();
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Rebuilds application.vehicleList from the active vehicles in admVehicleData order.
     * currentVehicleActive becomes true when the current vehicle is among them.
     */
    private void updateActiveStatus(){

        GlobalAppData application = ((GlobalAppData)getApplication());
        Boolean currentVehicleActive = false;
        ArrayList<String> activeVehicles = new ArrayList<>();
        for(int i=0;i<(application.admVehicleData).size();i++){
            String statusCode = (String)((HashMap<String, Object>)application.admVehicleData.get(i)).get("VehActCode");
            if(isStatusActive(statusCode)){
                String vehNumber = (String)((HashMap<String, Object>)application.admVehicleData.get(i)).get("VehNumber");
                activeVehicles.add(vehNumber);
                if(vehNumber.equalsIgnoreCase(application.getVehicle())){
                    currentVehicleActive = true; //No reselection due to current vehicle in list
                }
            }
        }

        application.vehicleList = activeVehicles;

        // Settings opens only when the current vehicle is not active, at least one active vehicle
        // exists, and a vehicle is selected at all. For example, current "12" with active ["7",
        // "9"] opens settings, while no active vehicles or an empty current vehicle opens nothing.
        if(!currentVehicleActive && application.vehicleList.size() > 0 && !application.getVehicle().equalsIgnoreCase("")){ //We need to make reselect. There is active vehicles available and the current selected vehicle is not active
            Intent intent = new Intent(AdmVehicleViewController.this, SettingsViewController.class);
            Log.d("APPdebug", "Attempting to open SettingsViewController to force reselect");
            startActivityForResult(intent, 9);
        }

    }

    /**
     * Sends an AdmType 2 update for one row when its switch changes, with every other field copied
     * from that row. The row's VehActCode is changed before sending, and the shared map carries
     * the new code into admVehicleData, from which processDownloadedData rebuilds vehicleList.
     */
    private void vehActiveToggleAction(int vehIndex, Boolean activeState){

        GlobalAppData application = ((GlobalAppData)getApplication());
        String vehActCode = getStatus(activeState);
        // vehIndex comes from the switch tag, an index into dataArrayFiltered as it was drawn.
        HashMap<String, Object> vehicleData = (HashMap<String, Object>)dataArrayFiltered.get(vehIndex);

        // Checked before the row is changed, so a refused toggle leaves the stored VehActCode as
        // it was, and the rows are drawn again so the switch shows it.
        if(dataDownloadIndex > 0){
            showAlertView("En handling er i gang", "Appen er allerede ved at kommunikere med Flex systemet. Prøv venligst igen om et øjeblik.");
            layoutThisView();
            return;
        }

        // Marks a switch update as open; reloads and further toggles are refused until
        // processDownloadedData or onParserFailure resets it.
        dataDownloadIndex = 2;

        // The filtered list shares its row maps with admVehicleData, so this also updates the full list
        HashMap<String, Object> updatedVehicleData = (HashMap<String, Object>)dataArrayFiltered.get(vehIndex);
        updatedVehicleData.put("VehActCode", vehActCode);
        // The map was changed in place, so this stores the same object again.
        dataArrayFiltered.set(vehIndex,updatedVehicleData);

        String webId = application.getAgreement() + "." + application.getUsername();

        //Construct XML request
        String xmlDoc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        xmlDoc = xmlDoc + "<!-- Metode: POST /flex/admvehicle -->";
        xmlDoc = xmlDoc + "<RequestAdmVehicle>";
        xmlDoc = xmlDoc + "    <RecordType>AdmVehicle</RecordType>";
        xmlDoc = xmlDoc + "    <WebPrefix>"+application.getPrefix()+"</WebPrefix>";
        xmlDoc = xmlDoc + "    <UserId>"+webId+"</UserId>";
        xmlDoc = xmlDoc + "    <AdmType>2</AdmType>"; //2 update vehicle
        xmlDoc = xmlDoc + "    <AdmVehicle>"+vehicleData.get("VehNumber")+"</AdmVehicle>";
        xmlDoc = xmlDoc + "    <VehName>"+TextUtils.htmlEncode(String.valueOf(vehicleData.get("VehName")))+"</VehName>";
        xmlDoc = xmlDoc + "    <VehReg>"+TextUtils.htmlEncode(String.valueOf(vehicleData.get("VehReg")))+"</VehReg>";
        xmlDoc = xmlDoc + "    <VehActCode>"+vehActCode+"</VehActCode>"; //0 active 1 disabled
        xmlDoc = xmlDoc + "    <VehPhone>"+TextUtils.htmlEncode(String.valueOf(vehicleData.get("VehPhone")))+"</VehPhone>";
        xmlDoc = xmlDoc + "    <VehGroup>"+vehicleData.get("VehGroup")+"</VehGroup>";
        xmlDoc = xmlDoc + "    <VehSMS>"+vehicleData.get("VehSMS")+"</VehSMS>";
        xmlDoc = xmlDoc + "</RequestAdmVehicle>";

        //Select endpoint
        String weburl = "";
        // Same endpoint rule as the list download: above 1 is production, otherwise test.
        if (application.requestEndpointSelector > 1) {
            weburl = application.customerSettings.flex_prod_dataAPIlink + "/flex/admvehicle/";
        }else{
            weburl = application.customerSettings.test_dataAPIlink + "/flex/admvehicle/";
        }

        startXMLDataDownloadFromLink(weburl, xmlDoc, true);
        Log.d("APPdebug", "Fetching data from:"+weburl+" with params:"+xmlDoc);

    }

}
