/*
 * Asks the server for the latest app version and returns its version number and store link in a
 * VersionCheck, reading only the first element of the returned array. On failure it returns null
 * and records the failure in the application object's two server-response flags. Callers must
 * check for null and may read those flags.
 */
package com.app.clmandroid.webservice;

import android.content.Context;

import com.app.clmandroid.domain.VersionCheck;
import com.app.clmandroid.ui.MainClass;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckWebService {
    static InputStream inputStream = null;
    static String json = "";
    private static final String TAG_VersionNumber = "VersionNumber";
    private static final String TAG_PlayStoreURl = "Link";
    private Context context = null;
    private MainClass mainClass = null;

    public VersionCheckWebService(Context context) {
        this.context = context;
        mainClass = (MainClass) context.getApplicationContext();
    }

    public VersionCheck getLatestVersion() {
        VersionCheck versionCheck = new VersionCheck();
        try{
            String strReqUrl = mainClass.requestUrl + "/api/Version/GetVersion/a";
            JSONParser jsonParser = new JSONParser(context);
            JSONArray jsonArray = jsonParser.getJSONArrayFromUrl(strReqUrl);
            if (jsonArray != null) {
                // An empty array makes getJSONObject(0) throw JSONException, which reaches the
                // catch below and ends the same way as a failed fetch.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                versionCheck.setVersion(jsonObject.getString(TAG_VersionNumber));
                versionCheck.setPlayStoreUrl(jsonObject.getString(TAG_PlayStoreURl));
                // The success path leaves the application's response flags untouched, so they keep
                // whatever earlier calls set.
                return versionCheck;
            }
            else {
                // Both flags are set together, so success and error are not both true after this
                // call.
                mainClass.isServerResponseSuccess = false;
                mainClass.isServerResponseError = true;
                return null;
            }
        }
        catch (JSONException e){
            mainClass.isServerResponseSuccess = false;
            mainClass.isServerResponseError = true;
            e.printStackTrace();
            return null;
        }
    }
}
