package com.pritedex.flextour4;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 *    Set the sourcelink and the postparameters in the given variables.
 *    then call the lockParser function and then the execute of the parser (parser.execute(this))
 *    wait a given time or for the task to clear the running flag
 *    if success is false check the errorstring variable and display it
 *    then call the getXMLobject to get your result.
 *
 * </p>
 */
public class XMLparser  extends AsyncTask <Application, Void, Void> {
    /**
     * Not read anywhere in this class.
     */
    private static final String ns = null;

    private static final String authUser = "YOUR_AUTH_USER";
    private static final String authPass = "YOUR_AUTH_PASSWORD";

    String sourceLink ;
    String postParameters =  "";
    Map<String, Object> xmlData;
    /**
     * Only meaningful once running is false; set to true only after parse() returns without
     * throwing.
     */
    boolean success = false;
    boolean running = false;
    /**
     * True until a run starts, so it also reads true for a parser that was never executed.
     */
    boolean cancelled = true;
    String errorString = "";
    boolean expectResponse = true;
    /**
     * Matched case-insensitively against element names; see isArrayTag.
     */
    private  ArrayList<String> arrayTags = new ArrayList<>();
    private  ArrayList<String> attributeTags = new ArrayList<>();

    public XMLparser(){
        sourceLink  = "";
        postParameters =  "";
        xmlData = new HashMap<>();
        success = false;
        running  =false;
        cancelled = true;
        expectResponse = true;
        errorString = "No error message set";
        arrayTags = new ArrayList<>();
        attributeTags = new ArrayList<>();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancelled = true;
        running = false;
    }

    public void setArrayTags(ArrayList<String> arrays) {
        // The list is copied, so later changes to the caller's list do not affect parsing.
        arrayTags = new ArrayList<>(arrays);
    }

    public void setAttributeTags (ArrayList<String> attributes) {
        attributeTags = new ArrayList<>(attributes);
    }

    public void lockParser(){
        // Set before execute() so that a caller polling getRunning() does not see false before
        // doInBackground starts.
        running = true; // marked as running until onPostExecute clears it
    }

    public Map<String, Object> getXMLObject(){
       return xmlData;
    }

    public String getErrorString() {
        return errorString;
    }

    public boolean getSuccess(){
        return success;
    }

    public boolean getRunning(){
        return running;
    }

    public boolean getCancelled(){
        return cancelled;
    }

    public void setSourceLink(String source){
        sourceLink = source;
    }

    public void setPostParameters(String parameters){
        postParameters = parameters;
    }

    @Override
    // An XMLobject is created that contains an hierarchy representation of the XML
    // following the XML elements.
    // Supported elements:: Dictionary = HashMap<>, Array = ArrayList<>, Values = String
    protected Void doInBackground(Application... params) {
        InputStream inputStream;
        // Also set here in case lockParser was not called; cancelled false marks that a run has
        // begun.
        running = true;
        success = false;
        cancelled = false;

        try {
            inputStream = getPostInputStream(sourceLink, postParameters);  // pass the inputstream to the parser
        } catch (UnsupportedEncodingException e) {
            Log.d("XMLparser", "UnsupportedEncodingException :" + e.getMessage()+"_"+ e.getStackTrace().toString());
            errorString = "UnsupportedEncodingException :"+e.getMessage();
            success = false;
            running = false;
            return null;   // return back without downloading
        } catch (IOException e) {
            // Read and connect timeouts also land here, and both branches give the user the same
            // message; xmlData keeps its earlier contents.
            Log.d("XMLparser", "IOException :" + e.getMessage()+"_"+ e.getStackTrace().toString());
            if ( "timeout".equalsIgnoreCase(e.getMessage()) ){
                errorString = "Serveren svarer ikke lige nu. Prøv igen senere";
            }else{
                errorString = "Serveren svarer ikke lige nu. Prøv igen senere";
            }
            success = false;
            running = false;
            return null;   // return back without downloading
        }catch (Exception e){
            Log.d("XMLparser", "Exception :" + e.getMessage()+"_"+ e.getStackTrace().toString());
            errorString = "Exception during URL connection:"+e.getMessage();
            success = false;
            running = false;
            return null;   // return back without downloading
        }

        // download the XML file and create the XMLobject (could take a long time)
        try {
            // xmlData is replaced only on this path, so every failure branch leaves the previous
            // result in place.
            xmlData = parse(inputStream);
            success = true;
        }catch(InterruptedIOException e){
            // errorString is assigned inside the log argument, so the message is both logged and
            // kept.
            Log.d("XMLparser exception", errorString = "InterruptedIOException: " + e.getMessage());
            success = false;
        }catch (Exception e) {
            Log.d("XMLparser exception", "Execution exception: "+e.getMessage());
            e.printStackTrace();
            errorString = "Exception during XML parsing:"+e.getMessage();
            success = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // AsyncTask runs this on the main thread only when the task was not cancelled. After
        // cancel(), onCancelled runs instead and clears running.
        running = false;
    }

    private Map<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, names keep their prefix as written, so a tag "ns:item" must be
            // listed as "ns:item".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take it from the XML declaration or byte order mark.
            parser.setInput(in, null);
            return readFeed(parser);
        }catch (Exception e)   {
            Log.d("XML parser error", "EXCEPTION: "+e.getMessage());
            throw e;
        }finally {
            // The stream is closed whether parsing finishes or throws.
            in.close();
        }
    }

    // return a dictinary for a given XML file
    private Map<String, Object> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {

        Map<String, Object> dictionary = new HashMap<>();

        int tagDepth = 0;
        StringBuilder tagValue = new StringBuilder("");
        // Entry i holds the container for the element open at depth i+1, and tagStack holds its
        // name at the same index. Both always have tagDepth entries.
        ArrayList<Object> objectStack = new ArrayList<>();  // contains the dictionary or array for the level
        ArrayList<String>  tagStack = new ArrayList<>();
        HashMap<String,Object> attributeList = new HashMap<>();

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
                // Start document
                objectStack.clear();
                tagStack.clear();
                // Clears state if the same parser instance is reused for a new document.
                dictionary.clear();
                attributeList.clear();
                tagDepth = 0;
            } else if (eventType == XmlPullParser.START_TAG) {

                // A start tag of XML element  found. Put this on the stack so that we can create and populate values when we get to the end tag.
                // BUT if Attribute start tag put this in as a Dictionary
                // If an array element create an ArrayList used to collect the children
                // else create a dictionary and if children dictionaries exists the parent will be updated with the child
                // output of this function is a populated dictionary

                if (isAttributeTag(parser.getName())){
                    HashMap<String,String> dict = new HashMap<>();
                    for(int i = 0;i < parser.getAttributeCount();i++){
                        dict.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    // Keyed by tag name, so a later start tag with the same name replaces the
                    // attributes. The lookup at the end tag gets the attributes of the latest
                    // start tag with that name.
                    attributeList.put(parser.getName(),dict);
                }
                tagStack.add(parser.getName());

                if (isArrayTag(parser.getName())){
                    objectStack.add(new ArrayList<>());
                }else{
                    objectStack.add(new HashMap<String, Object>());
                }
                tagDepth ++;
                // Text is only kept for leaves. Any text before a child element is dropped when
                // the child starts.
                tagValue.setLength(0);

            } else if (eventType == XmlPullParser.END_TAG) {

                // A end tag of XML element  found
                // put the value on the stack to the parent Dictionary or Array
                // if in top level create a new Dictionary and add to the main dictionary

                tagDepth --; // lower tag level

                // After the decrement, tagDepth indexes the closing element and tagDepth - 1
                // indexes its parent.
                if (tagDepth > 0){
                    // populate the parent with the given value
                    // make sure that we deal with arrays and dictionaries and strings
                    if (isArrayTag(tagStack.get(tagDepth - 1)) && isArrayTag(tagStack.get(tagDepth))){
                        // parent and child are arrays, so the child's list is one entry of the parent
                        ((ArrayList) objectStack.get(tagDepth - 1)).add(objectStack.get(tagDepth));
                    }else if (isArrayTag(tagStack.get(tagDepth - 1))){

                        //parent is an array, the child is handled as a dictionary
                        HashMap<String, Object> tempObject = (HashMap<String, Object>) objectStack.get(tagDepth);

                        if (isAttributeTag(tagStack.get(tagDepth))){  // array and dictionary in which we use the attribute data as well
                            HashMap<String, Object> attributeDict = new HashMap<>();
                            attributeDict.put("Attributes", attributeList.get(tagStack.get(tagDepth)));
                            // An element with no child elements gets its text as Content.
                            // Otherwise the child dictionary is used and its text is dropped.
                            if (tempObject.size() == 0)  {
                                attributeDict.put("Content", tagValue.toString());
                            }else{
                                attributeDict.put("Content", tempObject);
                            }
                            ((ArrayList) objectStack.get(tagDepth - 1)).add(attributeDict);

                        }else{ // array and dictionary no attributes
                            if (tempObject.size() == 0)  {
                                ((ArrayList) objectStack.get(tagDepth - 1)).add(tagValue.toString());
                            }else{
                                ((ArrayList) objectStack.get(tagDepth - 1)).add(tempObject);}
                        }

                    }else{

                        // put the  Array or dictionary in the parent dictionary
                        if (isArrayTag(tagStack.get(tagDepth))) {

                            if (isAttributeTag(tagStack.get(tagDepth))) {  // array and dictionary in which we use the attribute data as well
                                HashMap<String, Object> attributeDict = new HashMap<>();
                                attributeDict.put("Attributes", attributeList.get(tagStack.get(tagDepth)));
                                // For an array tag, Content is the list itself, even when it is
                                // empty.
                                attributeDict.put("Content", objectStack.get(tagDepth));

                                // Repeated attribute-array tags under one parent are collected in
                                // a single list, one {Attributes, Content} entry each.
                                if ( ((HashMap) objectStack.get(tagDepth - 1)).containsKey(parser.getName()) ) {
                                    // Key already exists and holds an Array, so add the Attribute entry to it

                                    ArrayList<Object> tempArray = (ArrayList) ((HashMap) objectStack.get(tagDepth - 1)).get(parser.getName());
                                    tempArray.add(attributeDict);

                                    ((HashMap) objectStack.get(tagDepth - 1)).put(parser.getName(), tempArray);

                                }else{
                                    // Key does not exist yet, create a new array to hold the Attribute
                                    ArrayList<Object> tempArray = new ArrayList<>();
                                    tempArray.add(attributeDict);

                                    ((HashMap) objectStack.get(tagDepth - 1)).put(parser.getName(), tempArray);
                                }

                            }else{  // array and dictionary no attributes
                                // Without attributes, a later array with the same name replaces
                                // the earlier one.
                                ArrayList<Object> tempArray = (ArrayList) objectStack.get(tagDepth);
                                ((HashMap) objectStack.get(tagDepth - 1)).put(parser.getName(), tempArray);
                            }
                        }else{
                            //  dictionary but we need to check for dictionary content, or add the value for the element as key
                            if (isAttributeTag(tagStack.get(tagDepth))) {  // array and dictionary in which we use the attribute data as well
                                HashMap<String, Object> attributeDict = new HashMap<>();
                                HashMap <String, Object> tempDict = (HashMap<String, Object>) objectStack.get(tagDepth);
                                attributeDict.put("Attributes", attributeList.get(tagStack.get(tagDepth)));
                                if (tempDict.size() == 0 )   {
                                    attributeDict.put("Content", tagValue.toString());
                                }else{
                                    attributeDict.put("Content", tempDict);
                                }
                                ((HashMap) objectStack.get(tagDepth - 1)).put(parser.getName(), attributeDict);
                            } else {
                                HashMap  tempDict = (HashMap) objectStack.get(tagDepth);

                                // Example: <Name>A</Name> becomes "A", and an empty <Name/>
                                // becomes "".
                                if (tempDict.size() == 0)  {
                                    ((HashMap) objectStack.get(tagDepth - 1)).put(parser.getName(), tagValue.toString());
                                }else{
                                    ((HashMap) objectStack.get(tagDepth - 1)).put(parser.getName(), objectStack.get(tagDepth));
                                }
                            }
                        }
                    }
                }else {   // end of a dictionary or array in the top level
                    // The root becomes the single key of the result, for example {Root: {Name:
                    // "A"}}. The root's attributes and any text it holds directly are not
                    // included.
                    if (!isArrayTag(parser.getName())) {
                        dictionary.put(parser.getName(), ((HashMap)objectStack.get(0))); // this is a Dictionary from the top level
                    } else {
                        dictionary.put(parser.getName(), ((ArrayList)objectStack.get(0))); // this is an Array from the top level
                    }
                }
                // Pops the closing element so that both stacks stay at length tagDepth.
                objectStack.remove(tagDepth);
                tagStack.remove(tagDepth);
                tagValue.setLength(0);

            } else if (eventType == XmlPullParser.TEXT) {

                //A value found
                tagValue.append(parser.getText());
            }
            eventType = parser.next();
        }
        return dictionary;
    }

    private boolean isArrayTag (String value){

        // if no tags then return False
        if (arrayTags == null) return false;

        // Example: with "Items" listed, <Items><Item>x</Item><Item>y</Item></Items> becomes
        // {Items: ["x", "y"]}.
        for (int i = 0; i < arrayTags.size(); i++ ){
            if (arrayTags.get(i).equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    private boolean isAttributeTag (String value){

        // if no tags then return False
        if (attributeTags == null) return false;

        for (int i = 0; i < attributeTags.size(); i++ ){
            if (attributeTags.get(i).equalsIgnoreCase(value)) return true;
        }
        return false;
    }


    private InputStream getPostInputStream (String urlString, String parameters) throws IOException{

        int postDataLength;
        byte[] postData;  // POST body

        // Convert POST data to UTF-8
        postData = parameters.getBytes(StandardCharsets.UTF_8);
        // Byte length, not character count: "ø" counts as 2 for Content-Length.
        postDataLength = postData.length;

        // Add authentication
        String credentials = authUser+":"+authPass;
        // NO_WRAP keeps line breaks out of the header value.
        String encodedCredentials = Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        // Make the post call
        URL obj = new URL(urlString);
        // Get the Internet handle to use for the connection
        HttpURLConnection urlConnection = (HttpURLConnection) obj.openConnection();

        // Set read timeout.
        urlConnection.setReadTimeout(30000); // milliseconds
        // Set connect timeout.
        urlConnection.setConnectTimeout(10000);
        // All request properties must be set before getOutputStream, which opens the connection.
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        // Required for writing the POST body.
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", "application/xml");
        urlConnection.setRequestProperty("Connection", "keep-alive");
        urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
        urlConnection.setRequestProperty("X-FT4-ORIGIN", "APP");
        urlConnection.setRequestProperty("X-FT4-START", Utilities.getFlexTimestamp());
        // Derived from the same parameter string that forms the body.
        urlConnection.setRequestProperty("X-FT4-ID", Utilities.getFlexId(parameters));
        urlConnection.setRequestProperty("Authorization", "Basic " + encodedCredentials);
        urlConnection.setUseCaches(false);

        // Create the data output stream
        try (DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream())) {
            wr.write(postData);
            wr.flush();
        }

        // The connection is already open from getOutputStream, so this call has no further effect.
        urlConnection.connect();

        // Errors are handled by the caller of this method
        return urlConnection.getInputStream();
    }

    public void printDataToLog(){
        printElement (xmlData);
    }


    private void printElement (Object element){
        if (element instanceof HashMap) {
            Log.d("Dict start", "---------");
            Map<String, Object> dictionary = (Map<String, Object>) element;
            for (String key : dictionary.keySet()) {
                Log.d("Dict key",key);
                printElement(dictionary.get(key));
            }
            Log.d("Dict End", "---------");
        }else if (element instanceof  ArrayList) {
            Log.d("Array start", "---------");
            for (int i = 0;i < ((ArrayList)element).size(); i++) {
                printElement(((ArrayList)element).get(i));
            }
            Log.d("Array end", "---------");
        }else{
            Log.d("Element", String.valueOf(element));

        }
    }
}
