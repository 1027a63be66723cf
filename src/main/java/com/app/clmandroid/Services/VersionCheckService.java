/*
 * Compares the installed app's version name with the version the server reports and, when they
 * differ, marks the app as outdated and asks the event list screen to react. The check runs on its
 * own thread, so onCreate returns at once and the service stops itself while that thread may still
 * be working. The result reaches other code only through the shared isLatestVersion field and the
 * static event list instance.
 */
package com.app.clmandroid.Services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.app.clmandroid.domain.VersionCheck;
import com.app.clmandroid.ui.EventListActivity;
import com.app.clmandroid.ui.MainClass;

public class VersionCheckService extends Service {
    MainClass mainClass;

    @Override
    public void onCreate() {

        super.onCreate();
       Thread thread = new Thread(new Runnable() {
           @Override
           public void run() {
               mainClass = (MainClass) getApplicationContext();

               VersionCheck check = mainClass.getVersionCheckBLL(getApplicationContext()).getVersion();
               if (check != null) {
                   PackageInfo pInfo = null;
                   try {
                       pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                   } catch (PackageManager.NameNotFoundException e) {
                       e.printStackTrace();
                   }
                   String currentVersion = pInfo.versionName;
                   String serverVersion = check.getVersion();
                   // Quotes are stripped and the value trimmed; a value that is blank after this
                   // changes nothing.
                   serverVersion = serverVersion.replace("\"", "");
                   Log.d("version", serverVersion);
                   serverVersion = serverVersion.trim();
                   if (!serverVersion.equalsIgnoreCase("")) {
                       // The comparison ignores case and tests equality only, so any difference,
                       // older or newer, marks the app outdated.
                       if (!currentVersion.equalsIgnoreCase(serverVersion)) {
                           mainClass.isLatestVersion = false;
                           try {
                               EventListActivity.eventListActivity.versionCheck();
                           } catch (Exception e) {

                               e.printStackTrace();
                           }
                       }
                   }
               }
           }
       });
       thread.start();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
