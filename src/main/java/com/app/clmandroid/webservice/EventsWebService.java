/*
 * Downloads events from the server and turns each JSON record into an Events object, either as a
 * filtered list for a date, permission type and chapter list, or as a single event by ID. The list
 * path goes through JSONParser and then drops every event whose ID is already stored locally
 * through EventDAL, so only new events come back. The single-event path uses this class's own
 * getJSONFromUrl. That method reads the raw body into the static fields inputStream and json and
 * sets the shared success and error flags on mainClass. Both mappers fix EventStatus at 1 and
 * clear CheckInSynchDateTime, and both report download and JSON errors through those flags.
 */
package com.app.clmandroid.webservice;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.ui.MainClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsWebService {

	/**
	 * Static, so shared by every instance and every thread calling getJSONFromUrl; json keeps the
	 * last body read until the next call resets it.
	 */
	static InputStream inputStream = null;
	static String json = "";

	private Context context = null;
	private MainClass mainClass = null;

	private static final String TAG_Events = "";

	private static final String TAG_EventID = "EventID";
	private static final String TAG_EventTypeID = "EventTypeID";
	private static final String TAG_EventName = "EventName";
	private static final String TAG_EventStartDate = "EventStartDate";
	private static final String TAG_EventEndDate = "EventEndDate";
	private static final String TAG_IsSessionCheckRequired = "IsSessionCheckRequired";
	private static final String TAG_EventLocation = "EventLocation";
	private static final String TAG_EventTypeName = "EventTypeName";
	private static final String TAG_SynchDateTime = "SynchDateTime";
	private static final String TAG_CheckInSynchDateTime = "CheckInSynchDateTime";
	private static final String TAG_ShortDescription = "ShortDescription";
	private static final String TAG_ParentEventID = "ParentEventID";
	private static final String TAG_EventStatus = "EventStatus";
	private static final String TAG_PermissionType = "PermissionType";
	private static final String TAG_LocalChapterID = "LocalChapterID";
	private static final String TAG_MemberAttendees = "MemberAttendees";
	private static final String TAG_IsSignatureRequired = "IsSignatureRequired";
	private static final String TAG_IsCheckOutSignatureRequired = "IsCheckOutSignatureRequired";
	private static final String TAG_IsAutoRegister = "IsAutoRegister";


	
	public EventsWebService(Context _context) {

		this.context = _context;
		mainClass = (MainClass) context.getApplicationContext();
	}
	
	

	/**
	 * Returns only events not yet in the local database. An empty list can mean no events, all
	 * events already stored, or a failed download; only the failed case sets the error flags.
	 */
	public ArrayList<Events> getEventList(String date,String permissionType,String chapterIds) {
		
		// date, permissionType and chapterIds go into the path as they are, with no URL encoding.
		String finalUrl = mainClass.requestUrl + "/api/event/getevents/" + date+ "/"+ permissionType+"/"+chapterIds;

		JSONParser jsonParser = new JSONParser(context);


		ArrayList<Events> eventsList = new ArrayList<Events>();
		
		JSONArray jsonArray = jsonParser.getJSONArrayFromUrl(finalUrl);

		if (jsonArray != null) {
			try {
				// looping through all events
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject event = jsonArray.getJSONObject(i);

					/*Create Event Object*/
					Events eventObject = new Events();
					eventObject.setEventID(Long.parseLong(event.getString(TAG_EventID)));
					eventObject.setEventTypeID(Long.parseLong(event.getString(TAG_EventTypeID)));
					// Names arrive URL-encoded and are decoded as UTF-8, so "Annual%20Meeting" and
					// "Annual+Meeting" both become "Annual Meeting". The
					// UnsupportedEncodingException branch cannot fire for UTF-8, which every Java
					// runtime supports. A malformed escape such as "%zz" instead throws
					// IllegalArgumentException, which is not caught.
					String encodedEventName = event.getString(TAG_EventName);
					try {
						eventObject.setEventName(URLDecoder.decode(encodedEventName, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The log line renders the raw name through Html.fromHtml, not the decoded
					// name stored above.
					Log.i("Event Nmae", "Event Nmae"+Html.fromHtml(event.getString(TAG_EventName)).toString());
					eventObject.setEventStartDate(event.getString(TAG_EventStartDate));
					eventObject.setEventEndDate(event.getString(TAG_EventEndDate));
					eventObject.setEventLocation(event.getString(TAG_EventLocation));
					eventObject.setEventTypeName(event.getString(TAG_EventTypeName));
					// Boolean.parseBoolean yields true only for "true" in any case; "1", "null" or
					// any other text gives false.
					eventObject.setSessionCheckedRequired(Boolean.parseBoolean(event.getString(TAG_IsSessionCheckRequired)));
					eventObject.setSyncDateTime(event.getString(TAG_SynchDateTime));
					// Html.fromHtml strips markup and resolves entities, so "<b>Q&amp;A</b>" is
					// stored as "Q&A".
					eventObject.setShortDescription(Html.fromHtml(event.getString(TAG_ShortDescription)).toString());
					eventObject.setParentEventID(event.getString(TAG_ParentEventID));
					eventObject.setEventStatus(1);
					eventObject.setPermissionType(Integer.parseInt(event.getString(TAG_PermissionType)));
					eventObject.setLocalChapterId(Integer.parseInt(event.getString(TAG_LocalChapterID)));
					eventObject.setCheckInSynchDateTime("");

					// getString gives the text "null" for a JSON null, which maps to 0 attendees;
					// any other non-numeric text throws NumberFormatException out of the method.
					if(event.getString(TAG_MemberAttendees).equals("null")){
						eventObject.setMemberAttendees(0);
					}else{
						System.out.println("" + event.getString(TAG_MemberAttendees));
						eventObject.setMemberAttendees(Integer.parseInt(event.getString(TAG_MemberAttendees)));
					}
					eventObject.setCheckInSignatureRequired(Boolean.parseBoolean(event.getString(TAG_IsSignatureRequired)));
					eventObject.setCheckOutSignatureRequired(Boolean.parseBoolean(event.getString(TAG_IsCheckOutSignatureRequired)));
					eventObject.setAutoRegister(Boolean.parseBoolean(event.getString(TAG_IsAutoRegister)));

					// The whole local event table is read again for each downloaded event, so this
					// costs one database read per event.
					ArrayList<Events> checkEventList = new EventDAL(context).getAllEvents();

					boolean duplicatExists = false;

					if(checkEventList.size()>0){
						for (int j = 0; j < checkEventList.size(); j++) {

							Events checkEvent = checkEventList.get(j);

							// Matching is by event ID only, so a stored event with changed details
							// is still skipped.
							if (eventObject.getEventID() == checkEvent.getEventID()) {
								duplicatExists = true;
							}

						}
					}

					if (!duplicatExists){
						eventsList.add(eventObject);
					}

				}
			} catch (JSONException e) {
				// A JSON error keeps the events added before it and returns them with the error
				// flags set.
				mainClass.isServerResponseSuccess=false;
				mainClass.isServerResponseError=true;
				Log.e("JSON Parser", "Error parsing data " + e.toString());
				e.printStackTrace();
			}
		}else{
			mainClass.isServerResponseSuccess=false;
			mainClass.isServerResponseError=true;

		}
		Log.i("parsing data ","" + eventsList.size());
		return eventsList;

		
	}
	
	
	
	
/**
 * Always returns an Events object, never null. On failure the object is blank, or filled up to the
 * field that failed, so callers must check mainClass's error flag rather than the result.
 */
public Events getEventDetails(long eventId) {
		
		String finalUrl = mainClass.requestUrl + "/api/event/Getbyid/" + eventId;
		
		// A failed fetch returns an empty string, which fails to parse and sets the error flags.
		String jsonEvent = getJSONFromUrl(finalUrl);
		Events eventObject = new Events();
		
		if(jsonEvent != null)
		{
			try {
				// Expects a single JSON object; an array, or the empty string from a failed fetch,
				// throws JSONException here.
				JSONObject event = new JSONObject(jsonEvent);
	
				/*Create Event Object*/
				
				eventObject.setEventID(Long.parseLong(event.getString(TAG_EventID)));
				eventObject.setEventTypeID(Long.parseLong(event.getString(TAG_EventTypeID)));
				String encodedEventName = event.getString(TAG_EventName);
				try {
					eventObject.setEventName(URLDecoder.decode(encodedEventName, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.i("Event Nmae", "Event Nmae"+Html.fromHtml(event.getString(TAG_EventName)).toString());
				eventObject.setEventStartDate(event.getString(TAG_EventStartDate));
				eventObject.setEventEndDate(event.getString(TAG_EventEndDate));
				eventObject.setEventLocation(event.getString(TAG_EventLocation));
				eventObject.setEventTypeName(event.getString(TAG_EventTypeName));
				eventObject.setSessionCheckedRequired(Boolean.parseBoolean(event.getString(TAG_IsSessionCheckRequired)));
				eventObject.setSyncDateTime(event.getString(TAG_SynchDateTime));
				eventObject.setShortDescription(Html.fromHtml(event.getString(TAG_ShortDescription)).toString());
				eventObject.setParentEventID(event.getString(TAG_ParentEventID));
				eventObject.setEventStatus(1);
				// Same mapping as the list path, but with no local duplicate check: the event is
				// returned even if it is already stored.
				eventObject.setCheckInSynchDateTime("");
				eventObject.setPermissionType(Integer.parseInt(event.getString(TAG_PermissionType)));
				eventObject.setLocalChapterId(Integer.parseInt(event.getString(TAG_LocalChapterID)));

				if(event.getString(TAG_MemberAttendees).equals("null")){
					eventObject.setMemberAttendees(0);
				}else{
					System.out.println("" + event.getString(TAG_MemberAttendees));
					eventObject.setMemberAttendees(Integer.parseInt(event.getString(TAG_MemberAttendees)));
				}
				
				eventObject.setCheckInSignatureRequired(Boolean.parseBoolean(event.getString(TAG_IsSignatureRequired)));
				eventObject.setCheckOutSignatureRequired(Boolean.parseBoolean(event.getString(TAG_IsCheckOutSignatureRequired)));
				eventObject.setAutoRegister(Boolean.parseBoolean(event.getString(TAG_IsAutoRegister)));
				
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
		
		return eventObject;

		
	}
	
	/**
	 * Performs a blocking GET and returns the whole body as text, or "" when the request or the
	 * read fails. A non-empty body sets only isServerResponseSuccess and an empty one sets only
	 * isServerResponseError, so the other flag keeps whatever an earlier call left. A read error
	 * sets both flags.
	 */
	public String getJSONFromUrl(String url) {
	
		// a failed request must not read or return the previous call's answer
		inputStream = null;
		json = "";
		// Making HTTP request
		try {

			Log.i("Request", "Request: " + url);
			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();

			// Network errors are only logged here, and reading then fails on the null inputStream.
			HttpGet get = new HttpGet(url);
			// The status code is not checked, so a non-empty error page, such as a 500 body, is
			// returned and counted as success.
			HttpResponse response = httpClient.execute(get);

			HttpEntity httpEntity = response.getEntity();

			inputStream = httpEntity.getContent();

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {

			// The body is decoded as ISO-8859-1 whatever the server declares, through a reader
			// with an 8-character buffer.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line gets a newline appended, so a body {"EventID":1} comes back as
				// {"EventID":1} plus a newline, which JSONObject still parses.
				sb.append(line + "\n");
			}
			inputStream.close();
			json = sb.toString();
			if (!json.equals("")){
				mainClass.isServerResponseSuccess=true;
				
			}else{
				mainClass.isServerResponseError=true;

			}
			Log.i("Response", "Response: " + json);
			
			
			
			
		} catch (Exception e) {
			// A read failure, such as a null stream, sets the error flags and returns "".
			mainClass.isServerResponseSuccess=false;
			mainClass.isServerResponseError=true;
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		// return JSON String
	
		return json;

	}
}
