package com.app.clmandroid.businesslogiclayer;

import android.content.Context;

import com.app.clmandroid.ui.MainClass;

public class RegistrationBLL {

	private MainClass mainClass;

	public RegistrationBLL(Context context) {
		mainClass = (MainClass) context.getApplicationContext();
	}

	/**
	 * URL of the web registration form for the logged-in person and the event.
	 */
	public String gettingRegistrationScreen(String personId, String eventId) {
		return mainClass.registrationBaseUrl + personId + "/" + eventId;
	}
}
