/*
 * Edits or deletes one vehicle that was picked on the vehicle list screen. layoutThisView fills
 * the form from application.admVehicleSelection, which AdmVehicleViewController sets just before
 * it starts this activity. The update and delete buttons each build an AdmVehicle XML request and
 * pass it to startXMLDataDownloadFromLink. processDownloadedData then closes the screen with
 * result 1, which makes the list screen fetch its data again. Cancel closes with result 0 and
 * leaves the list as it was. Both requests go to the production or the test base link, chosen by
 * requestEndpointSelector.
 */
package com.pritedex.flextour4;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

public class AdmVehicleEditViewController extends baseViewActivity {

    /**
     * Form widgets bound in onCreateExtra; layoutThisView and updateVehicleAction read and write
     * them, so they must be bound before either runs.
     */
    TextView vehicleNoText;
    EditText vehNameEdit;
    EditText regNoEdit;
    EditText phoneEdit;
    TextView customerText;
    Button cancelVehicle;
    Button updateVehicle;
    Button deleteVehicle;
    Switch vehicleActive;

    @Override
    protected void onCreateExtra() {

        vehicleNoText = (TextView) findViewById(R.id.vehNoText);
        vehNameEdit = (EditText) findViewById(R.id.vehNameEdit);
        regNoEdit = (EditText) findViewById(R.id.regNoEdit);
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        customerText = (TextView) findViewById(R.id.customerText);
        // Shows the vehicle's active state; checked stands for VehActCode "0".
        vehicleActive = (Switch) findViewById(R.id.editActiveSwitch);


        deleteVehicle = (Button) findViewById(R.id.deleteVehicleButton);
        deleteVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVehicleConfirmation();
            }
        });

        updateVehicle = (Button) findViewById(R.id.submitEditButton);
        updateVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateVehicleAction();
            }
        });

        cancelVehicle = (Button) findViewById(R.id.cancelEditButton);
        cancelVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 0 is not the value 1 that AdmVehicleViewController.onActivityResult waits
                // for, so cancelling does not reload the list.
                setResult(0);
                finish();
            }
        });

    }

    @Override
    protected int getThisContentView() {
        return R.layout.admvehicleedditlayout;
    }

    @Override
    protected boolean isViewActive(String viewID){

        return false;
    }

    /**
     * Returns false without sending anything; requests on this screen start only from the update
     * and delete buttons.
     */
    @Override
    protected boolean startDataDownload(){

        return false;
    }

    /**
     * Treats any call as a completed change and reads nothing from the response. It tells the user
     * the view will refresh, and result 1 makes AdmVehicleViewController.onActivityResult (request
     * 11) call startDataDownload again.
     */
    @Override
    protected void processDownloadedData(){
        Toast.makeText(getApplicationContext(), "Ændringen er gennemført og visningen opdateres", Toast.LENGTH_LONG).show();
        setResult(1);
        finish();
    }

    @Override
    protected boolean isViewPopup(){return true;}

    @Override
    protected void layoutThisView(){

        // The selection map is the row object that the list screen stored before opening this
        // screen. VehGroup and VehSMS are not shown here; updateVehicleAction sends them on
        // unchanged.
        GlobalAppData application = (GlobalAppData) getApplication();
        HashMap<String, Object> vehicleData = application.admVehicleSelection;
        String vehNumber = (String) vehicleData.get("VehNumber");
        String vehName = (String) vehicleData.get("VehName");
        String vehPhone = (String) vehicleData.get("VehPhone");
        String vehReg = (String) vehicleData.get("VehReg");
        String vehCustName = (String) vehicleData.get("VehCustName");
        String vehActCode = (String) vehicleData.get("VehActCode");

        vehicleNoText.setText(vehNumber);
        vehNameEdit.setText(vehName);
        regNoEdit.setText(vehReg);
        phoneEdit.setText(vehPhone);
        customerText.setText(vehCustName);
        // The switch is on only for VehActCode "0"; any other code, e.g. "1", leaves it off.
        vehicleActive.setChecked(AdmVehicleViewController.isStatusActive(vehActCode));
    }

    /**
     * Deletion needs an explicit yes: only the positive button reaches deleteVehicleAction.
     */
    private void deleteVehicleConfirmation(){

        new AlertDialog.Builder(this)
                .setTitle("Bekræft sletning")
                .setMessage("Er du sikker på at denne vogn skal slettes?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVehicleAction();
                    }
                })

                // A null listener allows the button to dismiss the dialog and take no further action.
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    /**
     * Sends AdmType 3 for the selected vehicle, with every field copied from the selection map and
     * the texts escaped. A missing key is written as the text "null".
     */
    private void deleteVehicleAction(){

        GlobalAppData application = ((GlobalAppData)getApplication());
        HashMap<String, Object> vehicleData = application.admVehicleSelection;

        // UserId joins agreement and username with a dot, e.g. agreement "100" and username "drv"
        // give "100.drv".
        String webId = application.getAgreement() + "." + application.getUsername();

        //Construct XML request
        String xmlDoc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        xmlDoc = xmlDoc + "<!-- Metode: POST /flex/admvehicle -->";
        xmlDoc = xmlDoc + "<RequestAdmVehicle>";
        xmlDoc = xmlDoc + "    <RecordType>AdmVehicle</RecordType>";
        xmlDoc = xmlDoc + "    <WebPrefix>"+application.getPrefix()+"</WebPrefix>";
        xmlDoc = xmlDoc + "    <UserId>"+webId+"</UserId>";
        xmlDoc = xmlDoc + "    <AdmType>3</AdmType>"; //3 delete vehicle
        xmlDoc = xmlDoc + "    <AdmVehicle>"+vehicleData.get("VehNumber")+"</AdmVehicle>";
        xmlDoc = xmlDoc + "    <VehName>"+TextUtils.htmlEncode(String.valueOf(vehicleData.get("VehName")))+"</VehName>";
        xmlDoc = xmlDoc + "    <VehReg>"+TextUtils.htmlEncode(String.valueOf(vehicleData.get("VehReg")))+"</VehReg>";
        // The stored code is sent, not the switch, so an unsaved switch change has no effect on a
        // delete.
        xmlDoc = xmlDoc + "    <VehActCode>"+vehicleData.get("VehActCode")+"</VehActCode>"; //0 active 1 disabled
        xmlDoc = xmlDoc + "    <VehPhone>"+TextUtils.htmlEncode(String.valueOf(vehicleData.get("VehPhone")))+"</VehPhone>";
        xmlDoc = xmlDoc + "    <VehGroup>"+vehicleData.get("VehGroup")+"</VehGroup>";
        xmlDoc = xmlDoc + "    <VehSMS>"+vehicleData.get("VehSMS")+"</VehSMS>";
        xmlDoc = xmlDoc + "</RequestAdmVehicle>";

        //Select endpoint
        String weburl = "";
        // Values above 1 select the production link, and 1, 0 or a negative value select the test
        // link. For example, 2 gives flex_prod_dataAPIlink + "/flex/admvehicle/".
        if (application.requestEndpointSelector > 1) {
            weburl = application.customerSettings.flex_prod_dataAPIlink + "/flex/admvehicle/";
        }else{
            weburl = application.customerSettings.test_dataAPIlink + "/flex/admvehicle/";
        }

        startXMLDataDownloadFromLink(weburl, xmlDoc, true);
    }

    /**
     * Sends AdmType 2 with name, registration, phone and active state taken from the form, while
     * VehNumber, VehGroup and VehSMS come unchanged from the selection map. The customer name is
     * only displayed and is not sent. Empty fields go out as empty elements; nothing is checked
     * before sending.
     */
    private void updateVehicleAction(){

        GlobalAppData application = ((GlobalAppData)getApplication());
        HashMap<String, Object> vehicleData = application.admVehicleSelection;

        String webId = application.getAgreement() + "." + application.getUsername();
        // User input is escaped so it cannot break the XML request
        String vehRegNo = TextUtils.htmlEncode(regNoEdit.getText().toString());
        String vehTel = TextUtils.htmlEncode(phoneEdit.getText().toString());
        String vehNameString = TextUtils.htmlEncode(vehNameEdit.getText().toString());
        // Turns the switch back into a code: checked gives "0", unchecked gives "1".
        String vehActCode = AdmVehicleViewController.getStatus(vehicleActive.isChecked());

        //Construct XML request
        String xmlDoc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        xmlDoc = xmlDoc + "<!-- Metode: POST /flex/admvehicle -->";
        xmlDoc = xmlDoc + "<RequestAdmVehicle>";
        xmlDoc = xmlDoc + "    <RecordType>AdmVehicle</RecordType>";
        xmlDoc = xmlDoc + "    <WebPrefix>"+application.getPrefix()+"</WebPrefix>";
        xmlDoc = xmlDoc + "    <UserId>"+webId+"</UserId>";
        xmlDoc = xmlDoc + "    <AdmType>2</AdmType>"; //2 update vehicle
        // The vehicle number identifies the record being changed; it is shown as plain text and
        // cannot be edited on this screen.
        xmlDoc = xmlDoc + "    <AdmVehicle>"+vehicleData.get("VehNumber")+"</AdmVehicle>";
        xmlDoc = xmlDoc + "    <VehName>"+vehNameString+"</VehName>";
        xmlDoc = xmlDoc + "    <VehReg>"+vehRegNo+"</VehReg>";
        xmlDoc = xmlDoc + "    <VehActCode>"+vehActCode+"</VehActCode>"; //0 active 1 disabled
        xmlDoc = xmlDoc + "    <VehPhone>"+vehTel+"</VehPhone>";
        xmlDoc = xmlDoc + "    <VehGroup>"+vehicleData.get("VehGroup")+"</VehGroup>";
        xmlDoc = xmlDoc + "    <VehSMS>"+vehicleData.get("VehSMS")+"</VehSMS>";
        xmlDoc = xmlDoc + "</RequestAdmVehicle>";

        //Select endpoint
        String weburl = "";
        if (application.requestEndpointSelector > 1) {
            weburl = application.customerSettings.flex_prod_dataAPIlink + "/flex/admvehicle/";
        }else{
            weburl = application.customerSettings.test_dataAPIlink + "/flex/admvehicle/";
        }

        startXMLDataDownloadFromLink(weburl, xmlDoc, true);

    }

}
