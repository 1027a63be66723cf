/*
 * Logs a user in by sending the user name and password, each Base64 encoded, as path segments of a
 * GET request. The returned JSON object is mapped onto a User, which is stored as loginUser on the
 * MainClass application object. getLoginData builds the URL and reads the body through
 * getJSONFromUrlN, which uses HttpURLConnection. getJSONFromUrl does the same fetch with the
 * Apache client and is not called by getLoginData. Outcomes are reported through the success and
 * error flags on MainClass, and the stream and body text live in static fields shared by every
 * instance.
 */
package com.app.clmandroid.webservice;

import android.content.Context;
import android.util.Log;

import com.app.clmandroid.businesslogiclayer.Base64;
import com.app.clmandroid.domain.User;
import com.app.clmandroid.ui.MainClass;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * ====================================================================================
 * This class is used as for login service
 * It contains mehtod 
 * 	1) getLoginData(String strUserName,String strPassword) 
 * ====================================================================================
 */
public class LoginWebService {

	static InputStream inputStream = null;

	static String json = "";
	String jsonObjectString = null;

	private MainClass mainClass = null;
	private Context context = null;

	private static final String TAG_Person = "";
	/**
	 * These are the JSON keys read from the login response. getString throws JSONException for any
	 * key that is absent, which ends the mapping.
	 */
	private static final String TAG_Alias = "Alias";
	private static final String TAG_CompanyName = "CompanyName";
	private static final String TAG_Email = "Email";
	private static final String TAG_FirstName = "FirstName";
	private static final String TAG_LastName = "LastName";
	private static final String TAG_PersonID = "PersonID";
	private static final String TAG_PersonSalutation = "PersonSalutation";
	private static final String TAG_Phone = "Phone";
	private static final String TAG_Position = "Position";
	private static final String TAG_SynchDateTime = "SynchDateTime";
	private static final String TAG_PermissionType = "PermissionType";
	private static final String TAG_ChapterID = "ChapterID";

	public LoginWebService(Context context) {
		this.context = context;
		mainClass = (MainClass) context.getApplicationContext();
	}

	public User getLoginData(String strUserName, String strPassword) {
		String loginUrl = null;
		String base64UserName = null;
		String base64Password = null;
		try {
			// Each credential is Base64 encoded from its UTF-8 bytes before it goes into the path;
			// for example, "ab" becomes "YWI=". UTF-8 is a charset every Java platform must
			// support, so this catch is not reached in practice.
			base64UserName = Base64.encodeBytes(strUserName.getBytes("UTF-8"));
			base64Password = Base64.encodeBytes(strPassword.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		loginUrl = mainClass.requestUrl + "/api/person/GetPersonLogin/"
				+ base64UserName + "/" + base64Password;

		User objUser = new User();
		// After any fetch failure the body comes back as "". That is not "null", so it goes on to
		// JSONObject("") and fails there with the error flags set.
		jsonObjectString = getJSONFromUrlN(loginUrl); // read json from url

		// A body whose trimmed text is the literal null counts as a rejected login. The flags are
		// set to error and a User with no fields set is returned.
		if (!jsonObjectString.trim().equals("null")) {

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonObjectString);

				objUser.setAlias(jsonObject.getString(TAG_Alias));
				objUser.setCompanyName(jsonObject.getString(TAG_CompanyName));
				objUser.setEmail(jsonObject.getString(TAG_Email));
				objUser.setFirstName(jsonObject.getString(TAG_FirstName));
				objUser.setLastName(jsonObject.getString(TAG_LastName));
				// PersonID is read as a string and then parsed, so a JSON number 42 and a string
				// "42" both give 42L.
				objUser.setPersonID(Long.parseLong(jsonObject
						.getString(TAG_PersonID)));
				objUser.setPersonSalutation(jsonObject
						.getString(TAG_PersonSalutation));
				objUser.setPhone(jsonObject.getString(TAG_Phone));
				objUser.setPosition(jsonObject.getString(TAG_Position));
				objUser.setSyncDateTime(jsonObject.getString(TAG_SynchDateTime));
				objUser.setPermissionType(jsonObject
						.getString(TAG_PermissionType));
				objUser.setChapterID(jsonObject.getString(TAG_ChapterID));

				// loginUser is replaced only after every field has parsed. On failure it keeps its
				// earlier value.
				mainClass.loginUser = new User();
				mainClass.loginUser = objUser;

			} catch (JSONException e) {
				e.printStackTrace();
				mainClass.isServerResponseSuccess = false;
				mainClass.isServerResponseError = true;
			}
		} else {
			mainClass.isServerResponseSuccess = false;
			mainClass.isServerResponseError = true;
		}

		return objUser;
	}

	// This method returns String format data received from url
	public String getJSONFromUrl(String url) {

		BufferedReader reader = null;
		// a failed request must not read or return the previous call's answer
		inputStream = null;
		json = "";

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			Log.i("Request", "Request: " + url);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse;

			httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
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
			reader = new BufferedReader(new InputStreamReader(inputStream,
					"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			json = sb.toString();
			if (!json.equals("")) {
				mainClass.isServerResponseSuccess = true;
			} else {
				mainClass.isServerResponseError = true;
			}
			Log.i("Response", "Response: " + json);

		} catch (Exception e) {
			mainClass.isServerResponseSuccess = false;
			mainClass.isServerResponseError = true;
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		return json;
	}

	/**
	 * Fetches the URL with HttpURLConnection and returns the body as ISO-8859-1 text, or "" after
	 * any failure.
	 */
	public String getJSONFromUrlN(String strUrl) {

		BufferedReader reader = null;
		HttpURLConnection httpurlConnection = null;
		// a failed request must not read or return the previous call's answer
		inputStream = null;
		json = "";

		try {
			Log.e("Request", "HTTP URL CONNECTION");
			// the url may carry login credentials, so it is not logged
			Log.i("Request", "Request sent");

			URL url = new URL(strUrl);
			httpurlConnection = (HttpURLConnection) url.openConnection();
			// getInputStream throws an IOException for an HTTP error status. A 401 or 500 answer
			// is therefore handled like a network failure: the stream stays null and the body is
			// "".
			inputStream = new BufferedInputStream(
					httpurlConnection.getInputStream());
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
			reader = new BufferedReader(new InputStreamReader(inputStream,
					"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			inputStream.close();
			json = sb.toString();
			// Any non-empty text counts as success here, including the literal null that
			// getLoginData then rejects.
			if (!json.equals("")) {
				mainClass.isServerResponseSuccess = true;
			} else {
				mainClass.isServerResponseError = true;
			}
			Log.i("Response", "Response: " + json);

		} catch (Exception e) {
			mainClass.isServerResponseSuccess = false;
			mainClass.isServerResponseError = true;
			Log.e("Buffer Error", "Error converting result " + e.toString());
		} finally {
			// Disconnecting in finally releases the connection whether the read succeeded or
			// threw.
			if (httpurlConnection != null)
				httpurlConnection.disconnect();
		}

		return json;
	}

}
