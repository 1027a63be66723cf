/*
 * Fetches a URL with an HTTP GET, reads the whole body as ISO-8859-1 text, and returns it either
 * parsed as a JSON array or as the raw string. Both methods work in stages. The request stage only
 * opens the response stream. The later stages turn the stream into text and record the outcome in
 * the success and error flags of the MainClass application object, which callers inspect
 * afterwards. The stream, array and text are static fields, so every instance shares them and each
 * call overwrites them.
 */
package com.app.clmandroid.webservice;

import android.content.Context;
import android.util.Log;

import com.app.clmandroid.ui.MainClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/*
 * ====================================================================================
 * This class is used as helper for webservice calls
 * It required json url to call the webservice and parse the json data
 * It contains two method 
 * 	1) getJSONArrayFromUrl - method returns JSONArray reposponse reveived from json url  
 * 	2) getJSONFromUrl - method returns String format jsonString received from json url
 * ====================================================================================
 */

public class JSONParser {
	static InputStream inputStream = null;
	static JSONArray jsonArray;
	static String json = "";
	private MainClass mainClass = null;

	// constructor
	public JSONParser(Context context) {
		// The application context is cast to MainClass, so the app's Application class must be
		// MainClass or this throws ClassCastException.
		mainClass = (MainClass) context.getApplicationContext();
	}

	// This method is used to get JSONArray from URL
	public JSONArray getJSONArrayFromUrl(String url) {

		BufferedReader reader = null;
		// These are cleared first so that a failed request cannot reuse a stream or text left by
		// an earlier call, and the method returns null rather than an earlier array.
		inputStream = null;
		jsonArray = null;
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
			// A null stream makes this constructor throw NullPointerException. The generic catch
			// below turns that into the error flags and leaves json empty.
			reader = new BufferedReader(new InputStreamReader(inputStream,
					"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so one is added back per line. A body "[1]"
				// becomes "[1]\n".
				sb.append(line + "\n");
			}
			inputStream.close();
			json = sb.toString();
			// Any non-empty body counts as success here, even one that later fails to parse as an
			// array.
			if (!json.equals("")) {
				mainClass.isServerResponseSuccess = true;
				mainClass.isServerResponseError = false;
			} else {
				mainClass.isServerResponseSuccess = false;
				mainClass.isServerResponseError = true;
			}
			Log.i("Response", "Response: " + json);

		} catch (Exception e) {
			mainClass.isServerResponseSuccess = false;
			mainClass.isServerResponseError = true;

			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		try {
			// An empty body fails here too, because JSONArray("") throws. Every failure path
			// therefore ends with jsonArray null and the error flag set.
			jsonArray = new JSONArray(json);
		} catch (JSONException e) {
			mainClass.isServerResponseSuccess = false;
			mainClass.isServerResponseError = true;

			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		return jsonArray;
	}

	// This method returns String format data received from url
	public String getJSONFromUrl(String url) {

		inputStream = null;
		jsonArray = null;
		json = "";
		BufferedReader reader = null;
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
			// Unlike getJSONArrayFromUrl, each branch sets only one flag, so the other flag keeps
			// whatever value an earlier call left.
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
}
