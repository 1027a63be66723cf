/*
 * Posts one check-out to the server as JSON, downloads an event's check-outs, and asks the server
 * to undo check-outs for a group of people. Check-outs reuse the CheckIn class. The check-out time
 * is read from and stored into its check-in time field, the check-out signature goes into its
 * check-in signature field, and downloaded records get type 2. The mainClass object, taken from
 * the context in the constructor, supplies the base URL, device ID, GMT clock and the shared
 * server-response flags. Send and undo return true only on HTTP 200.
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

public class CheckOutWebService {

	private Context context = null;
	private MainClass mainClass = null;
	/**
	 * Holds the check-out array from the latest getCheckOutList call, or null after a failed
	 * download; each call replaces it.
	 */
	JSONArray jsonArrayCheckIn = null;

	private static final String TAG_CheckIn = "";

	private static final String TAG_EventID = "EventID";
	private static final String TAG_PersonID = "PersonID";
	private static final String TAG_CheckOutDateTime = "CheckOutDateTime";
	private static final String TAG_ModifiedDate = "ModifiedDate";
	private static final String TAG_CheckOutSignatureImage = "CheckOutSignatureImage";
	private static final String TAG_ModifiedBy = "ModifiedBy";
	private static final String TAG_CheckOutStatus="CheckOutStatus";
	private static final String TAG_AppId = "AppID";

	
	public CheckOutWebService(Context _context) {

		this.context = _context;
		mainClass = (MainClass) context.getApplicationContext();
	}
	
	public boolean sendCheckOutDetails(CheckIn checkIn,String checkoutimage) {
		
		String deviceId = mainClass.getDeviceId(context);
		
		// Without a readable device ID nothing is sent and false is returned at once; the toast
		// only informs the user.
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
		
		
		String finalUrl = mainClass.requestUrl + "/api/eventcheckin/PostCheckOut";
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(finalUrl);

		try {

			JSONObject holder = new JSONObject();
			holder.put(TAG_EventID, checkIn.getEventID());
	    	holder.put(TAG_PersonID, checkIn.getPersonID());
	    	// The check-out time is taken from the CheckIn object's check-in time field, the same
	    	// field getCheckOutList fills with the server's CheckOutDateTime.
	    	holder.put(TAG_CheckOutDateTime, checkIn.getCheckInDateTime());
	    	holder.put(TAG_ModifiedDate, mainClass.getCurrentGMTDateTime());
	    	holder.put(TAG_CheckOutSignatureImage,checkoutimage.trim());
	    	holder.put(TAG_ModifiedBy, checkIn.getModifiedBy());
	    	// Unlike a check-in, the status is always "1"; there is no "null" time test here.
	    	holder.put(TAG_CheckOutStatus, "1");
			holder.put(TAG_AppId, deviceId);

			StringEntity entity = new StringEntity(holder.toString());

			Log.i("Request", "Request :- " + holder.toString());

			httpPost.setHeader("Content-type", "application/json");

			httpPost.setEntity(entity);
		
			HttpResponse httpResponse = httpclient.execute(httpPost);
			
			Log.i("response code","response code:- "+ httpResponse.getStatusLine().getStatusCode());
			// Only 200 counts as success, and success stamps checkInSyncTime, the same field the
			// check-in send updates, with the current GMT time.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				
				mainClass.checkInSyncTime = mainClass.getCurrentGMTDateTime();
				return true;

			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// The broad catch turns a JSONException, or a NullPointerException from a null
			// signature string, into a false result.
			e.printStackTrace();
		}

		return false;
	}

   
	
	/*Get Check Out List*/
	
	public ArrayList<CheckIn> getCheckOutList(long eventId) {
		
		// Returns the event's check-outs as CheckIn objects. The list is empty with the error
		// flags set when the download fails. It holds only the entries before the bad one when a
		// JSON error stops the loop.
		String finalUrl = mainClass.requestUrl + "/api/eventcheckin/GetEventCheckOut/"
				+ eventId;

		JSONParser jsonParser = new JSONParser(context);


		ArrayList<CheckIn> checkInList = new ArrayList<CheckIn>();
		
		jsonArrayCheckIn = jsonParser.getJSONArrayFromUrl(finalUrl);

		if (jsonArrayCheckIn != null) {
			try {
				// looping through all check-outs
				for (int i = 0; i < jsonArrayCheckIn.length(); i++) {
					
					JSONObject checkIn = jsonArrayCheckIn.getJSONObject(i);

					/*Create CheckIn Object*/
					CheckIn checkInObject = new CheckIn();
					checkInObject.setEventID(Long.parseLong(checkIn.getString(TAG_EventID)));
					checkInObject.setPersonID(Long.parseLong(checkIn.getString(TAG_PersonID)));
					checkInObject.setCheckInDateTime(checkIn.getString(TAG_CheckOutDateTime));
					checkInObject.setModifiedDate(checkIn.getString(TAG_ModifiedDate));
					checkInObject.setCheckInSignatureImage(checkIn.getString(TAG_CheckOutSignatureImage));
					checkInObject.setModifiedBy(Long.parseLong(checkIn.getString(TAG_ModifiedBy)));
					checkInObject.setSynched(true);
					checkInObject.setCheckInSource(0);
					// Type 2 marks these records as check-outs; they are also flagged synched with
					// source 0, as they came from the server.
					checkInObject.setType(2);

					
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
	
	/*Undo Check Out Web Service*/
	public boolean undoCheckOutWebService(ArrayList<Person> personsList) {
		

		// eventId is overwritten on every pass, so the last person's event is the one sent.
		long eventId = 0;
		String undochekoutBody = "";
		for (int i = 0; i < personsList.size(); i++) {
			
			Person person = personsList.get(i);
			
			eventId = person.getEventID();
			undochekoutBody  += person.getPersonID() + ",";
			
		}
		
		// The path is UndoCheckOut under the EventCheckIn controller. Persons 5, 8 and 9 of event
		// 3 give UndoCheckOut/3/5,8,9 once the trailing comma is cut. An empty list makes
		// substring(0, -1) throw StringIndexOutOfBoundsException outside the try, so at least one
		// person is required.
		String finalUrl = mainClass.requestUrl + "/api/EventCheckIn/UndoCheckOut/"+ eventId+"/"+undochekoutBody.substring(0, undochekoutBody.length()-1);
		
		try {
			Log.i("Request", "Request: " + finalUrl);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(finalUrl);

			// execute POST request
			HttpResponse response = httpClient.execute(post);
			Log.i("response code", "response code:- "
					+ response.getStatusLine().getStatusCode());
			
			// The POST has no body; any status other than 200, such as 404, returns false.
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
