/*
 * Shows the active vehicle's tours or, when tourHistory equals "9", its history, as a table of
 * tappable rows, and reports message status back to the server. startDataDownload posts an XML
 * body to the flexviewmessages endpoint. processDownloadedData normalises the reply into a list of
 * maps and stores it in GlobalAppData, and layoutThisView reads that list back to draw rows.
 * Status and next-tour requests go to the flexmessages endpoint through sendRequestToServer, and
 * their replies come back through the same processDownloadedData, told apart by the root key. The
 * flags hasSentStatus, showMessageForRequest and fetchDataAfterSuccess link these calls: a
 * successful status reply can start a new fetch, and that fetch re-enables status sending.
 */
package com.pritedex.flextour4;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TourOverviewViewController extends baseTableViewActivity {

    /**
     * Holds one map per message, with the keys Status, Reference, Date, Time, Header1-3,
     * HiddenText, shouldShow and optionally Stops. It is replaced on each view reply and
     * reassigned from GlobalAppData on each layout.
     */
    private ArrayList<Object> dataArray = new ArrayList<>();
    private Button requestTaskButton;
    /**
     * hasSentStatus stops requestSetStatusReceived from sending twice between fetches.
     * showMessageForRequest decides whether a successful request reply shows a toast.
     * fetchDataAfterSuccess decides whether that reply triggers a refetch.
     */
    private Boolean hasSentStatus = false, showMessageForRequest = false, fetchDataAfterSuccess = false;
    /**
     * Counts messages with status "0" or "1" in the latest view reply. It is read when a row is
     * tapped to decide whether to cancel notifications.
     */
    private int unreadCounter = 0;

    @Override
    protected void onParserFailure() {
        // Marks status as sent so a failed parse cannot lead to a status-received request before
        // the next startDataDownload clears the flag.
        hasSentStatus = true;
        super.onParserFailure();
    }

    @Override
    protected String navBarTitle() {
        // The same "9" test on tourHistory also chooses the storage array, the button visibility
        // and the active view name, so all of them switch together.
        if (((GlobalAppData)getApplication()).tourHistory.equalsIgnoreCase("9")) {
            return "Historik";
        } else {
            return "Ture";
        }
    }

    @Override
    protected void onCreateExtra() {

        final GlobalAppData appData = (GlobalAppData)getApplication();
        thisTable = (LinearLayout)findViewById(R.id.thisTable);
        // Registers this instance in the shared app data so other code can reach it, for example
        // to call triggerUpdate.
        appData.tourViewController = this;

        //Setup buttons for navigationbar
        requestTaskButton = (Button)findViewById(R.id.requestTaskButton);

        requestTaskButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final GlobalAppData appData = (GlobalAppData)getApplication();
                // The checks run in order: a missing vehicle gives its own alert first, then both
                // background GPS permission and the inherited isStatusOk must hold before a
                // next-tour request is sent.
                if (appData.getVehicle().equalsIgnoreCase("")) {
                    showAlertView("Manglende vogn", "Du skal vælge en aktiv vogn før du kan anmode om tur");
                } else if (appData.checkGPSBackgroundAllowed() && isStatusOk) {
                    requestTaskFromServer();
                } else {
                    showAlertView("Tjek status", "Appen skal overholde alle tjek før du kan anmode om kørsel. Tryk på det røde kryds øverst for at se hvad der skal gøres.");
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected int getThisContentView() {
        return R.layout.tourlayout;
    }

    /**
     * Public entry point that refetches the list. It is also called from processDownloadedData
     * after a successful status request.
     */
    public void triggerUpdate() {
        //Fetch the tour data from the server and update the table
        startDataDownload();
    }

    @Override
    protected boolean startDataDownload() {
        final GlobalAppData appData = (GlobalAppData) getApplication();
        // Without a vehicle nothing is fetched. The layout is instead redrawn 400 ms later on the
        // main thread, which shows an empty table because the empty-list message needs a vehicle.
        // The method returns false on every path.
        if (appData.getVehicle().equalsIgnoreCase("")) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutView();
                }
            }, 400);
            return false;
        }
        hasSentStatus = false;
        Log.d("APP_debug", "Start data download of tourOverview");
        String urlToUse = "";
        String params = "";

        // The request body starts with an XML declaration and comments that carry the inherited
        // debugParams and debugParamsLocation values, followed by the FlexViewMessages record.
        params += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<!-- Metode: POST /flex/flexviewmessages/  -->" +
                "<!-- Port: 443 -->" +
                "<!-- "+ debugParams+";"+debugParamsLocation+"-->";
        //end debug string

        params += "<FlexViewMessages>";
        params += "    <RecordType>FlexViewMessages</RecordType>";
        params += "    <WebPrefix>"+appData.getPrefix()+"</WebPrefix>";
        params += "    <Vehicle>"+appData.getVehicle()+"</Vehicle>";
        // tourHistory is sent as Type, so the same request returns either the active list or the
        // history list.
        params += "    <Type>"+appData.tourHistory+"</Type>";
        params += "</FlexViewMessages>";

        // Passed to the base download with the body; Messages, Stops and Payment are the keys
        // processDownloadedData later reads as lists and maps.
        ArrayList searchKeys = new ArrayList();
        searchKeys.add("Messages");
        searchKeys.add("Stops");
        ArrayList elementKeys = new ArrayList();
        elementKeys.add("Payment");

        // Any requestEndpointSelector above 1 uses the production link, so 2 goes to production
        // while 0 or 1 go to the test link.
        if (appData.requestEndpointSelector > 1) {
            urlToUse = appData.customerSettings.flex_prod_dataAPIlink + "/flex/flexviewmessages/";
        } else {
            urlToUse = appData.customerSettings.test_dataAPIlink + "/flex/flexviewmessages/";
        }
        startXMLDataDownloadFromLink(urlToUse, params, true, searchKeys, elementKeys);
        // Cleared after the fetch starts, so an earlier status request cannot cause a further
        // refetch; only a later sendRequestToServer with type Status sets it again.
        fetchDataAfterSuccess = false;
        Log.d("Request_debug", "Get tour data for server. Url:"+urlToUse+".Params:"+params);
        return false;
    }

    @Override
    protected void processDownloadedData() {
        final GlobalAppData appData = (GlobalAppData) getApplication();
        Log.d("APP_debug", "Process downloaded data of tourOverview");
        // A null parse result is ignored. Otherwise the root key decides whether this is a request
        // reply (FlexMessagesResponse) or a list reply (FlexViewMessagesResponse).
        Map<String, Object> resultXMLDict = xmlParser.getXMLObject();
        if (resultXMLDict != null) {
            if (resultXMLDict.containsKey("FlexMessagesResponse")) {
                //this is a response for a request sent by sendRequestToServer
                HashMap messagesResponseDict = (HashMap)resultXMLDict.get("FlexMessagesResponse");
                //Check if the request was successful
                boolean success = false;
                // Success needs ResponseTxt1 equal to "ok", ignoring case. A missing key or any
                // other text shows the error toast.
                if (messagesResponseDict.containsKey("ResponseTxt1")) {
                    String successString = (String)messagesResponseDict.get("ResponseTxt1");
                    if (successString.equalsIgnoreCase("ok")) {
                        if (showMessageForRequest) {
                            Toast.makeText(getApplicationContext(), "Anmodningen er sendt og visningen opdateres når data er klar", Toast.LENGTH_SHORT).show();
                        }
                        success = true;
                        // A successful Status request starts a new fetch, so the list shows the
                        // server's updated statuses. A NextTour request leaves this flag false.
                        if (fetchDataAfterSuccess) {
                            triggerUpdate();
                        }
                        // Marking status as sent here stops the next layout from resending status
                        // received for the same references.
                        hasSentStatus = true;
                    }
                }
                if (!success) {
                    Toast.makeText(getApplicationContext(), "Der skete en fejl i anmodningen. Prøv igen", Toast.LENGTH_SHORT).show();
                }
            } else if (resultXMLDict.containsKey("FlexViewMessagesResponse")) {
                //Remember the "shouldShow" value of each tour-map in the previous data
                ArrayList shouldShowList = new ArrayList();
                // Records each old entry's shouldShow by position before dataArray is replaced, so
                // it can be copied back onto the new list.
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        String shouldShow = (String)((HashMap)dataArray.get(i)).get("shouldShow");
                        shouldShowList.add(shouldShow);
                    }
                }
                // Reset before counting so the count reflects only this reply.
                unreadCounter = 0; //Reset counter to detect changes in unreadMessages
                dataArray = new ArrayList<Object>();

                Map flexViewResponseDict = (Map)resultXMLDict.get("FlexViewMessagesResponse");

                if (flexViewResponseDict.containsKey("Vehicle")) {
                    String vehicleString = (String)flexViewResponseDict.get("Vehicle");

                }
                Log.d("APP_debug", "ProcessDataDownload:In ViewMessagesResponse");
                if (flexViewResponseDict.containsKey("Messages")) {

                    Boolean hasUnreadMessages = false;

                    ArrayList messagesArray = (ArrayList) flexViewResponseDict.get("Messages");
                    for (int i = 0; i < messagesArray.size(); i++) {
                        Log.d("ProcessData", "Iterate message");
                        // Null message entries are skipped and add no row. Every field below
                        // defaults to "" when it is missing or null, so later code can call string
                        // methods on it without a null check.
                        HashMap messageDict = (HashMap) messagesArray.get(i);
                        if (messageDict != null) {
                            HashMap tempDict = new HashMap();
                            tempDict.put("shouldShow", "YES");
                            //Set default values
                            String statusString = "";
                            String referenceString = "";
                            String dateString = "";
                            String timeString = "";
                            String header1String = "";
                            String header2String = "";
                            String header3String = "";
                            String hiddenTextString = "";

                            if (messageDict.containsKey("Status")) {
                                statusString = (String) messageDict.get("Status");
                            }
                            if (statusString == null) {
                                statusString = "";
                            }
                            tempDict.put("Status", statusString);

                            //Check how many messages is unread
                            if (statusString.equalsIgnoreCase("0") || statusString.equalsIgnoreCase("1")) {
                                hasUnreadMessages = true;
                                unreadCounter++;
                            }

                            if (messageDict.containsKey("Reference")) {
                                referenceString = (String) messageDict.get("Reference");
                            }
                            if (referenceString == null) {
                                referenceString = "";
                            }
                            tempDict.put("Reference", referenceString);
                            if (messageDict.containsKey("Date")) {
                                dateString = (String) messageDict.get("Date");
                            }
                            if (dateString == null) {
                                dateString = "";
                            }
                            tempDict.put("Date", dateString);

                            if (messageDict.containsKey("Time")) {
                                timeString = (String) messageDict.get("Time");
                            }
                            if (timeString == null) {
                                timeString = "";
                            }
                            tempDict.put("Time", timeString);

                            if (messageDict.containsKey("Header1")) {
                                header1String = (String) messageDict.get("Header1");
                            }
                            if (header1String == null) {
                                header1String = "";
                            }
                            tempDict.put("Header1", header1String);

                            if (messageDict.containsKey("Header2")) {
                                header2String = (String) messageDict.get("Header2");
                            }
                            if (header2String == null) {
                                header2String = "";
                            }
                            tempDict.put("Header2", header2String);

                            if (messageDict.containsKey("Header3")) {
                                header3String = (String) messageDict.get("Header3");
                            }
                            if (header3String == null) {
                                header3String = "";
                            }
                            tempDict.put("Header3", header3String);

                            if (messageDict.containsKey("HiddenText")) {
                                hiddenTextString = (String) messageDict.get("HiddenText");
                            }
                            if (hiddenTextString == null) {
                                hiddenTextString = "";
                            }
                            tempDict.put("HiddenText", hiddenTextString);

                            //The stops array is unique pr. message
                            ArrayList stopArray = new ArrayList();
                            // Stops is put into the entry only when the message has it. A message
                            // without stops has no Stops value, so detailStopList becomes null
                            // when its row is tapped.
                            if (messageDict.containsKey("Stops")) {
                                Log.d("ProcessData", "Iterate stop");
                                ArrayList stopsArrayTempDict = (ArrayList) messageDict.get("Stops");

                                for (int k = 0; k < stopsArrayTempDict.size(); k++) {
                                    HashMap stopDict = (HashMap) stopsArrayTempDict.get(k);

                                    HashMap tempStopDict = new HashMap();
                                    // A null stop still adds an empty map, which keeps stop
                                    // indices aligned with the server list.
                                    if (stopDict != null) {
                                        HashMap paymentDict = null;
                                        String nameString = "";
                                        String adrString = "";
                                        String adrTypeString = "";
                                        String adr2String = "";
                                        String zipcodeString = "";
                                        String cityString = "";
                                        String phoneString = "";
                                        String latitudeString = "";
                                        String longitudeString = "";

                                        if (stopDict.containsKey("Payment")) {
                                            paymentDict = (HashMap) stopDict.get("Payment");
                                        }
                                        // Payment is always a map, empty when missing, so readers
                                        // of a stop never get a null Payment.
                                        if (paymentDict == null) {
                                            paymentDict = new HashMap();
                                        }
                                        tempStopDict.put("Payment", paymentDict);

                                        if (stopDict.containsKey("Name")) {
                                            nameString = (String) stopDict.get("Name");
                                        }
                                        if (nameString == null) {
                                            nameString = "";
                                        }
                                        tempStopDict.put("Name", nameString);

                                        if (stopDict.containsKey("Adr")) {
                                            adrString = (String) stopDict.get("Adr");
                                        }
                                        if (adrString == null) {
                                            adrString = "";
                                        }
                                        tempStopDict.put("Adr", adrString);

                                        if (stopDict.containsKey("AdrType")) {
                                            adrTypeString = (String) stopDict.get("AdrType");
                                        }
                                        if (adrTypeString == null) {
                                            adrTypeString = "";
                                        }
                                        tempStopDict.put("AdrType", adrTypeString);

                                        if (stopDict.containsKey("Adr2")) {
                                            adr2String = (String) stopDict.get("Adr2");
                                        }
                                        if (adr2String == null) {
                                            adr2String = "";
                                        }
                                        tempStopDict.put("Adr2", adr2String);

                                        if (stopDict.containsKey("Zipcode")) {
                                            zipcodeString = (String) stopDict.get("Zipcode");
                                        }
                                        if (zipcodeString == null) {
                                            zipcodeString = "";
                                        }
                                        tempStopDict.put("Zipcode", zipcodeString);

                                        if (stopDict.containsKey("City")) {
                                            cityString = (String) stopDict.get("City");
                                        }
                                        if (cityString == null) {
                                            cityString = "";
                                        }
                                        tempStopDict.put("City", cityString);

                                        if (stopDict.containsKey("Phone")) {
                                            phoneString = (String) stopDict.get("Phone");
                                        }
                                        if (phoneString == null) {
                                            phoneString = "";
                                        }
                                        tempStopDict.put("Phone", phoneString);

                                        if (stopDict.containsKey("Latitude")) {
                                            latitudeString = (String) stopDict.get("Latitude");
                                        }
                                        if (latitudeString == null) {
                                            latitudeString = "";
                                        }
                                        tempStopDict.put("Latitude", latitudeString);

                                        if (stopDict.containsKey("Longitude")) {
                                            longitudeString = (String) stopDict.get("Longitude");
                                        }
                                        if (longitudeString == null) {
                                            longitudeString = "";
                                        }
                                        tempStopDict.put("Longitude", longitudeString);


                                    }
                                    stopArray.add(tempStopDict);
                                }
                                tempDict.put("Stops", stopArray);
                            }

                            dataArray.add(tempDict);
                        }
                    }
                    // Assigned only when the reply has a Messages key; a reply without one leaves
                    // the previous setting unchanged.
                    appData.allowRecurringNotification = hasUnreadMessages; //Only allow recurring notifications while there are unread messages
                }
                //Restore the previous "shouldShow:YES" values on each tour-map
                if (dataArray.size() == shouldShowList.size()) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        String shouldShow = (String)shouldShowList.get(i);
                        if (shouldShow.equalsIgnoreCase("YES")) {
                            HashMap tempDict = (HashMap)dataArray.get(i);
                            tempDict.put("shouldShow", "YES");
                            dataArray.set(i, tempDict);
                        }
                    }
                }

                // The list is stored under the history or tour slot according to tourHistory, and
                // layoutThisView reads it back from the same slot.
                if (appData.tourHistory.equalsIgnoreCase("9")) {
                    appData.historyDataArray = dataArray;
                } else {
                    appData.tourDataArray = dataArray;
                }
            }
        }
    }

    @Override
    protected void layoutThisView() {
        // Runs before dataArray is reloaded from the app data, so it checks the list currently
        // held by this instance for status "0" entries.
        requestSetStatusReceived();

        final GlobalAppData appData = (GlobalAppData)getApplication();
        if (appData.tourHistory.equalsIgnoreCase("9")) {
            dataArray = appData.historyDataArray;
            if (requestTaskButton != null) {
                requestTaskButton.setVisibility(View.INVISIBLE);
            }
        } else {
            dataArray = appData.tourDataArray;
            if (requestTaskButton != null) {
                requestTaskButton.setVisibility(View.VISIBLE);
            }
        }

        // With no stored list and a download still running, the method returns early and leaves
        // the table as it was until the reply is processed.
        if (dataArray == null) {
            dataArray = new ArrayList<>();
            if (xmlParser.getRunning()) {
                return; //Return immediately, cause we are trying to fetch data from the server
            }
        }

        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Empty the table before running it again
        thisTable.setVisibility(View.VISIBLE);
        // The table is cleared and rebuilt from scratch on every layout.
        thisTable.removeAllViews();

        //Check if we have any tours
        if (dataArray.size() == 0 && !appData.getVehicle().equalsIgnoreCase("")) {
            Log.d("APP_debug", "Data array size == 0");
            //We have no tours.
            LinearLayout tempLinear = (LinearLayout) inflater.inflate(R.layout.linearonelabelrow, null);
            TextView rowText = (TextView) tempLinear.findViewById(R.id.rowText);
            String noDataString = "";
            if (appData.tourHistory.equalsIgnoreCase("9")) {
                Log.d("APP_debug", "Title set to history");
                noDataString = "Der er ingen beskeder eller opgaver i Historikken.\n\nUdløbne beskeder og afsluttede opgaver vises på denne side.";
            } else {
                noDataString = "Der er ingen beskeder eller opgaver i den aktive køreplan.\n\nAnmod om tur, hvis det ikke allerede er gjort.\n\nDu får besked her i appen, når du tildeles ny kørsel.";
            }
            rowText.setText(noDataString);
            tempLinear.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.customColorTransparent));
            thisTable.addView(tempLinear);
        } else {
            Boolean hasEnabledRecurrence = false;

            //We have tours, so layout the tableview
            for (int i = 0; i < dataArray.size(); i++) {
                HashMap tourDict = (HashMap) dataArray.get(i);

                // Each entry gets a message row and then a separator row, so the table holds two
                // views per entry.
                LinearLayout tempLinear = (LinearLayout) inflater.inflate(R.layout.lineartourmessage, null);

                TextView header1 = (TextView) tempLinear.findViewById(R.id.textHeader1);
                TextView header2 = (TextView) tempLinear.findViewById(R.id.textHeader2);
                TextView header3 = (TextView) tempLinear.findViewById(R.id.textHeader3);
                View unreadmarker = tempLinear.findViewById(R.id.unreadmarker);

                String tempHeader1 = (String) tourDict.get("Header1");
                if (tempHeader1 == null) {
                    tempHeader1 = "";
                }
                String tempHeader2 = (String) tourDict.get("Header2");
                if (tempHeader2 == null) {
                    tempHeader2 = "";
                }
                String tempHeader3 = (String) tourDict.get("Header3");
                if (tempHeader3 == null) {
                    tempHeader3 = "";
                }

                header1.setText(tempHeader1);
                header2.setText(tempHeader2);
                header3.setText(tempHeader3);

                String statusString = (String) tourDict.get("Status");
                // Status "2" and "3" hide the unread marker. Any other value, including "0", "1"
                // or "", shows the marker and keeps recurring notifications on.
                if (statusString.equalsIgnoreCase("2")) { // is read
                    unreadmarker.setVisibility(View.INVISIBLE);
                } else if (statusString.equalsIgnoreCase("3")) { //is completed
                    unreadmarker.setVisibility(View.INVISIBLE);
                } else {
                    hasEnabledRecurrence = true;
                    unreadmarker.setVisibility(View.VISIBLE);
                }


                // Even indexes use the even-row drawable and odd indexes the odd one, which
                // alternates the backgrounds starting from the first row.
                if ((i % 2) == 0) {
                    tempLinear.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tablerowevendrawable));
                } else {
                    tempLinear.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tablerowodddrawable));
                }

                // The tag stores the row index. On tap it is looked up in whatever dataArray holds
                // at that moment.
                tempLinear.setTag(i);

                tempLinear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //Save the data of the selected tourmessage in the appdata and open the detail view
                        try {
                            Intent intent = new Intent(TourOverviewViewController.this, TourDetailViewController.class);
                            Utilities.printToEventLogWithMessage(getApplicationContext(), "Attempting to open TourDetailViewController history as current");

                            GlobalAppData appData = (GlobalAppData) getApplication();
                            int index = (Integer) v.getTag();
                            HashMap tempDict = (HashMap) dataArray.get(index);
                            // Copies the chosen entry into the shared detail fields that the
                            // detail screen reads. '#' in HiddenText becomes a line break.
                            appData.detailStopList = (ArrayList<HashMap>) tempDict.get("Stops");
                            appData.detailStatus = (String) tempDict.get("Status");
                            appData.detailReference = (String) tempDict.get("Reference");
                            appData.detailHiddenText = ((String) tempDict.get("HiddenText")).replace("#", "\n");

                            // Notifications are cancelled only when at most one message is unread
                            // and the tapped one is that unread kind. With unreadCounter 1 and
                            // status "1", tapping clears them; with 2 unread they stay.
                            if (unreadCounter < 2) {
                                if (appData.detailStatus.equalsIgnoreCase("0") || appData.detailStatus.equalsIgnoreCase("1")) {
                                    //Cancel notifications, if opened with status 0 or 1 and at most one unread message
                                    appData.allowRecurringNotification = false;
                                    try {
                                        NotificationManagerCompat.from(getApplicationContext()).cancelAll(); //This will also cancel the current eventNotification if any are there
                                    } catch (Exception e) {
                                        //Nothing to update
                                    }
                                }
                            }
                            // Request code 9 is matched in onActivityResult to refetch the list
                            // when the detail screen returns.
                            startActivityForResult(intent, 9);
                        } catch (Exception e) {
                            // Any failure while opening the detail screen falls back to refetching
                            // the list.
                            Utilities.printToErrorLogWithMessage(getApplicationContext(), "Failed to open TourDetailViewController, attempting data refresh");
                            startDataDownload();
                        }
                    }
                });


                thisTable.addView(tempLinear);

                tempLinear = (LinearLayout) inflater.inflate(R.layout.linearseparatorrow, null);
                thisTable.addView(tempLinear);
            }
            if (!hasEnabledRecurrence) {
                try {
                    NotificationManagerCompat.from(getApplicationContext()).cancelAll(); //Cancel all notifications cause none of the messages is unread
                } catch (Exception e) {
                    //Nothing to update
                }
            }
            // Recurring notifications are allowed exactly when at least one drawn row shows the
            // unread marker.
            appData.allowRecurringNotification = hasEnabledRecurrence;
        }

        // Below Android Q, the warning shows the first time and then again once 7 days have passed
        // since it last showed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The timestamp defaults to 0, so on first use the week test already passes. For
            // example, if the notice was shown at time T, it stays hidden at T plus 3 days and
            // shows again after T plus 7 days.
            long timestampCollected = prefs.getLong("timestampInfoAboutOldPhone", 0);
            boolean weekHasPassedSinceMessageWasShown = System.currentTimeMillis() > timestampCollected + DateUtils.WEEK_IN_MILLIS;

            if (weekHasPassedSinceMessageWasShown || !prefs.getBoolean("hasShownInfoAboutOldPhone", false)) {
                showAlertView("Appen bruges med en ældre udgave af Android", "Din version af Android kan muligvis medføre at visse funktioner ikke fungerer optimalt eller korrekt.");
                prefs.edit().putBoolean("hasShownInfoAboutOldPhone", true).apply();
                prefs.edit().putLong("timestampInfoAboutOldPhone", System.currentTimeMillis()).apply();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9 --> User has opened a new controller (tourDetailView)
        if (requestCode == 9) {
            //Refresh tourList
            startDataDownload();
        }
    }

    /**
     * Sets showHiddenText on one stop of one entry in dataArray. Out-of-range indexes throw, and
     * an entry without Stops fails when the stop is read.
     */
    private void setStopShowHiddenText(int taskIndex, int stopIndex, String value) {
        HashMap tempDict = (HashMap)dataArray.get(taskIndex);
        ArrayList stopsArrayDict = (ArrayList)tempDict.get("Stops");
        HashMap stopDict = (HashMap)stopsArrayDict.get(stopIndex);
        stopDict.put("showHiddenText", value);
        stopsArrayDict.set(stopIndex, stopDict);
        tempDict.put("Stops", stopsArrayDict);
        dataArray.set(taskIndex, tempDict);
    }

    @Override
    protected boolean isViewActive(String possibleViewName) {
        // The view name reported as active follows the same tourHistory test as the title.
        if (((GlobalAppData)getApplication()).tourHistory.equalsIgnoreCase("9")) {
            return possibleViewName.equalsIgnoreCase("TourOverviewHistory");
        } else {
            return possibleViewName.equalsIgnoreCase("TourOverview");
        }
    }

    // ------------------- Network connection

    private void requestTaskFromServer() {
        // Asks for the next tour with no reference. Its success reply shows a toast but does not
        // refetch, because the type is not Status.
        showMessageForRequest = true;
        sendRequestToServer("NextTour", "", "");
    }

    private void requestSetStatusReceived() {
        GlobalAppData appData = (GlobalAppData)getApplication();
        if (!appData.isLoggedIn()) {
            return;
        }
        // Collects the references of entries with status "0" that have a non-null Reference. For
        // example, statuses 0, 1, 0 give two <reference> elements.
        if (!hasSentStatus && dataArray != null) {
            ArrayList tempReferences = new ArrayList();
            for (int i = 0; i < dataArray.size(); i++) {
                HashMap tempDict = (HashMap)dataArray.get(i);
                if (tempDict != null) {
                    if (tempDict.containsKey("Reference")) {
                        if (tempDict.get("Reference") != null) {
                            if (tempDict.containsKey("Status")) {
                                String statusString = (String)tempDict.get("Status");
                                if (statusString.equalsIgnoreCase("0")) { //Update only tasks that has not yet received anything
                                    tempReferences.add((String)tempDict.get("Reference"));
                                }
                            }
                        }
                    }
                }
            }

            if (tempReferences.size() > 0) {
                //add all references to the string in "<reference></reference>" format
                String referenceXML = "";
                for (int j = 0; j < tempReferences.size(); j++) {
                    String temp = (String)tempReferences.get(j);
                    referenceXML += "<reference>" + temp + "</reference>";
                }
                // Status-received is sent without a toast, and hasSentStatus is set immediately so
                // later layouts do not resend it before the reply arrives.
                showMessageForRequest = false;
                sendRequestToServer("Status", referenceXML, "1");
                hasSentStatus = true;
            }
        }
    }

    /**
     * Sends status "2" for a single reference with the toast enabled. The reply then triggers a
     * refetch because the type is Status.
     */
    private void requestSetStatusRead(String reference) {
        showMessageForRequest = true;
        sendRequestToServer("Status", reference, "2");
    }

    /**
     * Like the read request, but sends status "3".
     */
    private void requestSetStatusCompleted(String reference) {
        showMessageForRequest = true;
        sendRequestToServer("Status", reference, "3");
    }

    private void sendRequestToServer(String requestType, String reference, String status) {
        GlobalAppData appData = (GlobalAppData)getApplication();

        String params = "";
        String urlToUse = "";
        String referenceXML = reference;
        // Only status "1" accepts a pre-wrapped list of reference elements. Every other status
        // wraps the single reference given, so an empty reference becomes an empty element.
        if (status.equalsIgnoreCase("1")) {
            //Status received. The references are already wrapped, so there can be any number of references in one message.
        } else {
            referenceXML = "<reference>" + reference + "</reference>"; //Wrap the single reference in a reference element
        }

        // The user value is the agreement and the username joined by a dot.
        String user = appData.getAgreement() + "." + appData.getUsername();

        params += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<!-- Metode: POST /flex/flexmessages/  -->" +
                "<!-- Port: 443 -->" +
                "<!-- "+ debugParams+";"+debugParamsLocation+"-->";
        params += "<FlexMessages>";
        params += "    <RecordType>FlexMessages</RecordType>";
        params += "<WebPrefix>" + appData.getPrefix() + "</WebPrefix>";
        params += "<FlexMessage>";
        params += "<vehicle>" + appData.getVehicle() + "</vehicle>";
        params += "        <user>" + user + "</user>";
        params += "<type>" + requestType + "</type>";
        params += referenceXML;
        params += "<status>" + status + "</status>";
        // The body also carries the user's current longitude, latitude and a timestamp from the
        // utilities helper.
        params += "<longitude>" + appData.getUserLongitude() + "</longitude>";
        params += "<latitude>" + appData.getUserLatitude() + "</latitude>";
        params += "<time>" + Utilities.getEasyTimestamp() + "</time>";
        params += "</FlexMessage>";
        params += "</FlexMessages>";



        // Uses the same endpoint rule as startDataDownload: a selector above 1 uses production,
        // anything else uses test.
        if (appData.requestEndpointSelector > 1) {
            urlToUse = appData.customerSettings.flex_prod_dataAPIlink + "/flex/flexmessages/";
        } else {
            urlToUse = appData.customerSettings.test_dataAPIlink + "/flex/flexmessages/";
        }
        // Set before the request starts so the reply handled in processDownloadedData knows
        // whether to refetch.
        fetchDataAfterSuccess = requestType.equalsIgnoreCase("Status");
        startXMLDataDownloadFromLink(urlToUse, params, true);
        Log.d("APP_debug", "Sent request for server. Type:" + requestType + ",Reference:" + reference + ",Status:" + status + ",Params:" + params);
    }

    @Override
    protected boolean hideBackArrow() {
        // The back arrow is hidden, and onBackPressed below does nothing, so this screen cannot be
        // left by back navigation.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this view
    }
}
