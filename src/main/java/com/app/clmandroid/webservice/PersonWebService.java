/*
 * Fetches attendee data from the server and turns each JSON object in a returned array into a
 * Person. getPersonsList and searchForSwap use JSONParser's GET helper, while searchForSwapPost
 * sends its own POST and reads the reply itself. swapPerson posts the replacement of
 * mainClass.swapPerson by a chosen person at an event and returns the server's raw reply. The
 * three list methods map entries the same way and share the jsonArrayPerson field, which each call
 * overwrites. Failures are reported through the success and error flags on the MainClass
 * application object, not by exceptions, and the lists then come back empty or partly filled.
 */
package com.app.clmandroid.webservice;

import android.content.Context;
import android.util.Log;

import com.app.clmandroid.businesslogiclayer.Base64;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.domain.Person;
import com.app.clmandroid.ui.MainClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * ====================================================================================
 * This class is used as for Person service
 * It contains mehtod 
 * 	1) getPersonsList(Events objEvents) - return list of persons for Event 
 * 	2) searchForSwap(String strText) 
 * 	3) swapPerson(Person objPerson, long EventID) 
 * 	4) searchForSwapPost(String strText) 
 * ====================================================================================
 */

public class PersonWebService {

	/**
	 * Used only by searchForSwapPost, which keeps the response stream here between its request and
	 * read stages.
	 */
	private InputStream inputStream;
	private Context context = null;
	private MainClass mainClass = null;

	/**
	 * These are the keys of each person object in a response array. getString throws JSONException
	 * for any key that is absent.
	 */
	private final String TAG_Person = "";
	private final String TAG_PersonID = "PersonID";
	private final String TAG_PersonSalutation = "PersonSalutation";
	private final String TAG_FirstName = "FirstName";
	private final String TAG_LastName = "LastName";
	private final String TAG_Position = "Position";
	private final String TAG_CompanyName = "CompanyName";
	private final String TAG_SynchDateTime = "SynchDateTime";
	private final String TAG_Phone = "Phone";
	private final String TAG_Alias = "Alias";
	private final String TAG_Email = "Email";

	/**
	 * These are the keys of the request body that swapPerson sends.
	 */
	private final String TAG_UserID = "CurrentUserID";
	private final String TAG_OldPersonID = "OldPersonID";
	private final String TAG_NewPersonID = "NewPersonID";
	private final String TAG_EventID = "EventID";
	private final String TAG_CurrentUserID = "CurrentUserID";

	private final String TAG_SearchString = "";

	/**
	 * Holds the array most recently fetched by a list method. Each list method assigns it before
	 * mapping.
	 */
	JSONArray jsonArrayPerson = null; // object of json array

	public PersonWebService(Context context) {
		this.context = context;
		jsonArrayPerson = null;
		mainClass = (MainClass) context.getApplicationContext();
	}

	// This method is used to get list of person for Event
	public ArrayList<Person> getPersonsList(Events objEvents) {

		String personUrl = mainClass.requestUrl
				+ "/api/person/getbyevent/" + objEvents.getEventID(); // initiate
																		// url
																		// to
																		// get
																		// persons
																		// at
																		// the
																		// event

		JSONParser jsonParser = new JSONParser(context); // initilaize Json
															// Parser to read
															// the json from the
															// url
		ArrayList<Person> personList = new ArrayList<Person>(); // initiate list
																// of persons
																// for the event

		jsonArrayPerson = jsonParser.getJSONArrayFromUrl(personUrl); // call
																		// getJSONArrayFromUrl
																		// method
																		// to
																		// read
																		// json
																		// from
																		// url
		if (jsonArrayPerson != null) {

			try {
				// The try wraps the whole loop, so a bad entry stops the mapping there. Entries
				// before it stay in the list, later ones are dropped, and the error flags are set.
				for (int i = 0; i < jsonArrayPerson.length(); i++) {
					JSONObject jsonObject = jsonArrayPerson.getJSONObject(i);
					Person objPerson = new Person();

					// PersonID is read through getString and then parsed, so 1024 and "1024" both
					// become 1024L.
					objPerson.setPersonID(Long.parseLong(jsonObject
							.getString(TAG_PersonID)));
					// The event id comes from the argument, not from the response.
					objPerson.setEventID(objEvents.getEventID());
					objPerson.setPersonSalutation(jsonObject
							.getString(TAG_PersonSalutation));
					objPerson.setFirstName(jsonObject
							.getString(TAG_FirstName));
					objPerson.setLastName(jsonObject.getString(TAG_LastName));
					objPerson.setPosition(jsonObject.getString(TAG_Position));
					objPerson.setCompanyName(jsonObject
							.getString(TAG_CompanyName));
					objPerson.setSynchDateTime(jsonObject
							.getString(TAG_SynchDateTime));
					objPerson.setPhone(jsonObject.getString(TAG_Phone));
					objPerson.setAlias(jsonObject.getString(TAG_Alias));
					objPerson.setEmail(jsonObject.getString(TAG_Email));
					// Persons fetched from the server start as neither checked in nor checked out.
					objPerson.setIsCheckIn(0);
					objPerson.setIsCheckOut(0);

					personList.add(objPerson);

				}
				Log.i("Person Count", "eventID: " + objEvents.getEventID()
						+ "---------person count: " + personList.size());

			} catch (JSONException e) {
				e.printStackTrace();
				mainClass.isServerResponseSuccess = false;
				mainClass.isServerResponseError = true;
			}
		} else {
			// jsonArrayPerson is null when JSONParser could not fetch or parse the array.
			// JSONParser has already set the flags, and they are set again here.
			mainClass.isServerResponseSuccess = false;
			mainClass.isServerResponseError = true;
		}

		return personList;
	}

	// This method is used to get list of attendees for swap person
	public ArrayList<Person> searchForSwap(String strText) {
		// Starts as the raw text, so if encoding throws, the unencoded text is sent instead.
		String base64text = strText;
		try {
			// The search text goes into the URL path Base64 encoded from its UTF-8 bytes; for
			// example, "ab" is sent as "YWI=".
			base64text = Base64.encodeBytes(strText.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String personUrl = mainClass.requestUrl + "/api/person/GetAttendees/"
				+ base64text; // initiate url to search attendees

		JSONParser jsonParser = new JSONParser(context); // initilaize Json
															// Parser to read
															// the json from the
															// url
		ArrayList<Person> personList = new ArrayList<Person>(); // initiate list
																// of persons

		jsonArrayPerson = jsonParser.getJSONArrayFromUrl(personUrl); // call
																		// getJSONArrayFromUrl
																		// method
																		// to
																		// read
																		// json
																		// from
																		// url
		if (jsonArrayPerson != null) {

			try {
				for (int i = 0; i < jsonArrayPerson.length(); i++) {
					JSONObject jsonObject = jsonArrayPerson.getJSONObject(i);
					Person objPerson = new Person();

					objPerson.setPersonID(Long.parseLong(jsonObject
							.getString(TAG_PersonID)));
					// The request names no event, so search results get -1 in place of an event
					// id.
					objPerson.setEventID(-1);
					objPerson.setPersonSalutation(jsonObject
							.getString(TAG_PersonSalutation));
					objPerson.setFirstName(jsonObject
							.getString(TAG_FirstName));
					objPerson.setLastName(jsonObject.getString(TAG_LastName));
					objPerson.setPosition(jsonObject.getString(TAG_Position));
					objPerson.setCompanyName(jsonObject
							.getString(TAG_CompanyName));
					objPerson.setSynchDateTime(jsonObject
							.getString(TAG_SynchDateTime));
					objPerson.setPhone(jsonObject.getString(TAG_Phone));
					objPerson.setAlias(jsonObject.getString(TAG_Alias));
					objPerson.setEmail(jsonObject.getString(TAG_Email));
					objPerson.setIsCheckIn(0);
					objPerson.setIsCheckOut(0);

					personList.add(objPerson);

				}
				Log.i("Person Count", "person count: " + personList.size());

			} catch (JSONException e) {
				e.printStackTrace();
				mainClass.isServerResponseSuccess = false;
				mainClass.isServerResponseError = true;
			}
		} else {
			mainClass.isServerResponseSuccess = false;
			mainClass.isServerResponseError = true;
		}

		return personList;
	}

	// This method is used to Swap Person
	public String swapPerson(Person objPerson, long EventID) {

		// Stays "" if any step throws; otherwise it holds the reply body exactly as the server
		// sent it.
		String result = "";

		String personUrl = mainClass.requestUrl
				+ "/api/person/PostSwapAttendees";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(personUrl);
		try {
			JSONObject jsonObject = new JSONObject();

			// mainClass.loginUser and mainClass.swapPerson must be set beforehand. If either is
			// null, the NullPointerException is caught by the last catch and "" is returned.
			jsonObject.put(TAG_CurrentUserID, mainClass.loginUser.getPersonID());
			jsonObject.put(TAG_FirstName, mainClass.loginUser.getFirstName());
			jsonObject.put(TAG_LastName, mainClass.loginUser.getLastName());
			jsonObject.put(TAG_Email, mainClass.loginUser.getEmail());
			// The person being replaced comes from mainClass.swapPerson, and the argument supplies
			// the replacement.
			jsonObject.put(TAG_OldPersonID, mainClass.swapPerson.getPersonID());
			jsonObject.put(TAG_NewPersonID, objPerson.getPersonID());
			jsonObject.put(TAG_EventID, EventID);

			StringEntity se = new StringEntity(jsonObject.toString());

			Log.i("Request", "Request :- " + jsonObject.toString());
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpclient.execute(httpPost);
			// The status code is only logged. The body is returned for any status, so callers must
			// judge success from its content.
			Log.i("response code",
					"response code:- "
							+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse != null) {
				// EntityUtils.toString reads and consumes the whole entity.
				result = EntityUtils.toString(httpResponse.getEntity());
				Log.i("response", "response :- " + result);
			} else {
				result = null;
			}
		} catch (ClientProtocolException e) {
			result = "";
		} catch (IOException e) {
			result = "";
		} catch (Exception e) {
			result = "";
			e.printStackTrace();
		}
		return result;
	}

	// This method is used for get a list of people when searching for a person
	// to swap
	public ArrayList<Person> searchForSwapPost(String strText) {
		// Comes back empty if the request, read or parse fails, and the error flags are then set.
		ArrayList<Person> personList = new ArrayList<Person>(); // initiate list
																// of persons
		String URL = mainClass.requestUrl + "/api/eventcheckin/PostCheckIn";
		HttpClient httpclient = new DefaultHttpClient();

		BufferedReader reader = null;
		HttpPost httpPost = new HttpPost(URL);
		try {

			JSONObject jsonObject = new JSONObject();
			// The search text is sent under TAG_SearchString as the only property of a JSON object
			// in the POST body.
			jsonObject.put(TAG_SearchString, strText);
			StringEntity se = new StringEntity(jsonObject.toString());

			Log.i("Request", "Request :- " + jsonObject.toString());
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpclient.execute(httpPost);
			Log.i("response code",
					"response code:- "
							+ httpResponse.getStatusLine().getStatusCode());
			// Only the stream is kept here. Reading is left to the next stage, so read failures
			// are reported through the flags.
			inputStream = httpResponse.getEntity().getContent();

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String result = "";
		// Any failure to read, including after a failed request, is caught here and leaves result
		// as "".
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream,
					"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			result = sb.toString();

		} catch (Exception e) {
			mainClass.isServerResponseSuccess = false;
			mainClass.isServerResponseError = true;

			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		// Cleared before parsing so that a failed parse cannot leave the previous call's array to
		// be mapped below.
		jsonArrayPerson = null;
		try {
			// An empty result makes this throw, so a failed request ends in the else branch below
			// with an empty list.
			jsonArrayPerson = new JSONArray(result);
		} catch (JSONException e) {
			mainClass.isServerResponseSuccess = false;
			mainClass.isServerResponseError = true;

			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
		if (jsonArrayPerson != null) {

			try {
				// Mapping matches searchForSwap: each entry gets event id -1, and check-in and
				// check-out are both zero.
				for (int i = 0; i < jsonArrayPerson.length(); i++) {
					JSONObject jsonObject = jsonArrayPerson.getJSONObject(i);
					Person objPerson = new Person();

					objPerson.setPersonID(Long.parseLong(jsonObject
							.getString(TAG_PersonID)));
					objPerson.setEventID(-1);
					objPerson.setPersonSalutation(jsonObject
							.getString(TAG_PersonSalutation));
					objPerson.setFirstName(jsonObject
							.getString(TAG_FirstName));
					objPerson.setLastName(jsonObject.getString(TAG_LastName));
					objPerson.setPosition(jsonObject.getString(TAG_Position));
					objPerson.setCompanyName(jsonObject
							.getString(TAG_CompanyName));
					objPerson.setSynchDateTime(jsonObject
							.getString(TAG_SynchDateTime));
					objPerson.setPhone(jsonObject.getString(TAG_Phone));
					objPerson.setAlias(jsonObject.getString(TAG_Alias));
					objPerson.setEmail(jsonObject.getString(TAG_Email));
					objPerson.setIsCheckIn(0);
					objPerson.setIsCheckOut(0);

					personList.add(objPerson);

				}
				Log.i("Person Count", "person count: " + personList.size());

			} catch (JSONException e) {
				e.printStackTrace();
				mainClass.isServerResponseSuccess = false;
				mainClass.isServerResponseError = true;
			}
		} else {
			mainClass.isServerResponseSuccess = false;
			mainClass.isServerResponseError = true;
		}

		return personList;
	}

}
