/*
 * Shows one tour's stops as swipeable pages in a popup screen and reports the tour's status to a
 * server as XML messages. onCreateExtra wires the close button, builds the pager and its adapter,
 * and queues a pass that sizes the pager to the tallest stop. layoutThisView then sets the stop
 * count, shows or hides the done button and the hidden text, and starts a repeating bounce that
 * hints at further pages until the user touches the pager. Each page is a stopFragment that reads
 * its stop map by index from the application-wide detailStopList. startDataDownload and the done
 * button send status messages through sendRequestToServerWithType, and requestIndex tells
 * processDownloadedData which one was sent.
 */
package com.pritedex.flextour4;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class TourDetailViewController extends baseViewActivity {
    /**
     * Which server request is outstanding: 0 means none, 1 the status "2" message from
     * startDataDownload, and 2 the status "3" completion message. processDownloadedData branches
     * on it and resets it to 0.
     */
    private int requestIndex = 0;
    private Button doneButton;
    private ViewPager stopPager;
    private ScreenSlidePagerAdapter pagerAdapter;
    private TextView hiddenTextLabel;
    protected Context thisActivity;


    /**
     * True while the bounce hint should run. onCreateExtra sets it, and the first touch on the
     * pager clears it for the rest of the screen's life.
     */
    private Boolean showBounce= Boolean.FALSE;

    private int detailArrayIndex=0;
    /**
     * Page count the adapter reports. It stays 0, so the pager has no pages, until layoutThisView
     * copies the stop list size and notifies the adapter.
     */
    private int stopCount=0;

    /**
     * Created on the thread that constructs the activity, so bounceRunnable runs on that thread's
     * looper, where the pager can be driven.
     */
    private Handler bounceHandler = new Handler();

    private ValueAnimator animator = new ValueAnimator();
    /**
     * Sign applied to the animated value: 1 on the forward pass and -1 after the repeat, so the
     * drag direction flips on the way back.
     */
    private int animFactor;

    /**
     * Each run plays at most one bounce: a fake drag of up to 100 px away from the current page
     * and back again.
     */
    private Runnable bounceRunnable = new Runnable() {
        @Override
        public void run() {
            // Bounces only while the user has not touched the pager and there is a second page to
            // hint at. The runnable reschedules itself every 3 s either way, so it keeps polling
            // after bouncing stops, until onDestroy removes it.
            if(showBounce && (pagerAdapter.getCount()>1)) {
                try {
                    // Skips a new bounce while the previous one is still running, so two
                    // animations never drive the same fake drag.
                    if (!animator.isRunning()) {
                        animator = new ValueAnimator();

                        animator.removeAllUpdateListeners();
                        animator.removeAllListeners();
                        // Worked pass: values run from 0 to -100 over 300 ms, then one REVERSE
                        // repeat runs them from -100 back to 0 over another 300 ms. A full bounce
                        // takes 600 ms, well inside the 3 s repost interval.
                        animator.setIntValues(0, -100);
                        animator.setDuration(300);

                        animator.setRepeatCount(1);
                        animator.setRepeatMode(ValueAnimator.REVERSE);

                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                try {
                                    // Each update drags by the current animated value times
                                    // animFactor. Going forward, 1 × (0..-100) gives negative
                                    // offsets. After the repeat, -1 × (-100..0) gives positive
                                    // ones, which pull the page back.
                                    final Integer value = animFactor * (Integer) animation.getAnimatedValue();
                                    // beginFakeDrag must come before fakeDragBy, so the first
                                    // update of a bounce starts the drag and later updates reuse
                                    // it.
                                    if (!stopPager.isFakeDragging()) {
                                        stopPager.beginFakeDrag();
                                    }
                                    stopPager.fakeDragBy(value);

                                } catch (Exception e) {

                                }
                            }
                        });
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The forward pass uses the raw negative values.
                                animFactor = 1;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Ends the fake drag so the pager settles back on a page once the
                                // bounce finishes.
                                if (stopPager != null) {
                                    stopPager.endFakeDrag();
                                }

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                                // Flips the sign for the reverse pass so the offsets turn
                                // positive.
                                animFactor = -1;
                            }


                        });
                        animator.start();
                    }

                } catch (Exception e) {
                    Log.d("ERROR_debug", "Error in view pager bounce: " + e.getMessage());
                }

            }

            bounceHandler.postDelayed(this,3000);
        }
    };

    @Override
    protected Boolean useLogoutHandler() {
        return Boolean.FALSE;
    }

    @Override
    protected void onDestroy() {
        // Without this, the runnable would keep reposting itself and driving the pager after the
        // activity is destroyed.
        bounceHandler.removeCallbacks(bounceRunnable);
        super.onDestroy();
    }


    @Override
    protected void onCreateExtra() {
        // Sets up everything layoutThisView relies on later: the close button, the pager and its
        // adapter, the touch handler that stops the bounce, and the hidden text label. Turning
        // showBounce on here does not start bouncing; that waits until layoutThisView posts the
        // runnable.
        thisActivity=this;
        final ImageButton closeButton = (ImageButton) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestIndex=0;
        showBounce=Boolean.TRUE;
        final GlobalAppData gad=(GlobalAppData) getApplication();
        detailArrayIndex=0;
        stopPager=(ViewPager)findViewById(R.id.pagerScrollView);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        // The adapter hands this context to every page fragment it creates.
        pagerAdapter.thisAct=thisActivity;
        stopPager.setAdapter(pagerAdapter);
        // Any touch on the pager turns the bounce off. Returning false leaves the event to the
        // pager itself, so swiping still works.
        stopPager.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent motionEvent){
                showBounce=Boolean.FALSE;
                return false;
            }
        });
        hiddenTextLabel=(TextView) findViewById(R.id.hiddenTextLabel);
        //size the pager to fit the tallest stop page
        stopPager.post( new Runnable() {
            // Queued on the pager's message queue, so it runs after onCreateExtra returns. For
            // each stop it sums heights in dp, section by section, in the same way stopFragment
            // decides what to show, and keeps the largest sum.
            public void run() {
                int stopHeightMax=0;
                for(int i=0;i<gad.detailStopList.size();i++){
                    int stopHeight=0;
                    HashMap<String, Object> stop = (HashMap<String, Object>) gad.detailStopList.get(i);
                    try{
                        // Payment row: 120 dp when Content is non-empty. It gets 40 dp when
                        // Content is empty, and also when Payment or Content is missing or not a
                        // string, because those cases throw into the catch.
                        HashMap<String, Object> payment = (HashMap<String, Object>) stop.get("Payment");
                        String paymentString = (String) payment.get("Content");
                        if (!paymentString.equalsIgnoreCase("")) {
                            stopHeight+=120;
                        }else{
                            stopHeight+=40;
                        }
                    }catch (Exception e){
                        stopHeight+=40;
                    }


                    try {
                        // Name adds a header and a line, 80 dp. A missing name throws and adds
                        // nothing.
                        String nameString = (String) stop.get("Name");
                        if (!nameString.equalsIgnoreCase("")) {
                            stopHeight+=40+40;
                        }
                    }catch(Exception e){

                    }
                    try {
                        String adr1String = (String) stop.get("Adr");
                        String adrTypeString = (String) stop.get("AdrType");
                        String adr2String = (String) stop.get("Adr2");
                        String postalCodeString = (String) stop.get("Zipcode");
                        String cityString = (String) stop.get("City");
                        // hasAddress makes the 40 dp address header count once, for whichever
                        // address field is found first; Adr counts it together with its own line.
                        // Example: with Adr empty and AdrType and City set, AdrType gives 40 plus
                        // the 40 header, the city line gives 40, for 120 dp.
                        Boolean hasAddress=Boolean.FALSE;
                        if ((adr1String != null) && (adr1String.length() > 0)) {
                            stopHeight+=40+40;
                            hasAddress=Boolean.TRUE;
                        }
                        if ((adrTypeString != null) && (adrTypeString.length() > 0)) {
                            stopHeight+=40;
                            if(!hasAddress){
                                stopHeight+=40;
                                hasAddress=Boolean.TRUE;
                            }
                        }
                        if ((adr2String != null)&&(adr2String.length() > 0)) {
                            stopHeight+=40;
                            if(!hasAddress){
                                stopHeight+=40;
                                hasAddress=Boolean.TRUE;
                            }
                        }
                        // Postal code and city share one 40 dp line, counted once if either of
                        // them is present.
                        if (((postalCodeString != null) && (postalCodeString.length() > 0)) || ((cityString != null) && (cityString.length() > 0))) {
                            if(!hasAddress){
                                stopHeight+=40;
                                hasAddress=Boolean.TRUE;
                            }
                            stopHeight+=40;
                        }
                    }catch(Exception e){

                    }
                    try {
                        String phoneNumberString = (String) stop.get("Phone");
                        if((phoneNumberString==null)){
                            phoneNumberString="";
                        }
                        if (phoneNumberString.length() > 0) {
                            // Phone adds a 40 dp header plus 60 dp for the tappable row.
                            stopHeight+=40+60;
                        }
                    }catch(Exception e){

                    }


                    //for padding
                    stopHeight+=35;

                    // 55 is the sum for a stop that has only the 40 dp empty-payment allowance and
                    // the 35 dp padding, so such a stop adds 0 to the maximum. A full stop with
                    // payment, name, Adr and phone sums 120+80+80+100+35 = 415 dp.
                    if(stopHeight==55){
                        stopHeight=0;
                    }
                    Log.d("APP_debug","Calculated height for pager:"+stopHeight);
                    // The maximum over all stops sets the pager height, so the tallest page fits.
                    // With an empty list it stays 0.
                    stopHeightMax=Math.max(stopHeightMax,stopHeight);
                }

                ViewGroup.LayoutParams layoutParams=stopPager.getLayoutParams();
                Log.d("APP_debug","Pager height set to:"+stopHeightMax);
                //DP-> to px
                int calculatedHeight=(int)((float)stopHeightMax * getApplicationContext().getResources().getDisplayMetrics().density);
                layoutParams.height=calculatedHeight;
                stopPager.setLayoutParams(layoutParams);

            }});


    }


    @Override
    protected int getThisContentView() {
        return R.layout.tourdetaillayout;
    }




    @Override
    protected boolean isViewActive(String viewName){
        return false;
    }

    @Override
    protected boolean isViewPopup(){
        return true;
    }



    protected boolean startDataDownload(){
        final GlobalAppData gad=((GlobalAppData)getApplication());
        // Acts only for detailStatus "0" or "1". It warns if the payment popup setting is on and
        // any stop has payment content, then sends a status "2" message with requestIndex 1. It
        // returns false whether or not a message was sent.
        if(gad.detailStatus.equalsIgnoreCase("0") || gad.detailStatus.equalsIgnoreCase("1")){
            Boolean shouldShowPopup=gad.getPaymentPopupOn();
            Boolean hasPaymentContent=Boolean.FALSE;
            int detailStopCount = gad.detailStopList.size();
            for(int i=0;i<detailStopCount;i++){
                try {
                    // A stop without Payment or Content throws and is skipped, so it never sets
                    // hasPaymentContent.
                    HashMap<String, Object> stop = (HashMap<String, Object>) gad.detailStopList.get(i);

                    HashMap<String, Object> payment = (HashMap<String, Object>) stop.get("Payment");
                    String paymentString = (String) payment.get("Content");
                    if (paymentString.length() > 0) {
                        hasPaymentContent=Boolean.TRUE;
                    }
                }catch(Exception e){

                }
            }
            if(shouldShowPopup && hasPaymentContent){
                showAlertView("Bemærk","Der kræves betaling på denne tur.");
            }

            requestIndex=1;
            sendRequestToServerWithType("Status","2");
        }
        return false;
    }
    protected void processDownloadedData(){
        // Only requestIndex 2, the completion message, has an effect: it shows a toast, sets
        // result code 1 and closes the screen. Case 2 runs on through the empty case 1 and default
        // bodies, and requestIndex returns to 0 whichever case ran.
        switch(requestIndex){
            case 2: {
                Toast toast = Toast.makeText(getApplicationContext(), "Opgaven er udført", Toast.LENGTH_LONG);
                toast.show();
                setResult(1);
                finish();

            }
            case 1:{

            }
            default:{

            }
        }
        requestIndex=0;
    }


    protected void layoutThisView(){
        // Depends on onCreateExtra having run, since it uses stopPager, pagerAdapter and
        // hiddenTextLabel, which are assigned there.
        final GlobalAppData gad=((GlobalAppData)getApplication());
        doneButton=(Button)findViewById(R.id.doneButton);


        // Shows no done button for detailStatus "3" or tourHistory "9". Otherwise, tapping the
        // button sends the completion status.
        if( gad.detailStatus.equalsIgnoreCase("3")||gad.tourHistory.equalsIgnoreCase("9")){
            doneButton.setVisibility(View.GONE);
        }else{
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestSetStatusCompleted();


                }
            });
        }

        // An empty stop list hides the pager and leaves stopCount as it was. Otherwise stopCount
        // must be set before notifyDataSetChanged so the adapter reports the new page count.
        if(gad.detailStopList.size()==0) {
            stopPager.setVisibility(View.GONE);
        }else{
            stopCount=gad.detailStopList.size();
            pagerAdapter.notifyDataSetChanged();
            stopPager.setVisibility(View.VISIBLE);
            stopPager.setCurrentItem(0);
        }

        if(gad.detailHiddenText.length() == 0) {
            hiddenTextLabel.setVisibility(View.GONE);
        }else{
            hiddenTextLabel.setVisibility(View.VISIBLE);
            hiddenTextLabel.setText(gad.detailHiddenText);
        }
        // First bounce comes 1.5 s after layout. The runnable then repeats itself every 3 s until
        // the screen is destroyed.
        bounceHandler.postDelayed(bounceRunnable,1500);
    }

    private void requestSetStatusCompleted(){
        // requestIndex is set before sending so processDownloadedData treats the response as the
        // completion.
        requestIndex=2;
        //post back completed
        sendRequestToServerWithType("Status","3");
    }
    private void sendRequestToServerWithType(String messageType, String status){
        // Builds a FlexMessages document with one FlexMessage. It carries the vehicle, the user
        // reference, the message type, detailReference, the status, the user's position and a
        // timestamp, then posts it.
        GlobalAppData gad=((GlobalAppData)getApplication());

        String theXML = "";

        String prefix=gad.getPrefix();
        String userName=gad.getUsername();
        String agreement=gad.getAgreement();
        String messageGuid=gad.detailReference;

        // The user reference joins agreement and username with a dot.
        String UserReference=agreement+"."+userName;

        String vehicle=gad.getVehicle();

        theXML += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<!-- Metode: POST /flex/flexmessages/  -->" +
                "<FlexMessages>" +
                "    <RecordType>FlexMessages</RecordType>" +
                "    <WebPrefix>" + xmlEscape(prefix) + "</WebPrefix>";
        theXML += "    <FlexMessage>";
        theXML += "        <vehicle>" + xmlEscape(vehicle) + "</vehicle>";
        theXML += "        <user>" + xmlEscape(UserReference) + "</user>";
        theXML += "        <type>" + messageType + "</type>";
        theXML += "        <reference>" + xmlEscape(messageGuid) + "</reference>";
        theXML += "        <status>" + status + "</status>";
        theXML += "        <longitude>" + gad.getUserLongitude()+ "</longitude>";
        theXML += "        <latitude>" + gad.getUserLatitude() + "</latitude>";
        theXML += "        <time>" + Utilities.getEasyTimestamp() + "</time>";
        theXML += "    </FlexMessage>";

        theXML += "</FlexMessages>";
        // A requestEndpointSelector above 1 picks the prod data API link; any other value picks
        // the test link. /flex/flexmessages/ is appended to either.
        startXMLDataDownloadFromLink(gad.requestEndpointSelector > 1 ?
                        gad.customerSettings.flex_prod_dataAPIlink + "/flex/flexmessages/" :
                        gad.customerSettings.test_dataAPIlink + "/flex/flexmessages/",
                theXML, true);
    }

    // escapes markup characters in values placed into the request XML
    private static String xmlEscape(String value) {
        // htmlEncode replaces <, >, &, and quote characters with entities so a value cannot open
        // or close elements. A null value returns null.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Supplies one stopFragment per stop. FragmentStatePagerAdapter keeps only nearby pages alive
     * and saves state for the rest, so getItem can be called again for a page the user comes back
     * to.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public Context thisAct;
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public void notifyDataSetChanged(){
            super.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets the shared stop list by reference plus its index, so it reads the
            // stop data as it stands when its view is created.
            final GlobalAppData gad=((GlobalAppData)getApplication());
            Log.d("APP_debug","Get item "+position);
            stopFragment fragm= new stopFragment();
            fragm.thisActivity=thisAct;
            fragm.detailStopList=gad.detailStopList;
            fragm.stopIndex = position;
            return fragm;
        }

        @Override
        public int getCount() {
            return stopCount;
        }

    }
    /**
     * The adapter fills thisActivity, stopIndex and detailStopList before the fragment is shown,
     * and onCreateView builds the page from them.
     */
    public static class stopFragment extends Fragment{
        public Context thisActivity;
        public int stopIndex=0;
        public ArrayList<Object> detailStopList= new ArrayList<>();

        ViewGroup rootView;
        TextView pageHeader;
        TextView paymentHeader;
        TextView paymentLabel;
        TextView nameHeader;
        TextView nameLabel;
        TextView adressHeader;
        LinearLayout addressContainer;
        TextView adress1Label;
        TextView adressTypeLabel;
        TextView adress2Label;
        TextView postalCodeLabel;
        TextView cityLabel;
        ImageButton navigationButton;

        LinearLayout phoneContainer;
        TextView phoneHeader;
        TextView phoneLabel;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            rootView = (ViewGroup) inflater.inflate(R.layout.lineartourstop, container, false);
            pageHeader=(TextView) rootView.findViewById(R.id.pageHeader);
            paymentHeader=(TextView) rootView.findViewById(R.id.paymentHeader);
            paymentLabel=(TextView) rootView.findViewById(R.id.paymentLabel);
            nameHeader=(TextView) rootView.findViewById(R.id.nameHeader);
            nameLabel=(TextView) rootView.findViewById(R.id.nameLabel);
            adressHeader=(TextView) rootView.findViewById(R.id.adressHeader);
            addressContainer=(LinearLayout) rootView.findViewById(R.id.addressContainer);
            adress1Label=(TextView) rootView.findViewById(R.id.adress1Label);
            adressTypeLabel=(TextView) rootView.findViewById(R.id.adressTypeLabel);
            adress2Label=(TextView) rootView.findViewById(R.id.adress2Label);
            postalCodeLabel=(TextView) rootView.findViewById(R.id.postalCodeLabel);
            cityLabel=(TextView) rootView.findViewById(R.id.cityLabel);
            navigationButton=(ImageButton) rootView.findViewById(R.id.navigationButton);

            phoneContainer=(LinearLayout) rootView.findViewById(R.id.phoneContainer);
            phoneHeader=(TextView) rootView.findViewById(R.id.phoneHeader);
            phoneLabel=(TextView) rootView.findViewById(R.id.phoneLabel);

            try {
                // If the index is past the end of the list or the stop is not a map, control lands
                // in the final catch. That catch replaces the page header with an error text
                // asking the user to close the view and refresh.
                final HashMap<String, Object> stop = (HashMap<String, Object>) detailStopList.get(stopIndex);


                try {
                    // For stopIndex 1 in a five-stop list, the header reads "Stop 2 af 5".
                    pageHeader.setText("Stop " + (stopIndex + 1) + " af " + detailStopList.size());
                } catch (Exception e) {
                    Log.d("ERROR_debug", "Unable to set pageHeader at index " + stopIndex + ":" + e.getMessage());
                }
                // Turns true as soon as any section shows. If none does, the page header is hidden
                // as well.
                Boolean hasContent = Boolean.FALSE;
                try {
                    paymentHeader.setText("Betaling");
                    // The payment section shows only when Payment, its Content and its Attributes
                    // all resolve and Content is non-empty. Any missing piece throws, and the
                    // catch hides the header and label.
                    HashMap<String, Object> payment = (HashMap<String, Object>) stop.get("Payment");
                    String paymentString = (String) payment.get("Content");
                    paymentLabel.setText(paymentString);
                    HashMap<String, Object> attributes = (HashMap<String, Object>) payment.get("Attributes");
                    String colorString = (String) attributes.get("color");
                    Utilities.styleTextview(paymentLabel, colorString);
                    if (paymentLabel.getText().toString().equalsIgnoreCase("")) {
                        paymentHeader.setVisibility(View.GONE);
                        paymentLabel.setVisibility(View.GONE);
                    } else {
                        hasContent = Boolean.TRUE;
                    }
                } catch (Exception e) {
                    paymentHeader.setVisibility(View.GONE);
                    paymentLabel.setVisibility(View.GONE);
                    Log.d("ERROR_debug", "Unable to set payment header or label at index " + stopIndex + ":" + e.getMessage());
                }

                try {
                    nameHeader.setText("Navn");
                    String nameString = (String) stop.get("Name");
                    nameLabel.setText(nameString);
                    // setText with null leaves the label empty, so a missing name hides the
                    // section the same way an empty one does.
                    if (nameLabel.getText().toString().equalsIgnoreCase("")) {
                        nameHeader.setVisibility(View.GONE);
                        nameLabel.setVisibility(View.GONE);
                    } else {
                        hasContent = Boolean.TRUE;
                    }
                } catch (Exception e) {
                    nameHeader.setVisibility(View.GONE);
                    nameLabel.setVisibility(View.GONE);
                    Log.d("ERROR_debug", "Unable to set name header or label at index " + stopIndex + ":" + e.getMessage());
                }
                try {
                    adressHeader.setText("Adresse");

                    // Each address field shows only when non-empty. If at least one shows,
                    // hasAddress reveals the container and the header.
                    Boolean hasAddress = Boolean.FALSE;
                    String adr1String = (String) stop.get("Adr");
                    if ((adr1String != null) && (adr1String.length() > 0)) {
                        hasAddress = Boolean.TRUE;
                        hasContent = Boolean.TRUE;

                        adress1Label.setText(adr1String);
                        adress1Label.setVisibility(View.VISIBLE);
                    } else {
                        adress1Label.setVisibility(View.GONE);
                    }
                    String adrTypeString = (String) stop.get("AdrType");
                    if ((adrTypeString != null) && (adrTypeString.length() > 0)) {
                        hasAddress = Boolean.TRUE;
                        hasContent = Boolean.TRUE;
                        adressTypeLabel.setText(adrTypeString);
                        adressTypeLabel.setVisibility(View.VISIBLE);
                    } else {
                        adressTypeLabel.setVisibility(View.GONE);
                    }
                    String adr2String = (String) stop.get("Adr2");
                    if ((adr2String != null) && (adr2String.length() > 0)) {
                        hasAddress = Boolean.TRUE;
                        hasContent = Boolean.TRUE;
                        adress2Label.setText(adr2String);
                        adress2Label.setVisibility(View.VISIBLE);
                    } else {
                        adress2Label.setVisibility(View.GONE);
                    }
                    String postalCodeString = (String) stop.get("Zipcode");
                    if ((postalCodeString != null) && (postalCodeString.length() > 0)) {
                        hasAddress = Boolean.TRUE;
                        hasContent = Boolean.TRUE;
                        postalCodeLabel.setText(postalCodeString);
                        postalCodeLabel.setVisibility(View.VISIBLE);
                    } else {
                        postalCodeLabel.setVisibility(View.GONE);
                    }
                    String cityString = (String) stop.get("City");
                    if ((cityString != null) && (cityString.length() > 0)) {
                        hasAddress = Boolean.TRUE;
                        hasContent = Boolean.TRUE;
                        cityLabel.setText(cityString);
                        cityLabel.setVisibility(View.VISIBLE);
                    } else {
                        cityLabel.setVisibility(View.GONE);
                    }
                    if (hasAddress) {
                        addressContainer.setVisibility(View.VISIBLE);
                        adressHeader.setVisibility(View.VISIBLE);
                    } else {
                        addressContainer.setVisibility(View.GONE);
                        adressHeader.setVisibility(View.GONE);
                    }
                    String latitudeString = (String) stop.get("Latitude");
                    if ((latitudeString == null)) {
                        latitudeString = "";
                    }
                    String longitudeString = (String) stop.get("Longitude");
                    if ((longitudeString == null)) {
                        longitudeString = "";
                    }
                    // Green button with coordinates when Latitude and Longitude are both non-empty
                    // and an address is shown. Otherwise, yellow button with an address search
                    // when both Adr and Zipcode are shown. Otherwise the button is hidden.
                    if ((latitudeString.length() > 0) && (longitudeString.length() > 0) && (hasAddress)) {
                        navigationButton.setImageDrawable(getResources().getDrawable(R.drawable.fa_location_green, null));
                        navigationButton.setVisibility(View.VISIBLE);
                        HashMap<String, Object> info = new HashMap<String, Object>();
                        info.put("lat", latitudeString);
                        info.put("lon", longitudeString);
                        info.put("ctx", thisActivity);
                        // The tag carries the coordinates and context to the click listener. The
                        // listener reads the StartMapsNavigation preference, default false, on
                        // every tap.
                        navigationButton.setTag(info);
                        navigationButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashMap<String, Object> info = (HashMap<String, Object>) v.getTag();
                                String lat = (String) info.get("lat");
                                String lon = (String) info.get("lon");
                                Context ctx = (Context) info.get("ctx");
                                Boolean navigate = ctx.getSharedPreferences("com.pritedex.flextour4.preferences", Context.MODE_PRIVATE).getBoolean("StartMapsNavigation", false);
                                Utilities.showMapsWithCoordinates(ctx, lat, lon, navigate);
                            }
                        });
                    } else if ((hasAddress) && (adress1Label.getText().toString().length() > 0) && (postalCodeLabel.getText().toString().length() > 0)) {
                        navigationButton.setImageDrawable(getResources().getDrawable(R.drawable.fa_location_yellow, null));
                        navigationButton.setVisibility(View.VISIBLE);
                        HashMap<String, Object> info = new HashMap<String, Object>();
                        // The search text has the form "Adr , Zipcode City", with City left blank
                        // when it is null.
                        info.put("adr", adress1Label.getText().toString() + " , " + postalCodeLabel.getText().toString() + " " + (cityString == null ? "" : cityString));
                        info.put("ctx", thisActivity);
                        navigationButton.setTag(info);
                        navigationButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashMap<String, Object> info = (HashMap<String, Object>) v.getTag();
                                String adress = (String) info.get("adr");
                                Context ctx = (Context) info.get("ctx");
                                Boolean navigate = ctx.getSharedPreferences("com.pritedex.flextour4.preferences", Context.MODE_PRIVATE).getBoolean("StartMapsNavigation", false);
                                Utilities.showMapsWithAddress(ctx, adress, navigate);
                            }
                        });

                    } else {
                        navigationButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.d("ERROR_debug", "Unable to add address or navigation button at index " + stopIndex + ":" + e.getMessage());
                }
                try {
                    phoneHeader.setText("Telefon");
                    String phoneString = (String) stop.get("Phone");
                    if ((phoneString == null)) {
                        phoneString = "";
                    }
                    phoneLabel.setText(phoneString);
                    if (phoneString.length() > 0) {
                        hasContent = Boolean.TRUE;
                        phoneContainer.setVisibility(View.VISIBLE);
                        phoneHeader.setVisibility(View.VISIBLE);
                        HashMap<String, Object> info = new HashMap<String, Object>();
                        info.put("phone", phoneString);
                        info.put("ctx", thisActivity);
                        phoneContainer.setTag(info);

                        phoneContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashMap<String, Object> info = (HashMap<String, Object>) v.getTag();
                                final String phone = (String) info.get("phone");
                                final Context ctx = (Context) info.get("ctx");

                                // A comma means several numbers. Spaces are removed before
                                // splitting, so "12 34,56" becomes "1234" and "56" in a picker
                                // dialog. A single number is called directly.
                                if (phone.contains(",")) {
                                    final String[] phones = phone.replace(" ", "").split(",");
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
                                    alertDialog.setTitle("Hvilket nummer vil du ringe til?");
                                    alertDialog.setItems(phones, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int index) {
                                            Utilities.callNumber(ctx, phones[index]);
                                        }
                                    });
                                    alertDialog.setNegativeButton("Fortryd", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int index) {
                                            dialog.dismiss();
                                        }
                                    });

                                    alertDialog.show();
                                } else {
                                    Utilities.callNumber(ctx, phone);
                                }
                            }
                        });


                    } else {
                        phoneHeader.setVisibility(View.GONE);
                        phoneContainer.setVisibility(View.GONE);
                    }
                    // Checked after every other section has had its chance to set hasContent.
                    if (!hasContent) {
                        pageHeader.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.d("ERROR_debug", "Unable to add phone number at index " + stopIndex + ":" + e.getMessage());
                }

            }catch(Exception e){
                // Reached only when the stop itself cannot be read. Failures inside a single
                // section are caught by that section's own handler.
                pageHeader.setText("Fejl i data. Luk visningen og opdater data for at fortsætte.");
            }
            Log.d("APP_debug", "Actual text in page header:"+pageHeader.getText().toString());
            return rootView;
        }
    }


}
