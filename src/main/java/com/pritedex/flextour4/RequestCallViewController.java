/*
 * Shows a popup asking whether the user wants a call back. Tapping accept builds a CallMe
 * FlexMessages XML record and posts it through the base activity's download helper. The base class
 * then routes the outcome to processDownloadedData, which shows a toast and closes, or to
 * onParserFailure, which logs the error and shows an alert. Cancel simply closes the popup.
 */
package com.pritedex.flextour4;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class RequestCallViewController extends baseViewActivity {

    @Override
    protected boolean startDataDownload() {
        // Nothing is fetched when the popup opens; the only request is the one sent when accept is
        // tapped.
        return false;
    }

    @Override protected void onParserFailure() {
        super.onParserFailure();
        Utilities.printToErrorLogWithMessage(getApplicationContext(), "Error in sending request for call");
        showAlertView("Der skete en fejl", "Din anmodning kunne desværre ikke sendes lige nu. Prøv igen senere.");
    }

    protected boolean isViewPopup() {return true;}
    protected void layoutThisView() {
    }

    @Override protected void onCreateExtra() {
        GlobalAppData appData = (GlobalAppData) getApplication();

        TextView headerText = findViewById(R.id.requestCallHeader);
        headerText.setText("Ønsker du at trafikselskabet ringer dig op?");

        // The generic header stays unless the company code matches one of five known codes,
        // compared ignoring case. A matching code replaces the header with that company's own
        // wording.
        if (appData.getCompany().equalsIgnoreCase("Fynbus")) { headerText.setText("Ønsker du at Fynbus ringer dig op?"); }
        if (appData.getCompany().equalsIgnoreCase("Movia")) { headerText.setText("Ønsker du at Movia ringer dig op?"); }
        if (appData.getCompany().equalsIgnoreCase("MT")) { headerText.setText("Ønsker du at Midttrafik ringer dig op?"); }
        if (appData.getCompany().equalsIgnoreCase("NT")) { headerText.setText("Ønsker du at NT ringer dig op?"); }
        if (appData.getCompany().equalsIgnoreCase("Sydtrafik")) { headerText.setText("Ønsker du at Sydtrafik ringer dig op?"); }

        Button cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            finish();
        }});

        Button acceptButton = findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            requestCallFromServer();
            // This event is logged after every tap, even when requestCallFromServer stops at the
            // missing-vehicle alert and sends nothing.
            Utilities.printToEventLogWithMessage(getApplicationContext(), "User requested call through requestCallFromServer() on baseViewActivity");
        }});

    }

    @Override protected int getThisContentView() {return R.layout.requestcalllayout;}
    @Override protected boolean hideBackArrow() {return true;}

    protected boolean isViewActive(String viewName) {
        return false;
    }

    /**
     * Success path for the post made in requestCallFromServer. The popup closes right after the
     * toast, so the user returns to the calling screen.
     */
    protected void processDownloadedData() {
        Utilities.printToInfoLogWithMessage(getApplicationContext(), "Request for call completed successfully");
        Toast.makeText(getApplicationContext(), "Din anmodning om opkald er registreret og du bliver ringet op", Toast.LENGTH_LONG).show();
        finish();
    }

    private void requestCallFromServer() {

        GlobalAppData appData = (GlobalAppData) getApplication();
        // The user is identified as agreement, a dot, then username. For example, agreement "12"
        // and username "ab" give "12.ab".
        String userID = appData.getAgreement() + "." + appData.getUsername();

        String finalText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!-- Metode: POST /flex/flexmessages/  -->";
        // debugParams and debugParamsLocation come from the base activity and are placed inside an
        // XML comment, so the message fields are unaffected.
        finalText = finalText + "<!-- " + debugParams + ";" + debugParamsLocation + "-->";
        finalText = finalText + "<FlexMessages>";
        finalText = finalText + "    <RecordType>FlexMessages</RecordType>";
        finalText = finalText + "    <WebPrefix>" + appData.getPrefix() + "</WebPrefix>";
        finalText = finalText + "    <vehicle>" + appData.getVehicle() + "</vehicle>";
        finalText = finalText + "    <user>" + userID + "</user>";
        finalText = finalText + "    <type>CallMe</type>";
        finalText = finalText + "    <status></status>";
        finalText = finalText + "    <longitude>" + appData.getUserLongitude() + "</longitude>";
        finalText = finalText + "    <latitude>" + appData.getUserLatitude() + "</latitude>";
        finalText = finalText + "    <time>" + Utilities.getEasyTimestamp() + "</time>";
        finalText = finalText + "</FlexMessages>";

        String POSTURL;
        // A selector above 1 posts to the production API link; 0 or 1 posts to the test link. For
        // example, selector 2 chooses production.
        if (appData.requestEndpointSelector > 1) { POSTURL = appData.customerSettings.flex_prod_dataAPIlink + "/flex/flexmessages/"; }
        else { POSTURL = appData.customerSettings.test_dataAPIlink + "/flex/flexmessages/"; }

        // A request needs an active vehicle. With no vehicle chosen, the alert replaces the post
        // and the built body is discarded.
        if (appData.getVehicle().equalsIgnoreCase("")) {
            showAlertView("Manglende vogn", "Du skal vælge en aktiv vogn før du kan anmode om opringning");
        }
        else {
            startXMLDataDownloadFromLink(POSTURL, finalText, true);
            Utilities.printToInfoLogWithMessage(getApplicationContext(), "Request for call sent");
        }
    }
}
