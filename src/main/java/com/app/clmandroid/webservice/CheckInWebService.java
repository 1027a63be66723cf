/*
 * Sends one event check-in to the server as JSON, downloads all check-ins of an event as CheckIn
 * objects, and asks the server to undo check-ins for a group of people. Every request URL is built
 * on mainClass.requestUrl. The mainClass object, taken from the context in the constructor, also
 * supplies the device ID and the GMT clock. The send and undo methods return true only when the
 * server answers HTTP 200; they print network errors and return false otherwise. The list download
 * reports failure instead through the shared isServerResponseSuccess and isServerResponseError
 * flags on mainClass. All calls block on the network, which Android does not allow on the main
 * thread.
 */
package com.app.clmandroid.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.app.clmandroid.domain.CheckIn;
import com.app.clmandroid.domain.Person;
import com.app.clmandroid.ui.Constants;
import com.app.clmandroid.ui.MainClass;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInWebService {

	private Context context = null;
	private MainClass mainClass = null;
	/**
	 * Overwritten by each getCheckInList call with the downloaded array, or with null when the
	 * download failed.
	 */
	JSONArray jsonArrayCheckIn = null;

	private static final String TAG_CheckIn = "";

	private static final String TAG_EventID = "EventID";
	private static final String TAG_PersonID = "PersonID";
	private static final String TAG_CheckInDateTime = "CheckInDateTime";
	private static final String TAG_ModifiedDate = "ModifiedDate";
	private static final String TAG_CheckInSignatureImage = "CheckInSignatureImage";
	private static final String TAG_ModifiedBy = "ModifiedBy";
	private static final String TAG_AppId = "AppID";
	private static final String TAG_CheckInStatus="CheckInStatus";
	private static final String TAG_NewRegistration = "IsRegisteredFromChekinApp";

	public CheckInWebService(Context _context) {

		this.context = _context;
		// The application object must be MainClass; any other Application subclass makes this cast
		// throw ClassCastException.
		mainClass = (MainClass) context.getApplicationContext();
	}
	
	public boolean sendCheckInDetails(CheckIn checkIn,String checkinimage ) {
	    
		String deviceId = mainClass.getDeviceId(context);
		
		if(deviceId.equals(Constants.NO_PERMISSION))
		{
			// Posted to the main thread: this runs on the sync worker thread, which has no Looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, "Cannot access Device ID , please restart app", Toast.LENGTH_LONG).show();
				}
			});
			return false;
		}

		
		String finalUrl = mainClass.requestUrl + "/api/eventcheckin/PostCheckIn";
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(finalUrl);

	    try {
			
	    	JSONObject holder = new JSONObject();
	    	holder.put(TAG_EventID, checkIn.getEventID());
	    	holder.put(TAG_PersonID, checkIn.getPersonID());
	    	holder.put(TAG_CheckInDateTime, checkIn.getCheckInDateTime());
	    	// ModifiedDate is the moment of sending, not the check-in time carried by the object.
	    	holder.put(TAG_ModifiedDate, mainClass.getCurrentGMTDateTime());
	    	holder.put(TAG_CheckInSignatureImage,checkinimage.trim());
	    	holder.put(TAG_ModifiedBy, checkIn.getModifiedBy());
	    	
	    	
	    	// A check-in time held as the text "null" in any case, which org.json's getString
	    	// gives for a JSON null, sends status "0"; any other text sends "1". A Java null time
	    	// makes equalsIgnoreCase throw NullPointerException, which the generic catch turns
	    	// into a false result.
	    	if (checkIn.getCheckInDateTime().equalsIgnoreCase("null")) {
				holder.put(TAG_CheckInStatus, "0");
	    	}else{
	    		holder.put(TAG_CheckInStatus, "1");
	    	}

			holder.put(TAG_NewRegistration,checkIn.getIsNewRegistration());
			holder.put(TAG_AppId, deviceId);

			StringEntity entity = new StringEntity(holder.toString());


			Log.e("Request", "Request :- " + holder.toString());

			httpPost.setHeader("Content-type", "application/json");

			httpPost.setEntity(entity);

			HttpResponse httpResponse = httpclient.execute(httpPost);
			Log.e("response code", "response code:- "+ httpResponse.getStatusLine().getStatusCode());
			Log.e("sdsada", finalUrl);
			// Only exactly 200 counts, so a 201 or 204 answer falls through to false. Success also
			// stamps mainClass.checkInSyncTime with the current GMT time, a field the check-out
			// service sets too.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				mainClass.checkInSyncTime = mainClass.getCurrentGMTDateTime();
				return true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Catches JSONException and runtime errors such as a null signature image reaching
			// trim, so these failures end as false rather than an exception.
			e.printStackTrace();
		}

		return false;
	}

   
	
	/*Get Check In List*/
	
	public ArrayList<CheckIn> getCheckInList(long eventId) {
		
		// Downloads every check-in of eventId and maps each to a CheckIn. A failed download gives
		// an empty list with the error flags set. A JSON error partway returns the check-ins
		// parsed before the bad entry.
		String finalUrl = mainClass.requestUrl + "/api/eventcheckin/GetEventCheckIn/"
				+ eventId;

		JSONParser jsonParser = new JSONParser(context);


		ArrayList<CheckIn> checkInList = new ArrayList<CheckIn>();
		
		jsonArrayCheckIn = jsonParser.getJSONArrayFromUrl(finalUrl);

		if (jsonArrayCheckIn != null) {
			try {
				// looping through all check-ins
				for (int i = 0; i < jsonArrayCheckIn.length(); i++) {
					
					JSONObject checkIn = jsonArrayCheckIn.getJSONObject(i);

					/*Create CheckIn Object*/
					CheckIn checkInObject = new CheckIn();
					// IDs arrive as strings and are parsed here. A non-numeric value throws
					// NumberFormatException, which the JSONException catch does not handle, so it
					// reaches the caller.
					checkInObject.setEventID(Long.parseLong(checkIn.getString(TAG_EventID)));
					checkInObject.setPersonID(Long.parseLong(checkIn.getString(TAG_PersonID)));
					checkInObject.setCheckInDateTime(checkIn.getString(TAG_CheckInDateTime));
					checkInObject.setModifiedDate(checkIn.getString(TAG_ModifiedDate));
					checkInObject.setCheckInSignatureImage(checkIn.getString(TAG_CheckInSignatureImage));
					checkInObject.setModifiedBy(Long.parseLong(checkIn.getString(TAG_ModifiedBy)));
					// Downloaded rows are marked synched with source 0 and type 1; the check-out
					// download uses type 2 for the same CheckIn class.
					checkInObject.setSynched(true);
					checkInObject.setCheckInSource(0);
					checkInObject.setType(1);

					
					checkInList.add(checkInObject);
					
					
				}
			} catch (JSONException e) {
				mainClass.isServerResponseSuccess=false;
				mainClass.isServerResponseError=true;
				Log.e("JSON Parser", "Error parsing data " + e.toString());
				e.printStackTrace();
			}
		}else{
			mainClass.isServerResponseSuccess=false;
			mainClass.isServerResponseError=true;
		}
		Log.i("parsing data ","" + checkInList.size());
		return checkInList;

		
	}
	
	/*Undo Check In Web Service*/
	public boolean undoCheckInWebService(ArrayList<Person> personsList) {
		

		// eventId ends up as the last person's event, so the list is expected to hold persons of
		// one event.
		long eventId = 0;
		String undochekinBody = "";
		for (int i = 0; i < personsList.size(); i++) {
			
			Person person = personsList.get(i);
			
			eventId = person.getEventID();
			undochekinBody  += person.getPersonID() + ",";
			
		}
		
		// The IDs are joined with commas and the trailing one is cut off: persons 12 and 34 of
		// event 7 give the path UndoCheckin/7/12,34. An empty list leaves the body empty, so
		// substring(0, -1) throws StringIndexOutOfBoundsException, which no catch here handles;
		// callers must pass at least one person.
		String finalUrl = mainClass.requestUrl + "/api/EventCheckIn/UndoCheckin/"+ eventId+"/"+undochekinBody.substring(0, undochekinBody.length()-1);

		try {
			Log.i("Request", "Request: " + finalUrl);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(finalUrl);

			// execute POST request
			HttpResponse response = httpClient.execute(post);
			Log.i("response code", "response code:- "
					+ response.getStatusLine().getStatusCode());
			
			// No request body is sent; the event and persons travel only in the path, and only a
			// 200 answer means the undo succeeded.
			if (response.getStatusLine().getStatusCode() == 200) {

				return true;
			}
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
}
