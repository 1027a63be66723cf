package com.app.clmandroid.businesslogiclayer;

import android.content.Context;

import com.app.clmandroid.domain.VersionCheck;
import com.app.clmandroid.ui.MainClass;
import com.app.clmandroid.webservice.VersionCheckWebService;

public class VersionCheckBLL {

	private Context context;
	private MainClass mainClass;

	public VersionCheckBLL(Context context) {
		this.context = context;
		mainClass = (MainClass) context.getApplicationContext();
	}

	/**
	 * Asks the server for the latest version (call it off the UI thread) and keeps it in
	 * mainClass.version for the Play Store button; null when the server gives none.
	 */
	public VersionCheck getVersion() {
		VersionCheck versionCheck = new VersionCheckWebService(context).getLatestVersion();
		if (versionCheck != null) {
			mainClass.version = versionCheck;
		}
		return versionCheck;
	}
}
