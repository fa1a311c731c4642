/*
 * Static Android helpers that launch dial, mail, browser and map intents, style text views, format
 * dates, times and timestamps, build an MD5-based id, and keep four JSON-array log files in
 * app-private storage. Each print*WithMessage call writes to logcat, then printToLog reads the
 * whole matching file, appends an entry holding the message, timestamp and version, and rewrites
 * the file. getAllLogs and getDebugLog read those files back, getLogString bundles them into one
 * JSON object, and clearLogs resets each file to an empty array. The class has no fields, so the
 * log files are the only state its methods share.
 */
package com.pritedex.flextour4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {

	// Actions
	
	protected static void callNumber(Context context, String rawNumber) {

		// Any exception here is caught and sent to the error log rather than thrown, including a
		// null rawNumber and a context that is not an Activity, which the cast on the
		// startActivity line requires.
		try {
		
			// The prefix is added only when "tel:" appears nowhere in the string, so "12345678"
			// becomes "tel:12345678" and an existing "tel:" URI is left unchanged.
			if (!rawNumber.contains("tel:")) {
				rawNumber = "tel:" + rawNumber;
			}
			Uri number = Uri.parse(rawNumber);
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to place
			// the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
			Utilities.printToEventLogWithMessage(context, "Calling number: " + rawNumber);
			((Activity) context).startActivity(callIntent);	
			
		} catch (Exception e) {
	
			Utilities.printToErrorLogWithMessage(context, "Exception when calling number. " + e.getMessage());
			
		}
		
	}
	
	/**
	 * Unlike openUrlLink, every failure here is caught and sent to the error log, so the caller
	 * never sees an exception.
	 */
	protected static void sendMail (Context context, String mailAddress, String subject, String message) {
		
		try {
			
			String intentMessage = message;
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			// EXTRA_EMAIL expects a String array, so the single address is wrapped in a
			// one-element array.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailAddress });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, intentMessage);
			Intent chooser = Intent.createChooser(emailIntent, context.getString(R.string.send_mail));
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity,
			// for example an application context.
			chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	        Utilities.printToEventLogWithMessage(context, "Starting email intent:" + subject);
	        context.startActivity(chooser);	
	        
		} catch (Exception e) {
			
			Utilities.printToErrorLogWithMessage(context, "Exception when sending mail. " + e.getMessage());
		
		}
        
	}
	
	/**
	 * There is no try block here, so a null url or a device with no browser makes the exception
	 * reach the caller.
	 */
	public static void openUrlLink(Context context, String url) {
	
		if (!url.contains("http")) {
			url = "https://" + url;
		}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		Utilities.printToEventLogWithMessage(context, "Starting URL browser activity");
		context.startActivity(browserIntent);
		
	}
	
	
	// Color
	
	protected static void styleTextview(TextView textview, String color) {
		
	    // A null font makes the three-argument overload leave the typeface as it is and apply only
	    // the color.
	    styleTextview(textview, color, null);

	}
	
	protected static void styleTextview(TextView textview, String color, String font) {
		
		// Style HEADER
		if(color != null && color.length() > 0) {	
			// Color.parseColor throws on strings it cannot parse. The exception is only logged, so
			// the view keeps its previous color.
			try {
				textview.setTextColor(Color.parseColor(color));
			}catch(Exception e) {
				Log.d("Exception", "Error in Utilities.styleTextview. Setting header color (" + color + "):" + e.getMessage());
			}
		}
		// Font names are matched case-insensitively. A null font changes nothing, while any other
		// unrecognised value, including "", resets the view to NORMAL.
		if (font != null) {
			if (font.equalsIgnoreCase("italic")) {
				// A null typeface with a style makes TextView take the default typeface in that
				// style.
				textview.setTypeface(null, Typeface.ITALIC);
			} else if (font.equalsIgnoreCase("bold")) {
				textview.setTypeface(null, Typeface.BOLD);
			} else if (font.equalsIgnoreCase("bold_italic")) {
				textview.setTypeface(null, Typeface.BOLD_ITALIC);
			} else {
				textview.setTypeface(null, Typeface.NORMAL);
			}
		}

	}

	
	// Maps functions
	
	public static void showMapsWithCoordinates(Context context, String latitudeRaw, String longitudeRaw, boolean navigate) {
		
		// The coordinates are inserted verbatim, without encoding. With "55.6" and "12.5" this
		// gives "geo:55.6,12.5?q=55.6,12.5&mode=d", and the repeated q places a pin at the point
		// instead of only centring the map there.
		Uri uri = Uri.parse("geo:" + latitudeRaw + "," + longitudeRaw + "?q=" + latitudeRaw + "," + longitudeRaw + "&mode=d");
		if (navigate) {
			// In navigate mode this URI replaces the geo URI and asks Maps for turn-by-turn
			// directions to the point.
			uri = Uri.parse("google.navigation:q=" + latitudeRaw + "," + longitudeRaw + "&mode=d");
		}
		
		Log.d("DEBUG", "Opening (c):" + uri.toString());
		// Create an Intent from uri. Set the action to ACTION_VIEW
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
		// Make the Intent explicit by setting the Google Maps package
		mapIntent.setPackage("com.google.android.apps.maps");
		// Attempt to start an activity that can handle the Intent
		if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
		    // The intent is started only if the Maps package can handle it. Otherwise a web URL is
		    // opened, so devices without the app still show the location.
		    context.startActivity(mapIntent);
		} else {
			// The web fallback uses daddr, the destination, for navigation, and q=loc: to show the
			// point.
			if (navigate) {
				Intent webIntent = new Intent(Intent.ACTION_VIEW, 
					       Uri.parse("http://maps.google.com/maps?mode=d" + "&daddr=" + latitudeRaw + "," + longitudeRaw));
				context.startActivity(webIntent); 
			} else {
				Intent webIntent = new Intent(Intent.ACTION_VIEW, 
					       Uri.parse("http://maps.google.com/maps?mode=d" + "&q=loc:" + latitudeRaw + "," + longitudeRaw));
				       context.startActivity(webIntent); 
			}
		}
		
	}
	
	public static void showMapsWithAddress(Context context, String addressRaw, boolean navigate) {
		
		// The address is encoded for the app URIs, so "Main St 1" becomes "Main%20St%201". The
		// "geo:0,0" part asks Maps to search for the query rather than centre on a point.
		Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(addressRaw));
		if (navigate) {
			uri = Uri.parse("google.navigation:q=" + Uri.encode(addressRaw));
		}
		
		Log.d("DEBUG", "Opening (a):" + uri.toString());
		// Create an Intent from uri. Set the action to ACTION_VIEW
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
		// Make the Intent explicit by setting the Google Maps package
		mapIntent.setPackage("com.google.android.apps.maps");
		// Attempt to start an activity that can handle the Intent
		if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
		    context.startActivity(mapIntent);
		} else {
			// Unlike the app URIs above, both fallback URLs append addressRaw without encoding it.
			if (navigate) {
				Intent webIntent = new Intent(Intent.ACTION_VIEW, 
					       Uri.parse("http://maps.google.com/maps?" + "daddr=" + addressRaw));
				context.startActivity(webIntent); 
			} else {
				Intent webIntent = new Intent(Intent.ACTION_VIEW, 
					       Uri.parse("http://maps.google.com/maps?" + "q=" + addressRaw));
					       context.startActivity(webIntent);
			}
		}
		
	}
	
	

	/**
	 * Only values below 10 get a leading zero, so (9, 5) gives "09:05" and (14, 30) gives "14:30".
	 * Values are not range-checked, so 100 prints as three digits.
	 */
	public static String getTimeString(int hour, int minute) {
		
		String timeOfDayStringHour = String.valueOf(hour);
		String timeOfDayStringMinutes = String.valueOf(minute);
		
		if (hour < 10) {
			timeOfDayStringHour = "0" + timeOfDayStringHour;
		}
		if (minute < 10) {
			timeOfDayStringMinutes = "0" + timeOfDayStringMinutes;
		}
		
		return timeOfDayStringHour + ":" + timeOfDayStringMinutes;
		
	}
	
	/**
	 * The month is printed exactly as passed, with no +1. Calendar.MONTH values are zero-based, so
	 * callers must convert them first. Month 3 and date 7 give "07/03/" followed by the year,
	 * which is not padded.
	 */
	public static String getVisualDateString(int year, int month, int date) {
		
		String dateOfMonthString = String.valueOf(date);
		String monthOfYearString = String.valueOf(month);
		String yearString = String.valueOf(year);

		if (month < 10) {
			monthOfYearString = "0" + monthOfYearString;
		}
		if (date < 10) {
			dateOfMonthString = "0" + dateOfMonthString;
		}

		return dateOfMonthString + "/" + monthOfYearString + "/" + yearString;
	
	}
	
	/**
	 * Same padding as getVisualDateString but without separators. With a one-based month and a
	 * four-digit year, this matches the ddMMyyyy layout of getRawTodayDate.
	 */
	public static String getRawDateString(int year, int month, int date) {
		
		String dateOfMonthString = String.valueOf(date);
		String monthOfYearString = String.valueOf(month);
		String yearString = String.valueOf(year);

		if (month < 10) {
			monthOfYearString = "0" + monthOfYearString;
		}
		if (date < 10) {
			dateOfMonthString = "0" + dateOfMonthString;
		}

		return dateOfMonthString + monthOfYearString + yearString;
	
	}
	
	/**
	 * Uses the current moment in the device's default time zone. The same holds for the other
	 * "today" and timestamp helpers, except getFlexTimestamp.
	 */
	public static String getRawTodayDate() {
		
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		String sDate = new SimpleDateFormat("ddMMyyyy").format(d.getTime());
		return sDate;
		
	}
	
	public static String getVisualTodayDate() {
		
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		String sDate = new SimpleDateFormat("dd/MM/yyyy").format(d.getTime());
		return sDate;
		
	}
	
	public static String getTodayTime() {
		
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		String sDate = new SimpleDateFormat("HH:mm").format(d.getTime());
		return sDate;
		
	}
	
	/**
	 * The pattern contains only one space, so the replace turns it into a single date/time
	 * separator, for example "20240101T09:30:00"-style output of the form yyyyMMddTHH:mm:ss.
	 */
	public static String getEasyTimestamp() {
		
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		String sDate = new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(d.getTime());
		return sDate.replace(" ", "T");
		
	}

	public static String getFlexTimestampShort() {

		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		String sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d.getTime());
		return sDate.replace(" ", "T");

	}
	
	/**
	 * Unlike the other timestamps, this one is formatted in UTC. Milliseconds follow a colon, not
	 * a dot, and a trailing "Z" is appended, giving the form yyyy-MM-ddTHH:mm:ss:SSSZ.
	 */
	public static String getFlexTimestamp() {
		
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC")); 
		String sDate = sdf.format(d.getTime());
		return sDate.replace(" ", "T") + "Z";

	}

	/**
	 * The hash input is the UTC timestamp followed by cardId, so ids differ across milliseconds.
	 * Two calls in the same millisecond with the same cardId give the same id, and a null cardId
	 * is hashed as the text "null".
	 */
	public static String getFlexId(String cardId) {

		return getMd5Hash(getFlexTimestamp() + cardId);

	}
	
	/**
	 * Used for every log entry's "timestamp", in local time with millisecond precision.
	 */
	public static String getRawTimestamp() {
		
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		String sDate = new SimpleDateFormat("dd/MM-yyyy HH:mm:ss.SSS").format(d.getTime());
		return sDate;
		
	}
	
	/**
	 * date must be non-null. It is formatted in the default time zone.
	 */
	public static String getTimeStringFromDate(Date date) {
		
		String sDate = new SimpleDateFormat("HH:mm").format(date.getTime());
		return sDate;
		
	}
	
	public static String getDateStringFromDate(Date date) {
		
		String sDate = new SimpleDateFormat("dd/MM/yyyy").format(date.getTime());
		return sDate;
		
	}
	
	
	// Logging
	
	public static void printToDebugLogWithMessage(Context context, String message) {
		
		// All four print* methods follow the same order: logcat first, then a write to the
		// matching file. Only the logcat tag and the file differ.
		Log.d("DebugLog", message);
		printToLog(context, "debug", message);
		
	}
	
	public static void printToInfoLogWithMessage(Context context, String message) {
		
		Log.d("InfoLog", message);
		printToLog(context, "info", message);
		
	}
	
	public static void printToEventLogWithMessage(Context context, String message) {
		
		Log.d("EventLog", message);
		printToLog(context, "event", message);
		
	}
	
	public static void printToErrorLogWithMessage(Context context, String message) {
		
		Log.d("ErrorLog", message);
		printToLog(context, "error", message);
		
	}
	
	/**
	 * printToLog is private and reached only through the four print* wrappers, so log is always
	 * one of the four names below.
	 */
	private static void printToLog(Context context, String log, String message) {
		
		String filePath = "";
		if (log.equalsIgnoreCase("info")) {
			
			filePath = "info.log";
			
		} else if (log.equalsIgnoreCase("event")) {
			
			filePath = "event.log";
			
		} else if (log.equalsIgnoreCase("error")) {
			
			filePath = "error.log";
			
		} else if (log.equalsIgnoreCase("debug")) {
			
			filePath = "debug.log";
			
		}
		
		String jsonString = "";
		StringBuffer datax = new StringBuffer("");
		JSONArray jArray;
		
		// The whole file is read back line by line and the lines are joined without newlines. This
		// works because the file is always written as a single compact JSON array.
		try {
			
			FileInputStream fIn = context.openFileInput(filePath);
			InputStreamReader isr = new InputStreamReader(fIn);
			BufferedReader buffreader = new BufferedReader(isr);
			String readString = buffreader.readLine();

			while (readString != null) {

				datax.append(readString);
				readString = buffreader.readLine();

			}
			isr.close();
			jsonString = datax.toString();
			
			// A missing file, which happens on the first entry, starts a new array. An unreadable
			// or unparsable file also becomes an empty array, so its old entries are replaced when
			// the file is rewritten below.
			jArray = new JSONArray(jsonString);
			
		} catch (FileNotFoundException e) {
			
			jArray = new JSONArray();
			
		} catch (IOException e) {
			
			jArray = new JSONArray();
			Log.d("ERROR", "IO Exception in reading log file:" + filePath);
			
		} catch (JSONException e) {
			
			jArray = new JSONArray();
			Log.d("ERROR", "JSON Exception in reading log file:" + filePath);
			
		}
		
		// If building the entry fails, jsonString still holds the text read above, so the file is
		// rewritten with that text and the message is not saved.
		try {
			
			JSONObject newJsonObject = new JSONObject();
			newJsonObject.put("message", message);
			String timestamp = getRawTimestamp();
			newJsonObject.put("timestamp", timestamp);
			newJsonObject.put("version", getVersionString());
			
			// Each call reads and rewrites the entire file, so a write takes time proportional to
			// the log's size until clearLogs empties it.
			jArray.put(newJsonObject);
			jsonString = jArray.toString();
			
		} catch (JSONException e) {
			
			Log.d("ERROR", "Error in adding new JSON object to JSON array");
			
		}
		
		try {
			
			// MODE_PRIVATE truncates the file, so it ends up containing exactly jsonString.
			FileOutputStream fOut = context.openFileOutput(filePath, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
		
			// Write the string to the file
			osw.write(jsonString);
			osw.flush();
			osw.close();
		
		} catch (Exception e) {
		
			e.printStackTrace();
		
		}
		
	}
	
	/**
	 * getAllLogs and getDebugLog always return non-null arrays, so the four keys are always
	 * filled. A failure while building the JSON object returns a plain-text message instead of
	 * JSON.
	 */
	public static String getLogString(Context context) {
		
		HashMap<String, JSONArray> allLogs = getAllLogs(context);
		HashMap<String, JSONArray> debugLog = getDebugLog(context);
		
		JSONArray errorLog = allLogs.get("error");
		JSONArray eventLog = allLogs.get("event");
		JSONArray infoLog = allLogs.get("info");
		JSONArray debugLogObj = debugLog.get("debug");
		
		JSONObject jsonObj = new JSONObject();
		
		try {
			
			jsonObj.put("errorLog", errorLog);
			jsonObj.put("eventLog", eventLog);
			jsonObj.put("infoLog", infoLog);
			jsonObj.put("debugLog", debugLogObj);
			
		} catch (Exception e) {
			
			return "Loggen kunne ikke exporteres. Message:" + e.getMessage();
			
		}
		
		return jsonObj.toString();
		
	}
	
	/**
	 * This fixed string is stamped into every log entry's "version" field.
	 */
	public static String getVersionString() {
		
		return "1.2.13";
		
	}

	public static void clearLogs(Context context) {
		
		// Every log file is overwritten with "[]", which printToLog and the readers parse as an
		// empty array.
		String jsonString = new JSONArray().toString();
		
		// Each file is reset in its own try block, so a failure on one file does not stop the
		// others from being cleared.
		try {
				
			FileOutputStream fOut = context.openFileOutput("debug.log", Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
					
			// Write the string to the file
			osw.write(jsonString);
			osw.flush();
			osw.close();
					
		} catch (Exception e) {
					
			e.printStackTrace();
					
		}
		
		try {
				
			FileOutputStream fOut = context.openFileOutput("info.log", Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
					
			// Write the string to the file
			osw.write(jsonString);
			osw.flush();
			osw.close();
					
		} catch (Exception e) {
					
			e.printStackTrace();
					
		}
		
		try {
				
			FileOutputStream fOut = context.openFileOutput("event.log", Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
					
			// Write the string to the file
			osw.write(jsonString);
			osw.flush();
			osw.close();
					
		} catch (Exception e) {
					
			e.printStackTrace();
					
		}
		
		try {
				
			FileOutputStream fOut = context.openFileOutput("error.log", Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
					
			// Write the string to the file
			osw.write(jsonString);
			osw.flush();
			osw.close();
					
		} catch (Exception e) {
					
			e.printStackTrace();
					
		}
		
	}
	
	/**
	 * Reads info, event and error logs in the same way printToLog does, and also dumps each file
	 * to logcat. A missing or unparsable file gives an empty array, so the map always holds three
	 * non-null arrays under "info", "event" and "error".
	 */
	public static HashMap<String, JSONArray> getAllLogs(Context context) {
		
		String jsonString = "";
		
		// Info log
		StringBuffer infoLog = new StringBuffer("");
		JSONArray infoLogJarray;
		String infoLogPath = null;	// Used in exception if needed
		
		try {
			
			infoLogPath = "info.log";
			FileInputStream infoIn = context.openFileInput(infoLogPath);
			InputStreamReader isr = new InputStreamReader(infoIn);
			BufferedReader buffreader = new BufferedReader(isr);
			String readString = buffreader.readLine();

			while (readString != null) {

				infoLog.append(readString);
				readString = buffreader.readLine();

			}
			isr.close();
			Log.d("INFO LOG READ", infoLog.toString());
			jsonString = infoLog.toString();
			infoLogJarray = new JSONArray(jsonString);
			
		} catch (FileNotFoundException e) {
			
			infoLogJarray = new JSONArray();
			
		} catch (IOException e) {
			
			infoLogJarray = new JSONArray();
			Log.d("ERROR", "IO Exception in reading log file:" + infoLogPath);
			
		} catch (JSONException e) {
			
			infoLogJarray = new JSONArray();
			Log.d("ERROR", "JSON Exception in reading log file:" + infoLogPath);
			
		}
		
		// Event log
		StringBuffer eventLog = new StringBuffer("");
		JSONArray eventLogJarray;
		String eventLogPath = null;	// Used in exception if needed
		
		try {
			
			eventLogPath = "event.log";
			FileInputStream eventIn = context.openFileInput(eventLogPath);
			InputStreamReader isr = new InputStreamReader(eventIn);
			BufferedReader buffreader = new BufferedReader(isr);
			String readString = buffreader.readLine();

			while (readString != null) {

				eventLog.append(readString);
				readString = buffreader.readLine();

			}
			isr.close();
			Log.d("EVENT LOG READ", eventLog.toString());
			jsonString = eventLog.toString();
			eventLogJarray = new JSONArray(jsonString);
			
		} catch (FileNotFoundException e) {
			
			eventLogJarray = new JSONArray();
			
		} catch (IOException e) {
			
			eventLogJarray = new JSONArray();
			Log.d("ERROR", "IO Exception in reading log file:" + eventLogPath);
			
		} catch (JSONException e) {
			
			eventLogJarray = new JSONArray();
			Log.d("ERROR", "JSON Exception in reading log file:" + eventLogPath);
			
		}
		
		// Error log
		StringBuffer errorLog = new StringBuffer("");
		JSONArray errorLogJarray;
		String errorLogPath = null;	// Used in exception if needed
		
		try {
			
			errorLogPath = "error.log";
			FileInputStream errorIn = context.openFileInput(errorLogPath);
			InputStreamReader isr = new InputStreamReader(errorIn);
			BufferedReader buffreader = new BufferedReader(isr);
			String readString = buffreader.readLine();

			while (readString != null) {

				errorLog.append(readString);
				readString = buffreader.readLine();

			}
			isr.close();
			Log.d("ERROR LOG READ", errorLog.toString());
			jsonString = errorLog.toString();
			errorLogJarray = new JSONArray(jsonString);
			
		} catch (FileNotFoundException e) {
			
			errorLogJarray = new JSONArray();
			
		} catch (IOException e) {
			
			errorLogJarray = new JSONArray();
			Log.d("ERROR", "IO Exception in reading log file:" + errorLogPath);
			
		} catch (JSONException e) {
			
			errorLogJarray = new JSONArray();
			Log.d("ERROR", "JSON Exception in reading log file:" + errorLogPath);
			
		}
		
		HashMap<String, JSONArray> toReturn = new HashMap<String, JSONArray>();
		
		toReturn.put("info", infoLogJarray);
		toReturn.put("event", eventLogJarray);
		toReturn.put("error", errorLogJarray);
		
		return toReturn;
		
	}
	
	/**
	 * Same read logic as getAllLogs, limited to debug.log, and returns a one-entry map under
	 * "debug" that getLogString reads separately.
	 */
	public static HashMap<String, JSONArray> getDebugLog(Context context) {
		
		String jsonString = "";
				
		// Debug log
		StringBuffer debugLog = new StringBuffer("");
		JSONArray debugLogJarray;
		String debugLogPath = null;	// Used in exception if needed
		
		try {
			
			debugLogPath = "debug.log";
			FileInputStream debugIn = context.openFileInput(debugLogPath);
			InputStreamReader isr = new InputStreamReader(debugIn);
			BufferedReader buffreader = new BufferedReader(isr);
			String readString = buffreader.readLine();

			while (readString != null) {

				debugLog.append(readString);
				readString = buffreader.readLine();

			}
			isr.close();
			Log.d("DEBUG LOG READ", debugLog.toString());
			jsonString = debugLog.toString();
			debugLogJarray = new JSONArray(jsonString);
			
		} catch (FileNotFoundException e) {
			
			debugLogJarray = new JSONArray();
			
		} catch (IOException e) {
			
			debugLogJarray = new JSONArray();
			Log.d("ERROR", "IO Exception in reading log file:" + debugLogPath);
			
		} catch (JSONException e) {
			
			debugLogJarray = new JSONArray();
			Log.d("ERROR", "JSON Exception in reading log file:" + debugLogPath);
			
		}
		
		HashMap<String, JSONArray> toReturn = new HashMap<String, JSONArray>();
		
		toReturn.put("debug", debugLogJarray);
		
		return toReturn;
		
	}
	
	/**
	 * Year, month and day-of-month are compared in the default time zone. So 23:59 and 00:01 on
	 * the next day are different days, while two instants hours apart on the same calendar date
	 * count as the same day.
	 */
	public static boolean isDateSameDayAsDate(Date firstDate, Date secondDate) {
		
		Calendar cal1 = Calendar.getInstance();
	    cal1.setTime(firstDate);
	    Calendar cal2 = Calendar.getInstance();
	    cal2.setTime(secondDate);
	    boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
	                      cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
	                      cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

	    return sameDay;
		
	}

	/**
	 * The input is hashed with the platform default charset and returned as lowercase hex.
	 */
	private static String getMd5Hash(String inputstring) {
		try {
			// Create MD5 hash
			byte bytes[] = MessageDigest.getInstance("MD5").digest(inputstring.getBytes());

			// Create hex string, left-padded with zeros to 32 characters
			String hexString = new BigInteger(1, bytes).toString(16);
			// BigInteger drops leading zero digits, so a digest whose first byte is below 0x10
			// prints as fewer than 32 characters. Zeros are prepended until the length is exactly
			// 32.
			while (hexString.length() < 32) {
				hexString = "0" + hexString;
			}
			return hexString;
		} catch (NoSuchAlgorithmException exception) {
			Log.e("MD5", exception.getLocalizedMessage());
		}
		return "00000000000000000000000000000000";
	}
    /**
     * Same date part as getEasyTimestamp, yyyyMMdd in local time, with no time and no separator.
     */
    public static String getEasyTimestampDate() {

        Calendar cal = Calendar.getInstance();
        Date d = cal.getTime();
        String sDate = new SimpleDateFormat("yyyyMMdd").format(d.getTime());
        return sDate;

    }
    public static String getEasyTimestampTime() {

        Calendar cal = Calendar.getInstance();
        Date d = cal.getTime();
        // Two fixed zeros follow the six time digits, so 14:05:09 gives "14050900". The result is
        // always 8 characters.
        String sTime = new SimpleDateFormat("HHmmss").format(d.getTime()) + "00";
        return sTime;

    }
}
